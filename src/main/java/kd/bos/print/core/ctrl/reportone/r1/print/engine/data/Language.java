/*
 * Defines the three supported print languages as shared instances and finds them by a Locale or
 * its string form. The map keys are Locale.toString() values, so lookups match "zh_CN", "zh_TW"
 * and "en", and "en_US" is added as a second key for English.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import java.util.HashMap;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 语言
 */
public class Language {
    private static final Log log = LogFactory.getLog(Language.class);
    private String _alias;
    private Locale _loacle;
    private static final String BOS_PRINT_CORE = "bos-print-core";
    /**
     * 支持的语言 : 简体中文
     */
    public final static Language zh_CN = new Language(Locale.SIMPLIFIED_CHINESE, "简体中文");
    /**
     * 支持语言 : 英文
     */
    public final static Language en = new Language(Locale.ENGLISH, "英文");
    /**
     * 支持语言 : 台湾(繁体)
     */
    public final static Language zh_TW = new Language(Locale.TRADITIONAL_CHINESE, "繁体中文");

    private static HashMap languageMap = new HashMap();
    public final static Language[] SUPPORT_LANGUAGES;

    public Language(Locale loacle, String alias) {
        _loacle = loacle;
        _alias = alias;
    }

    /**
     * The locale is turned into its string key first. A null locale looks up the null key, which
     * is never registered, so the method returns null.
     */
    public static Language getLanguage(Locale locale){
        // 映射表以 Locale 的字符串形式为键
        Language l = (Language)languageMap.get(locale == null ? null : locale.toString());
        return l;
    }

    public static Language getLanguage(String locale){
        Language l = (Language)languageMap.get(locale);
        return l;
    }

    public String getAlias() {
        return _alias;
    }

    public Locale getLocale() {
        return _loacle;
    }

    public String toString(){
        return _alias;
    }
    static{
        SUPPORT_LANGUAGES = new Language[]{zh_CN,  zh_TW, en };
        languageMap.put(Locale.SIMPLIFIED_CHINESE.toString(), zh_CN);
        languageMap.put(Locale.TRADITIONAL_CHINESE.toString(), zh_TW);
        languageMap.put(Locale.ENGLISH.toString(), en);
        languageMap.put("en_US", en);
    }
}
