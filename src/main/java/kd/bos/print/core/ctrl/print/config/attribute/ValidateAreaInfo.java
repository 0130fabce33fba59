/*
 * Holds a printable area as four edge values (top, left, bottom and right) in the form of a
 * javax.print request attribute with an XML mapping. Values are multiplied by a units factor on
 * construction and divided by the requested factor on read, so one instance can be queried in
 * millimetres or inches. getPrintableArea collects the converted edges in that order for toString,
 * and the XML element stores the scaled numbers unchanged. There are no setters; after
 * construction the state changes only through fromXmlElement.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.PrintRequestAttribute;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

import org.jdom.Element;

/**
 * 可用打印区间
 * 
 */
public class ValidateAreaInfo implements PrintRequestAttribute,
		IXmlTranslate {

	private static final long serialVersionUID = -1875885047427733603L;
	private float top;
	private float left;
	private float bottom;
	private float right;
	public static final String NAME = "ValideAreaInfo"; //$NON-NLS-1$
	public static final int INCH = 25400;
	public static final int MM = 1000;//毫米
	/**
	 * Shared default of 0.3 mm on every edge, so each getter read with MM returns 0.3.
	 */
	public static final ValidateAreaInfo DEFAULT=new ValidateAreaInfo(0.3f, 0.3f, 0.3f, 0.3f, MM);
    private static final Log log = LogFactory.getLog(ValidateAreaInfo.class);

	public ValidateAreaInfo(float pTop, float pLeft, float pBottom,
			float pRight, int pUnits) {
		// Top and left may be zero, but bottom and right must be positive; a factor below 1 also
		// throws.
		if ((pTop < 0) || (pLeft < 0) || (pBottom <= 0) || (pRight <= 0)
				|| (pUnits < 1)) {
			throw new IllegalArgumentException("0 or negative value argument");
		}
		top = pTop*pUnits;
		left = pLeft*pUnits;
		bottom = pBottom*pUnits;
		right = pRight*pUnits;
	}

	public float getTop(int unit) {
		return convertFromMicrometers(top, unit);
	}

	public float getLeft(int unit) {
		return convertFromMicrometers(left, unit);
	}

	public float getBottom(int unit) {
		return convertFromMicrometers(bottom, unit);
	}

	public float getRight(int unit) {
		return convertFromMicrometers(right, unit);
	}

	@Override
	public Class getCategory() {
		return ValidateAreaInfo.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Each entry passes through convertFromMicrometers, so a units value below 1 throws
	 * IllegalArgumentException here.
	 */
	public float[] getPrintableArea(int units) {
		return new float[] { getTop(units), getLeft(units), getBottom(units),
				getRight(units) };
	}

	public String toString(int units, String unitsName) {
		if (unitsName == null) {
			unitsName = ""; //$NON-NLS-1$
		}
		float[] vals = getPrintableArea(units);
		// DEFAULT formatted with MM and "mm" gives (0.3,0.3)->(0.3,0.3)mm.
		String result = "" + "(" + vals[0] + "," + vals[1] + ")" + "->" + "("
				+ vals[2] + "," + vals[3] + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result + unitsName;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof ValidateAreaInfo) {
			ValidateAreaInfo other = (ValidateAreaInfo) object;
			// Compares the scaled values exactly, so float rounding in value times units can make
			// areas built from different units unequal.
			if ((top == other.top) && (left == other.left)
					&& (bottom == other.bottom) && (right == other.right)) {
				result = true;
			}
		}
		return result;
	}

	public String toString() {
		return toString(MM, "mm"); //$NON-NLS-1$
	}

	public int hashCode() {
		// Truncates a weighted sum of the stored values to int; every field it reads is also
		// compared by equals, so equal areas give equal hashes.
		return (int) (top + 0x25 * right + 0x2b * bottom + 0x2f * right);
	}

	private static float convertFromMicrometers(float v, int units) {
		if (units < 1)
			throw new IllegalArgumentException("units is < 1");
		return v / units;
	}

	@Override
	public Element toXmlElement() {
		Element e=AbstractXmlTranslate.createElement(getName());
		setAttribute(e, "top", ""+top); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute(e, "left", ""+left); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute(e, "bottom", ""+bottom); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute(e, "right", ""+right); //$NON-NLS-1$ //$NON-NLS-2$
		return e;
	}

	@Override
	public Object fromXmlElement(Element e) {
		if(e==null)
			return null;
		if(e.getName().equals(getName())){
			try{
				// Fields are assigned in order, so a failing attribute leaves the earlier edges
				// updated and the later ones unchanged; the exception is logged and this instance
				// is returned.
				this.top=Float.parseFloat(getAttributeValue(e, "top")); //$NON-NLS-1$
				this.left=Float.parseFloat(getAttributeValue(e, "left")); //$NON-NLS-1$
				this.bottom=Float.parseFloat(getAttributeValue(e, "bottom")); //$NON-NLS-1$
				this.right=Float.parseFloat(getAttributeValue(e, "right")); //$NON-NLS-1$	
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
