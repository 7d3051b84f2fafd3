/*
 * Reports a caught exception by printing its stack trace.
 */
package unnamed;

public final class ErrorLog {
    public static void log(Exception e) {
        e.printStackTrace();
    }
}
