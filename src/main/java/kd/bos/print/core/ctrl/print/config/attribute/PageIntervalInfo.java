/*
 * Represents the four paper margins of a print request or document as a javax.print attribute with
 * a JDOM XML form. Margins are kept on one internal scale by multiplying each value by a units
 * factor such as MM or INCH, and every getter divides by the factor it is given. getPrintableArea
 * gathers the four converted margins in top, left, bottom, right order, and both toString
 * overloads format that array. XML attributes hold the scaled values directly, so writing and then
 * reading an element needs no conversion.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.PrintRequestAttribute;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

import org.jdom.Element;

/**
 * 页边距
 */
public class PageIntervalInfo implements PrintRequestAttribute, DocAttribute,
		IXmlTranslate {

	private static final long serialVersionUID = 1410624698930255332L;
	private float top = 0.0F;
	private float left = 0.0F;
	private float bottom = 0.0F;
	private float right = 0.0F;
	public static final String NAME = "papermargin"; //$NON-NLS-1$
	public static final int INCH = 25400;
	public static final int MM = 1000;//毫米
    private static final Log log = LogFactory.getLog(PageIntervalInfo.class);

	/**
	 * Leaves all four margins at 0.0.
	 */
	public PageIntervalInfo() {
	}

	public PageIntervalInfo(float pTop, float pLeft, float pBottom,
			float pRight, int pUnits) {
		// Only this constructor checks its input: a negative margin or a factor below 1 throws,
		// while zero margins are accepted; the setters store their products as given.
		if ((pTop < 0) || (pLeft < 0) || (pBottom < 0) || (pRight < 0)
				|| (pUnits < 1)) {
			throw new IllegalArgumentException("0 or negative value argument");
		}
		top = pTop*pUnits;
		left = pLeft*pUnits;
		bottom = pBottom*pUnits;
		right = pRight*pUnits;
	}

	public static PageIntervalInfo getDefault() {
		// Builds a fresh instance on each call with 25 mm top and bottom and 19 mm left and right,
		// stored as 25000.0 and 19000.0.
		return new PageIntervalInfo(25, 19, 25, 19, MM);
	}

	public float getTop(int unit) {
		return convertFromMicrometers(top, unit);
	}

	public void setTop(float ptop, int unit) {
		top = ptop*unit;
	}
	
	public void setLeft(float theleft, int unit) {
		this.left = theleft*unit;
	}

	public void setRight(float theright, int unit) {
		this.right = theright*unit;
	}
	
	public float getLeft(int unit) {
		return convertFromMicrometers(left, unit);
	}
	
	public float getBottom(int unit) {
		return convertFromMicrometers(bottom, unit);
	}

	public void setBottom(float pBottom, int unit) {
		bottom = pBottom*unit;
	}
	
	public float getRight(int unit) {
		return convertFromMicrometers(right, unit);
	}

	@Override
	public Class getCategory() {
		// Returning the class itself means a javax.print attribute set holds at most one margin
		// setting, and adding a newer one replaces the older.
		return PageIntervalInfo.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public float[] getPrintableArea(int units) {
		return new float[] { getTop(units), getLeft(units), getBottom(units),
				getRight(units) };
	}

	public String toString(int units, String unitsName) {
		if (unitsName == null) {
			unitsName = ""; //$NON-NLS-1$
		}
		float[] vals = getPrintableArea(units);
		// For the default margins read with MM this yields (25.0,19.0)->(25.0,19.0) followed by
		// the unit name; a null name appends nothing.
		String result = "" + "(" + vals[0] + "," + vals[1] + ")" + "->" + "("
				+ vals[2] + "," + vals[3] + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result + unitsName;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof PageIntervalInfo) {
			PageIntervalInfo other = (PageIntervalInfo) object;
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
		// compared by equals, so equal margins give equal hashes.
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
				// Fields are assigned in order, so a failing attribute leaves the earlier ones
				// updated and the later ones unchanged; the exception is logged and this instance
				// is returned either way.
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
