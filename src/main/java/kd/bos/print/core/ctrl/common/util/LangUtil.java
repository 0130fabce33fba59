/*
 * Handles locale-keyed attribute values. A property map stores the marker "#1" under a base name
 * and each language's value under the name, a dot and the locale string, for example "title"
 * mapped to "#1" and "title.zh_CN" mapped to "中文". Helpers read and write such maps, copy them to
 * and from jdom element attributes, and look up the value for a locale from most to least
 * specific. The language suffixes of the default locale are cached and rebuilt whenever the
 * default changes; file names, attribute values and child nodes are resolved from that cached
 * list.
 */
package kd.bos.print.core.ctrl.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class LangUtil {

    public static final String SPLIT_TEXT = "_";
    public static final char SPLIT_CHAR = SPLIT_TEXT.charAt(0);

    /**
     * 按缺省Locale创建语言字符串
     */
    public final static String makeDefaultLang() {
        return makeLang(Locale.getDefault());
    }

    /**
     * 创建语言字符串
     */
    public final static String makeLang(Locale locale) {
        // Locale.toString joins the parts with '_', for example "zh_CN".
        return locale.toString();
    }

    /**
     * 分解语言字符串。
     */
    public final static Locale parseLang(String lang) {
        // "zh_CN" splits into two parts and gives Locale("zh","CN"). More than three parts gives
        // null.
        String[] ss = lang.split(SPLIT_TEXT);
        if (ss.length == 1) {
            return new Locale(ss[0]);
        } else if (ss.length == 2) {
            return new Locale(ss[0], ss[1]);
        } else if (ss.length == 3) {
            return new Locale(ss[0], ss[1], ss[2]);
        }
        return null;
    }

    // 属性多语言
    private static Map langSuffix = Collections.synchronizedMap(new HashMap(16));
    private static Locale cacheLocale;
    private static Vector bundleTails; // 缓存

    // 获取指定语言的后缀串
    private static String getSuffix(Locale l) {
        String suffix = (String) langSuffix.get(l);
        if (suffix == null) { // 放入缓存
            suffix = '.' + makeLang(l);
            langSuffix.put(l, suffix);
        }
        return suffix;
    }

    // 是否多语言属性
    public static boolean isMultiLangProperty(Map ps, String name) {
        return "#1".equals(ps.get(name));
    }

    public static void setMultiLangProperty(Map ps, String name) {
        ps.put(name, "#1");
    }

    // 获取多语言值
    public static HashMap getProperty(Map ps, String name) {
        String prefix = name + '.';
        int prefixLen = prefix.length();
        Iterator itr = ps.entrySet().iterator();
        HashMap vals = new HashMap();
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry) itr.next();
            String key = (String) ent.getKey();
            if (key.startsWith(prefix)) {
                vals.put(parseLang(key.substring(prefixLen)), ent.getValue());
            }
        }
        return vals;
    }

    /**
     * Works like getProperty(Map, String), but keeps the suffix as a string key such as "zh_CN".
     */
    public static HashMap getPropertyStr(Map ps, String name) {
        String prefix = name + '.';
        int prefixLen = prefix.length();
        Iterator itr = ps.entrySet().iterator();
        HashMap vals = new HashMap();
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry) itr.next();
            String key = (String) ent.getKey();
            if (key.startsWith(prefix)) {
                vals.put(key.substring(prefixLen), ent.getValue());
            }
        }
        return vals;
    }

    // 获取多语言值
    public static Object getProperty(Map ps, String name, Locale l) {
        if (l == null) {
            return ps.get(name);
        }
        Object val = ps.get(name);
        if ("#1".equals(val)) {
            return getMultiLanguage(ps, name + '.', l);
        } else
            return val;
    }

    // 设置多语言值
    public static void setProperty(Map ps, String name, Map vals) {
        Iterator itr = ((Map) vals).entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry) itr.next();
            Object key = ent.getKey();
            Locale l;
            if (key instanceof Locale) {
                l = (Locale) ent.getKey();
            } else {
                l = parseLang(key.toString());
            }
            setProperty(ps, name, l, ent.getValue());
        }
    }

    /**
     * A non-null locale replaces the base value with the marker and stores the value under the
     * suffixed key, so any plain value held earlier is lost.
     */
    public static void setProperty(Map ps, String name, Locale l,
            Object val) {
        if (l == null) {
            ps.put(name, val);
        } else {
            if (!"#1".equals(ps.get(name))) {
                ps.put(name, "#1");
            }
            ps.put(name + getSuffix(l), val);
        }
    }

    // 从XML节点加载
    public static void loadProperty(String name, Map ps, Element xml) {
        String val = xml.getAttributeValue(name);
        if (val == null) {
            return;
        }

        ps.put(name, val); // 放入基础属性
        if ("#1".equals(val)) { // 多语言值
            String prefix = name + '.';
            Iterator itr = xml.getAttributes().iterator();
            while (itr.hasNext()) {
                Attribute att = (Attribute) itr.next();
                String attName = att.getName();
                if (attName.startsWith(prefix)) {
                    ps.put(attName, att.getValue());
                }
            }
        }
    }

    // 把值保存到XML节点
    public static void saveProperty(String name, Map ps, Element xml) {
        String val = (String) ps.get(name);
        if (val == null) {
            return;
        }
        if ("#1".equals(val)) { // 以属性形式保存
            String prefix = name + '.';
            Iterator itr = ps.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry att = (Map.Entry) itr.next();
                String attName = (String) att.getKey();
                if (attName.startsWith(prefix)) {
                    String attVal = (String) att.getValue();
                    if (attVal != null) {
                        xml.setAttribute(attName, attVal);
                    }
                }
            }
        }
        xml.setAttribute(name, val); // 放入基础属性
    }

    /**
     * Recomputes only when the default locale differs from the cached one. For zh_CN the list is
     * [".zh", ".zh_CN"].
     */
    private static Vector getBundleTails() {
        if (!Locale.getDefault().equals(cacheLocale)) {
            cacheLocale = Locale.getDefault();
            bundleTails = calculateBundleNames("", cacheLocale);
        }
        return bundleTails;
    }

    /**
     * The tails are walked in reverse so the most specific comes first. Each leading '.' is
     * dropped, so "msg" and ".properties" with zh_CN give ["msg_zh_CN.properties",
     * "msg_zh.properties"]. An empty default locale gives an empty array.
     */
    public static String[] getFileNames(String files, String properties) {
        Vector v = getBundleTails();
        int size = v.size();
        String[] fileName = new String[size];
        for (int i = 0; i < size; i++) {
            char prefix = '_';
            String language = v.get(size - i - 1).toString().substring(1);
            fileName[i] = files + prefix + language + properties;
        }
        return fileName;
    }

    /**
     * The marker counts as empty because it holds no displayable text.
     */
    public static boolean isEmptyValue(String s) {
        return StringUtil.isEmptyString(s) || "#1".equals(s);
    }

    /**
     * Tails are tried in list order, language only before language with country: "title.zh" is
     * checked before "title.zh_CN". The first non-empty value wins, and if none is found the
     * marker is returned.
     */
    public final static String getAttrValue(Element node, String attrKey) {
        String val = node.getAttributeValue(attrKey);
        if ("#1".equals(val)) {
            Vector keys = getBundleTails();
            for (int i = 0; i < keys.size(); ++i) {
                StringBuilder bundleName = new StringBuilder(attrKey);
                bundleName.append(keys.elementAt(i));
                String mutiLangValue = node.getAttributeValue(bundleName
                        .toString());
                if (!StringUtil.isEmptyString(mutiLangValue)) {
                    return mutiLangValue;
                }
            }
        }
        return val;
    }

    /**
     * The prefix "#key:" is 5 characters; "#key:abc" yields the key "abc" with isKey set.
     * Otherwise the localized attribute value is used.
     */
    public final static MultilanguageKey getAttrKeyValue(Element node,
            String attrKey) {
        String val = node.getAttributeValue(attrKey);
        MultilanguageKey mulKey = new MultilanguageKey();
        if (val != null && val.startsWith("#key:")) {
            mulKey.setIsKey(true);
            mulKey.setAttrValue(val.substring(5));
            return mulKey;
        }
        mulKey.setAttrValue(getAttrValue(node, attrKey));
        return mulKey;
    }

    /**
     * 获取多语言子节点
     */
    public final static Element getLangChildNode(Element node) {
        Vector keys = getBundleTails();
        int c = keys.size();
        for (int i = 0; i < c; i++) {
            String postfix = (String) keys.elementAt(i);
            if (postfix.startsWith(".")) {
                String childName = postfix.substring(1);
                Element child = node.getChild(childName);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 获取语言后缀依次为语言，国家，变种
     */
    private static Vector calculateBundleNames(final String baseName,
            final Locale locale) {
        final Vector result = new Vector(3);
        final String language = locale.getLanguage();
        final int languageLength = language.length();
        final String country = locale.getCountry();
        final int countryLength = country.length();
        final String variant = locale.getVariant();
        final int variantLength = variant.length();
        if (languageLength + countryLength + variantLength == 0) {
            // The locale is "", "", "".
            return result;
        }
        final StringBuilder temp = new StringBuilder(baseName);
        temp.append('.');
        temp.append(language);
        if (languageLength > 0) {
            result.addElement(temp.toString());
        }

        if (countryLength + variantLength == 0) {
            return result;
        }
        temp.append('_');
        temp.append(country);
        if (countryLength > 0) {
            result.addElement(temp.toString());
        }

        if (variantLength == 0) {
            return result;
        }
        temp.append('_');
        temp.append(variant);
        result.addElement(temp.toString());

        return result;
    }

    /**
     * 获取多语言字符串
     */
    public static String getMultiLanguage(Map multiHashMap, String extend) {
        return getMultiLanguage(multiHashMap, extend, Locale.getDefault());
    }

    /**
     * 获取多语言字符串
     */
    public static String getMultiLanguage(Map multiHashMap, String extend,
            Locale locale) {
        String l = locale.getLanguage().toLowerCase();
        String c = locale.getCountry().toUpperCase();
        String v = locale.getVariant().toLowerCase();
        extend = extend == null ? "" : extend;
        String key = extend + l + SPLIT_TEXT + c + SPLIT_TEXT + v;
        String multiLanguage = (String) multiHashMap.get(key);
        if (!StringUtil.isEmptyString(multiLanguage)) {// 获取全的
            return multiLanguage;
        }

        key = extend + l + SPLIT_TEXT + c;
        multiLanguage = (String) multiHashMap.get(key);// 获取带国家的
        if (!StringUtil.isEmptyString(multiLanguage)) {
            return multiLanguage;
        }
        multiLanguage = (String) multiHashMap.get(extend + l);
        return multiLanguage;
    }

    /**
     * 根据字符串创建语言
     */
    public static Locale createLanguage(String language) {
        String [] l = language.split(SPLIT_TEXT);
        if (l.length == 3) {
            return new Locale(l[0], l[1], l[2]);
        } else if (l.length == 2) {
            return new Locale(l[0], l[1]);
        } else {
            return new Locale(l[0]);    
        }
    }

}
