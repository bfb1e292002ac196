/*
 * Holds the API base URL, copied from hostdns.panelurl once at class load.
 */
package com.raldetra;

import unnamed.hostdns;

public class Config {
    public static class mConfig {
        public static String mApiUrl = hostdns.panelurl;
    }
}
