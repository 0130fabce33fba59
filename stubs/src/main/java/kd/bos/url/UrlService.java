/* Stand-in for the platform's kd.bos.url.UrlService: the address of this machine's web context,
   read from the setting (system property) "domain.contextUrl", by default http://localhost:8080/ierp. */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        String url = System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /* Looked up by name (reflection) by the project's rich-text runner. */
    private static String getDownloadImageFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/downloadImage/" + path;
    }
}
