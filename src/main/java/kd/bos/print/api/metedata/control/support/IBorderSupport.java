package kd.bos.print.api.metedata.control.support;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;

/**
 * Controls that carry a border expose it as a per-language value plus a separate border type
 * string.
 */
public interface IBorderSupport {
	
	/**
     * 边框，LocaleValue<Border> 多语言表达 json: {defaultValue:{},gl_zh_CN:{},gl_en_US:{}}
     *
     * @return
     */
    LocaleValue<Border> getBorder();

    /**
     * 设置边框，对象类型增加边框属性 json: {border: {defaultValue:{},gl_zh_CN:{},gl_en_US:{}}}
     * @param border
     */
    void setBorder(LocaleValue<Border> border);
    
    /**
     * 边框类型
     *
     * @return
     */
    String getBorderType();

    /**
     * 设置边框类型
     */
    void setBorderType(String borderType);

}
