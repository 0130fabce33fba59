/*
 * Records how a printed page is scaled, as a scale factor plus an optional fit-to-pages mode with
 * a page count across and down. valideScale replaces zero or negative factors given to the
 * constructors or setScale with 1. The XML form puts the scale in the element text and adds the
 * fit attributes only when fit mode is on. Reading an element merges it into the current fields
 * and keeps any value it cannot parse.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.PrintRequestAttribute;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

import org.jdom.Element;

/**
 * 页面缩放比例
 * 
 */
public class ZoomScaleInfo implements PrintRequestAttribute,IXmlTranslate {

	private static final long serialVersionUID = -7921828338506740126L;
	public static final String NAME = "Zoomscaleinfo"; //$NON-NLS-1$
	private double scale = 1.0D;
	
	private boolean autoFit = false;
	/**
	 * These page counts are used only while autoFit is true, and both start at 1.
	 */
	private int autoFitHeight = 1;
	private int autoFitWidth = 1;

	public ZoomScaleInfo() {
	}

	public ZoomScaleInfo(double pScale) {
		scale = valideScale(pScale);
	}

	
	public ZoomScaleInfo(int width, int height) {
		// Turns on fit mode and leaves scale at its initial 1.0.
		super();
		autoFit = true;
		autoFitHeight = height;
		autoFitWidth = width;
	}

	public ZoomScaleInfo(int width, int height, double scale) {
		super();
		autoFit = true;
		autoFitHeight = height;
		autoFitWidth = width;
		this.scale = valideScale(scale);
	}

	@Override
	public Class getCategory() {
		return ZoomScaleInfo.class;
	}

	public void setScale(float pScale) {
		this.scale = valideScale(pScale);
	}


	@Override
	public String getName() {
		return NAME;
	}

	public static double valideScale(double pScale) {
		// For example, 0 or -2 become 1, while 0.5 is returned unchanged.
		if (pScale <= 0) {
			pScale = 1;
		}
		return pScale;
	}

	public double getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ZoomScaleInfo) {
			ZoomScaleInfo info = (ZoomScaleInfo) obj;
			result = (scale == info.scale && autoFit == info.autoFit && autoFitWidth == info.autoFitWidth && autoFitHeight== info.autoFitHeight);
		}
		return result;
	}

	@Override
	public Element toXmlElement() {
		Element e=AbstractXmlTranslate.createElement(getName());
		if(isAutoFit()){
			e.setAttribute("autoFit", "true");
			e.setAttribute("fitHeight",String.valueOf(this.autoFitHeight));
			e.setAttribute("fitWidth", String.valueOf(this.autoFitWidth));
		}
		// The scale is always written, even in fit mode, so a reader gets both settings.
		e.setText(""+scale); //$NON-NLS-1$
		return e;
	}

	@Override
	public Object fromXmlElement(Element e) {
		if(e==null)
			return null;
		if(e.getName().equals(getName())){
			try{
				// Unparsable text is ignored without logging and keeps the previous scale.
				scale=Double.parseDouble(e.getText());
			}catch(Exception ex2){
			}
			// Only "true" switches fit mode on, and an element without it leaves autoFit as it
			// was; empty or non-numeric counts keep their previous values.
			if("true".equals(e.getAttributeValue("autoFit"))){
				autoFit = true;
				String height =e.getAttributeValue("fitHeight");
				if(!StringUtil.isEmptyString(height)){
					try{
						int h=Integer.parseInt(height);
						this.autoFitHeight=h;
					}catch(Exception ex){
					}
				}
				String width = e.getAttributeValue("fitWidth");
				if(!StringUtil.isEmptyString(width)){
					try{
						int w = Integer.parseInt(width);
						this.autoFitWidth = w;
					}catch(Exception ex){
					}
				}
				
			}
		}
		return this;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public int getAutoFitHeight() {
		return autoFitHeight;
	}

	public void setAutoFitHeight(int autoFitHeight) {
		this.autoFitHeight = autoFitHeight;
	}

	public int getAutoFitWidth() {
		return autoFitWidth;
	}

	public void setAutoFitWidth(int autoFitWidth) {
		this.autoFitWidth = autoFitWidth;
	}
}
