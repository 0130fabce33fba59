/*
 * Holds print constants and reads print settings for the current tenant from system properties,
 * with a fallback for each setting. The tenant getters call RequestContext.get(), so they need a
 * request context on the calling thread. The number getters return their constant when the
 * property is blank or not a number. isShowStackTrace checks a JVM property first and then the
 * public parameter cache.
 */
package kd.bos.print.api.utils;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.param.ParameterReader;
import kd.bos.session.SystemPropertyUtils;

/**
 * <p>配置常数类</p>
 *
 * 提供配置项
 */
public class ConfigConstUtil {
    
    public static final int PAGE_LIMIT = 5000;
    
    public static final String HELP_URL =
        "https://docs.example/knowledge/specialDetail/164785655732573952";// 帮助文档地址

    public static final String DEFAULT_FONT = "simsun.ttc";
    public static final String DEFAULT_FONTNAME = "宋体";
    public static final String DEFAULT_FONTNUM = "SimSun";

    
    public static final boolean IS_SHOWEX=false;//强制显示异常栈
    
    public static final int MAX_QUERY_COUNT = 500;
    
    public final static String DS_CACHE_REGION = "PrtDsRegion";
	public final static String DS_CACHE_GROUP = "PrtDsGroup";

	//打印模板分布式缓存区域
	public final static String CACHE_PRT_REGION = "CachePrtRegion";
	
	/**
	 * 60 * 60 * 24 * 5 is 432000, the same product as MODEL_CACHE_TIMEOUT.
	 */
	public final static int DS_CACHE_TIMEOUT = 60 * 60 * 24 * 5;
    
	public final static String FONT_CACHE_GROUP = "FontCacheGroup"; //字体缓存分组
	public final static int FONT_CACHE_TIMEOUT =  60 * 30;  //字体缓存半个小时
	public final static int MODEL_CACHE_TIMEOUT =  60 * 60 * 24 * 5; //模版缓存 5天
	
	public final static String PRINT_OP_PREFIX = "PT_";
    
    /**
     * <p>RefQueryCount 默认值为500，可由系统参数调整获取</p>
     *
     * @return
     */
    public static int getRefQueryCount() {
        
        // The property is read for the tenant of the current request, so this throws if there is
        // no RequestContext.
        String refLimit = SystemPropertyUtils
            .getProptyByTenant("REF_QUERY_COUNT",RequestContext.get()
                .getTenantId());
        
        if (StringUtils.isBlank(refLimit)) {
            return MAX_QUERY_COUNT;
        }
        int refQueryCount = 0;
        // A non-numeric value such as "abc" falls back to 500. Any number that parses, zero or
        // negative included, is returned as it is: "-1" gives -1.
        try {
            refQueryCount = Integer.parseInt(refLimit);
        } catch (Exception ignore) {
            refQueryCount = MAX_QUERY_COUNT;
        }
        return refQueryCount;
    }
    

    /**
     * 是否显示堆栈信息
     * 
     */
    public static boolean isShowStackTrace() {

        // Only the exact string "true" forces stack traces on. Any other value, including "TRUE"
        // or "false", falls through to the parameter cache instead of forcing them off.
        String showStackTrace =
            System.getProperty("exception_showstacktrace");
        if (showStackTrace != null) {
            if ("true".equals(showStackTrace)) {
                return true;
            }
        }
        
        // 再尝试从参数缓存中取
        Map<String, Object> cache =
            ParameterReader.loadPublicParameterFromCache();
        
        if (cache != null && cache.size() > 0) {
        	Object isShowStackTrace = cache.get("showstacktrace");
        	if (isShowStackTrace != null) {
            	// The cached "showstacktrace" entry must be a Boolean for this cast to succeed.
            	return (Boolean) isShowStackTrace;
            }
        }
        
        // 不显示
        return false;
    }

    /**
     * 在设置中配置的打印页数限制
     * @return
     */
    public static int getPageLimit() {
        String pageLimit = SystemPropertyUtils
                .getProptyByTenant("PRINT_PAGE_LIMIT", RequestContext.get().getTenantId());

        // Same fallback as getRefQueryCount, but with 5000: blank or unparsable gives PAGE_LIMIT,
        // and any parsed number is returned unchanged.
        if (StringUtils.isBlank(pageLimit)) {
            return PAGE_LIMIT;
        }
        int onePageLimit = 0;
        try {
            onePageLimit = Integer.parseInt(pageLimit);
        } catch (Exception ignore) {
            onePageLimit = PAGE_LIMIT;
        }
        return onePageLimit;
    }

    /**
     * 是否使用简单数据源，默认启用
     * @return
     */
    public static boolean isUseSimpleDs() {
        String useSimpleDs = SystemPropertyUtils
                .getProptyByTenant("prtUseSimpleDs", RequestContext.get().getTenantId());
        // Only a case-insensitive "false" turns the simple data source off. Null, blank or any
        // other text keeps it on.
        if (StringUtils.equalsIgnoreCase(useSimpleDs, "false")) {
            return false;
        }
        return true;
    }
    
    
    public static boolean isOldPrintClose() {
        String tenantId = RequestContext.get().getTenantId();
        // The property key is the tenant id followed by "_CLOSE_OLDPRINT_CREATETPL". A missing
        // property defaults to "true". Boolean.valueOf is true only for a case-insensitive "true",
        // so a value like "yes" yields false.
        boolean closed = Boolean.valueOf(System.getProperty(tenantId+"_CLOSE_OLDPRINT_CREATETPL", "true")).booleanValue();  
        return closed;
    }
    

}
