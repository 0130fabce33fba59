/*
 * Holds the header and footer distances for a print request as a javax.print attribute that can
 * also be written to and read from a JDOM element. Each value is stored multiplied by the units
 * factor passed in, so MM (1000) and INCH (25400) map onto one internal scale. Each getter divides
 * by the factor the caller asks for. The XML form carries the stored, already scaled numbers, so
 * toXmlElement followed by fromXmlElement restores the same state without any unit conversion.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.PrintRequestAttribute;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

import org.jdom.Element;

/**
 * 打印属性__页眉页角边距设置（页眉距页眉顶部，页脚距页面底部）
 */
public class HeadFootIntervalInfo implements PrintRequestAttribute, IXmlTranslate {

	private static final long serialVersionUID = 2350907739470641017L;
	public static final String NAME = "headerfootermargin"; //$NON-NLS-1$
	private float headTop = 0.0F;
	private float footBottom = 0.0F;
	public static final int INCH = 25400;
	public static final int MM = 1000;//毫米
	/**
	 * Shared default of 13 mm for both distances, stored as 13000.0 each, so getHeadTop(MM)
	 * returns 13.0.
	 */
	public static final HeadFootIntervalInfo DEFAULT = new HeadFootIntervalInfo(13.0F, 13.0F, MM);
    private static final Log log = LogFactory.getLog(HeadFootIntervalInfo.class);

	public HeadFootIntervalInfo() {
		// Passes zero for all three arguments, so both stored distances start at 0.0.
		this(0, 0, 0);
	}

	public HeadFootIntervalInfo(float top, float bottom, int units) {
		headTop = top*units;
		footBottom = bottom*units;
	}

	
	public float getHeadTop(int units){
		return convertFromMicrometers(headTop, units);
	}
	
	
	public void setHeadTop(float top, int units) {
		this.headTop = top*units;
	}

	public float getFootBottom(int units){
		return convertFromMicrometers(footBottom, units);
	}
	
	public void setFootBottom(float bottom, int units) {
		this.footBottom = bottom*units;
	}

	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof HeadFootIntervalInfo) {
			// Compares the scaled stored values, so two instances are equal only when their
			// products of value times units match exactly.
			result = ((headTop == ((HeadFootIntervalInfo) obj).headTop) && (footBottom == ((HeadFootIntervalInfo) obj).footBottom));
		}
		return result;
	}

	public int hashCode() {
		// Truncates the weighted sum to int; for DEFAULT, 13000*13 + 13000*37 gives 650000.
		return (int) (headTop * 0x0d + footBottom * 0x25);
	}

	private static float convertFromMicrometers(float v, int units) {
		// Rejects a factor below 1 before dividing; a stored 13000.0 read with MM gives 13.0, and
		// read with INCH gives about 0.51.
		if (units < 1)
			throw new IllegalArgumentException("units is < 1");
		return v / units;
	}

	@Override
	public Class getCategory() {
		return HeadFootIntervalInfo.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Element toXmlElement() {
		Element e = AbstractXmlTranslate.createElement(getName());
		setAttribute(e, "header", "" + headTop); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute(e, "footer", "" + footBottom); //$NON-NLS-1$ //$NON-NLS-2$
		return e;
	}

	@Override
	public Object fromXmlElement(Element e) {
		if(e==null)
			return null;
		if(e.getName().equals(getName())){
			try{
				// A missing or unparsable header leaves both fields as they were, while a failing
				// footer leaves the header already replaced; the error is logged and this instance
				// is still returned.
				this.headTop=Float.parseFloat(getAttributeValue(e, "header")); //$NON-NLS-1$
				this.footBottom=Float.parseFloat(getAttributeValue(e, "footer"));//$NON-NLS-1$
			}catch(Exception ex){
                log.error(ex);
			}
		}
		return this;
	}

	private static void setAttribute(Element e, String name, String value) {
		AbstractXmlTranslate.setAttribute(e, name, value);
	}

	private static String getAttributeValue(Element e, String name) {
		return AbstractXmlTranslate.getAttributeValue(e, name);
	}
}
