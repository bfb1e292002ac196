// Start of the device host: runs DeviceHost (a Robolectric-run class) through JUnitCore, then
// ends the JVM, whose Robolectric and Glide threads are not daemons.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Prints each failure's trace, then exits with status 1 if any DeviceHost test failed and 0
 * otherwise.
 */
public class DeviceHostMain {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(DeviceHost.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
