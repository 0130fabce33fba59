/* Stand-in for the platform's kd.bos.context.RequestContext: who is asking (user, tenant, account, org)
   and in which language. One context per thread, handed on to the threads it starts; a run sets its
   own with set(...) and the setters, the language may be switched and restored while printing. */
package kd.bos.context;

import java.net.InetAddress;
import java.util.UUID;

import kd.bos.lang.Lang;
import kd.bos.url.UrlService;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>();

    /**
     * Unlike the platform, which fills the context from the logged-in session, a new context here
     * takes these values from system properties, with fixed defaults.
     */
    private String userId = System.getProperty("kd.request.userId", "1");
    private String userOpenId = userId;
    private String userName = System.getProperty("kd.request.userName", "administrator");
    private String tenantId = System.getProperty("kd.request.tenantId", "localtenant");
    private String accountId = System.getProperty("kd.request.accountId", "1");
    private long orgId = Long.parseLong(System.getProperty("kd.request.orgId", "1"));
    private Lang lang = Lang.from(System.getProperty("kd.request.lang", "zh_CN"));
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private String client = "web";
    private String clientImageServer;

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        this.userOpenId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getUserName() {
        return userName;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getClient() {
        return client;
    }

    /**
     * Always the loopback address in this stub; the platform gives the client's login IP.
     */
    public String getLoginIP() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public String getClientFullContextPath() {
        return UrlService.getDomainContextUrl() + "/";
    }

    public String getClientImageServer() {
        return clientImageServer;
    }
}
