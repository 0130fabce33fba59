/*
 * Thin pass-through helpers that put, read and remove string values in a form's IPageCache by key;
 * callers choose the keys, such as "form_id".
 */
package kd.bos.print.business.scheme.util;

import kd.bos.form.IPageCache;

/**
 * 打印方案界面在页面缓存中保存的值（当前表单标识、表单id、选中的菜单节点）。
 */
public class PageCacheUtils {

    public static void cacheValueToPageCache(IPageCache pageCache, String key, String value) {
        pageCache.put(key, value);
    }

    public static String getValueFromPageCache(IPageCache pageCache, String key) {
        return pageCache.get(key);
    }

    public static void removeValueFromPageCache(IPageCache pageCache, String key) {
        pageCache.remove(key);
    }
}
