/* Stand-in for the platform's kd.bos.servicehelper.print.DPCBrowserHelper: the URL that opens a PDF in the direct-print
   browser, on this machine's web context (kd.bos.url.UrlService). */
package kd.bos.servicehelper.print;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.url.UrlService;

public class DPCBrowserHelper {

    public static String buildUrl(DPCBrowserParam param) {
        try {
            return UrlService.getDomainContextUrl() + "/dpcbrowser.do?url=" + URLEncoder.encode(param.getUrl(), "UTF-8")
                    + "&formId=" + URLEncoder.encode(param.getFormId(), "UTF-8") + "&pkId=" + URLEncoder.encode(param.getPkId(), "UTF-8")
                    + "&billTypeId=" + URLEncoder.encode(param.getBillTypeId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
