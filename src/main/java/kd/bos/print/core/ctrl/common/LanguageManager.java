package kd.bos.print.core.ctrl.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Message lookup over ResourceBundle, with caller-supplied fallback text when a bundle or key is
 * absent.
 */
public class LanguageManager {
    private static final Log log=LogFactory.getLog(LanguageManager.class);

    /**
     * 获取语言翻译信息，<br>
     * 获取元素调用时, 参数表对应关系如：<br>
     * <p/>
     * MessageMapper: xx_xx_xx<br>
     * classInstance: Class Object<br> MessageMapper属于哪个类。<br>
     * tempInfo: xx #没有获取到多语言信息时强制输出的文本。
     *
     * @param MessageMapper String
     * @param classInstance Class
     * @param tempInfo      String
     */
    public static String getLangMessage(
            String MessageMapper,
            Class classInstance,
            String tempInfo) {
        return getLangMessage(MessageMapper, classInstance, Locale.getDefault(), tempInfo);
    }

    /**
     * 获取语言翻译信息，<br>
     * 获取元素调用时, 参数表对应关系如：<br>
     * <p/>
     * MessageMapper: xx_xx_xx<br>
     * resPath: String<br> properties文件路径
     * tempInfo: xx #没有获取到多语言信息时强制输出的文本。
     *
     * @param MessageMapper String
     * @param resPath       String
     * @param tempInfo      String
     */
    public static String getLangMessage(
            String MessageMapper,
            String resPath,
            String tempInfo) {
        return getLangMessage(MessageMapper, resPath, Locale.getDefault(), tempInfo);
    }


    /**
     * 获取语言翻译信息.<br>
     * 按resPath和locale加载资源包，如果发现有MessageMapper的mapping，则返回，否则返回tempInfo；
     * tempInfo也为空时抛出MissingResourceException。
     *
     * @param MessageMapper String
     * @param resPath       String
     * @param tempInfo
     */
    public static String getLangMessage(
            String MessageMapper,
            String resPath,
            Locale locale,
            String tempInfo) {
        // Stays null when the bundle cannot be loaded, which sends the lookup straight to the
        // fallback text.
        ResourceBundle bundle = null;
        
        try{
        	 if (locale == null) {
	                locale = Locale.getDefault();
	            }
	            // A null or empty-class path, or no bundle for this path and locale, is only
	            // logged so that tempInfo can still be returned.
	            bundle = ResourceBundle.getBundle(resPath, locale);
        }catch(NullPointerException n1){
        	log.error(n1.getMessage());
        }catch(MissingResourceException m1){
        	log.error(m1.getMessage());
        }
        
        // A missing key or a non-String value is logged and swallowed, again so the fallback
        // applies.
        try{
		         if (bundle != null) {
		                String keyInfo = bundle.getString(MessageMapper);
		                if (keyInfo != null) {
		                    return keyInfo;
		                }
		            }
        }catch(NullPointerException n2){
        	log.error(n2.getMessage());
       	}catch(MissingResourceException m2){
        	log.error(m2.getMessage());
        }catch(ClassCastException cc){
        	log.error(cc.getMessage());
        }
       

        // Only a null tempInfo raises; an empty string is still returned as the fallback.
        if (tempInfo != null) {
            return tempInfo;
        }else{
        	throw new MissingResourceException("Do not find any mapping Language Info or Do not specified one " +
                    "temporary text.",null, MessageMapper);
        }
    }

    /**
     * 获取语言翻译信息,<br>
     * 获取元素调用时, 参数表对应关系如：<br>
     * <p/>
     * MessageMapper: xx_xx_xx<br>
     * classInstance: Class Object<br> MessageMapper属于哪个类。<br>
     * locale:Locale 规定语言环境
     * tempInfo: xx #没有获取到多语言信息时强制输出的文本。
     *
     * @param MessageMapper String
     * @param locale        Locale
     * @param classInstance Class
     * @param tempInfo      String
     */
    public static String getLangMessage(
            String MessageMapper,
            Class classInstance,
            Locale locale,
            String tempInfo) {

        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Uses the fully qualified class name as the bundle base name, so a class like a.b.C reads
        // a.b.C*.properties.
        String resPath = LanguageManager.getBundlePath(classInstance);
        return getLangMessage(MessageMapper, resPath, locale, tempInfo);
    }

    /**
     * Java类名到资源包路径的转换，类为空时返回空字符串。
     *
     * @param cName Class
     * @return String
     */
    public static String getBundlePath(Class cName) {
        // A null class gives an empty path; getBundle then fails, and the call resolves to
        // tempInfo or throws.
        String resPath = "";
        if (cName != null) {
            resPath = cName.getName();
        }
        return resPath;
    }

    /**
     * 如果properties中存在key匹配项，返回properties中的内容；
     * 如果没有或为#1，则按 key.locale 查找。
     *
     * @param key String
     * @return String
     */
    public final static String getProperty(HashMap properties, String key) {
        return getProperty(properties, key, Locale.getDefault());
    }

    public final static String getProperty(HashMap properties, String key,
                                           Locale local) {

        // A null locale falls back to the default locale instead of skipping the suffixed lookup.
        if (local == null) {
            return getProperty(properties, key);
        }

        String ret = null;
        ret = (String) properties.get(key); //默认获取返回值的模式
        // A missing value or the marker "#1" both trigger the locale-suffixed key; e.g. key
        // "title" with locale zh_CN looks up "title.zh_CN".
        if (ret == null || "#1".equals(ret)) { //存在扩展查询的开关
            StringBuilder builder = new StringBuilder();
            builder.append(key);
            builder.append('.');
            builder.append(local);
            ret = (String) properties.get(builder.toString());
        }
        // If the suffixed key is absent the plain value comes back, which may be "#1" itself or
        // null.
        return ret == null ? (String) properties.get(key) : ret;
    }
}
