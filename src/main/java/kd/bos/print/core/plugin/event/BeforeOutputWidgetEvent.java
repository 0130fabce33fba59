/*
 * Base event passed to plugins just before a print widget is output. Its setters write straight
 * onto the wrapped widget: hiding, style properties, the output value and the field binding. It
 * also keeps a needFormat flag of its own, which defaults to true.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.StyleKey;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeOutputWidgetEvent<T extends AbstractPrintWidget> implements Serializable {

	/* 控件 */
	@SdkInternal
	protected T widget;

	@SdkInternal
	public BeforeOutputWidgetEvent(T widget) {
		this.widget = widget;
	}

	public String getWidgetKey() {
		return widget.getKey();
	}

	/**
	 * This flag lives on the event, not the widget, so whoever fires the event must read it back
	 * after the plugins run.
	 */
	private boolean needFormat = true;

	/**
	 * 控件所在页码
	 *
	 * @return 页码，控件为空时返回 -1
	 */
	public int getPageIndex() {
		// Only this method guards against a null widget; the other methods call the widget
		// directly.
		if (null == widget) {
			return -1;
		}
		return widget.getPageIndex();
	}

	/**
	 * 设置样式
	 *
	 * @param styleKey
	 *            样式
	 * @param value
	 *            样式值
	 */
	public void setStyle(StyleKey styleKey, Object value) {
		// The style key's string key is used as the widget property name.
		widget.setProperty(styleKey.getKey(), value);
	}

	/**
	 * 设置是否隐藏该控件
	 *
	 * @param isHidden
	 *            是否隐藏
	 */
	public void setHidden(boolean isHidden) {
		widget.setHide(isHidden);
	}

	/**
	 * 获取是否隐藏该控件
	 *
	 * @return boolean
	 */
	public boolean isHidden() {
        return widget.isHide();
    }

	/**
	 * 设置控件输出值
	 *
	 * @param field
	 *            字段值
	 */
	public void setOutputValue(Field field) {
		widget.setOutputValue(field);
	}

	/**
	 * 控件绑定字段，控件若不是字段控件则不生效
	 */
	public void bindField(String dataSource, String field) {
		// For any widget that is not a field widget, this call does nothing and raises no error.
		if (widget instanceof AbstractPrintWidgetField) {
			AbstractPrintWidgetField widgetField = (AbstractPrintWidgetField) widget;
			widgetField.setDatasource(dataSource);
			widgetField.setBindField(field);
		}
	}

	/**
	 * 控制是否需要格式化，默认 true
	 *
	 * @return boolean
	 */
	public boolean isNeedFormat() {
		return needFormat;
	}

	/**
	 * 设置是否格式化
	 *
	 * @param needFormat
	 *            是否格式化
	 */
	public void setNeedFormat(boolean needFormat) {
		this.needFormat = needFormat;
	}
}
