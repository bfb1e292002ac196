// Stand-in for the panel vendor's client library (com.studiolivecode.rsslc): the device's MAC,
// without ':', that the panel's web views send as "mac".
package com.studiolivecode.rsslc;

public class Logger {
    public static String MacAddress = "";
}
