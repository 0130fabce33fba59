/*
 * Base for converters that turn one old-template control type into a new one. One convert overload
 * takes only the source. The other also takes a ConvertResult whose existing target receives the
 * source's properties.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.Map;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

/**
 * 旧模板控件（S）到新模板控件（T）的转换器。
 */
public abstract class BaseControlConverter<S, T extends Control> {

    /**
     * @return sourceType、targetType 两个类名
     */
    public abstract Map<String, String> getConvertPairType();

    public abstract ConvertResult<T> convert(S source);

    /**
     * 把 source 的属性写到 convertResult 已有的目标控件上
     */
    public abstract ConvertResult<T> convert(S source, ConvertResult<T> convertResult);

    /**
     * @return 新模板的控件类型，如 LayoutGrid
     */
    public abstract String getControlType();
}
