package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * 条码单元格的xls对象：条码配置及画入条码的区域
 */
public class XlsBarcodeCell extends XlsCell {

	private Map config;

	private Rectangle2D.Float painBounds;

	public Map getConfig() {
		return config;
	}

	public void setConfig(Map config) {
		this.config = config;
	}

	public Rectangle2D.Float getPainBounds() {
		return painBounds;
	}

	public void setPainBounds(Rectangle2D.Float painBounds) {
		this.painBounds = painBounds;
	}
}
