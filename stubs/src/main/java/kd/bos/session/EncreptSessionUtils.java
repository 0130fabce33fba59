/* Stand-in for the platform's kd.bos.session.EncreptSessionUtils: adds the encrypted session to a URL.
   This machine keeps no web sessions, so the URL is handed back as it is. */
package kd.bos.session;

public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        return url;
    }
}
