package kd.bos.print.core.ctrl.print.config.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.attribute.HeadFootIntervalInfo;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.config.attribute.PageRangeInfo;
import kd.bos.print.core.ctrl.print.config.attribute.ZoomScaleInfo;

import org.jdom.Element;

/**
 * Translator of a model that holds print request attributes. The print module's own attributes
 * write themselves (an element named after the attribute); of the standard ones the paper size,
 * the orientation and the copies are kept, as a "media", "orientation" or "copies" element whose
 * "value" is the attribute's number.
 */
public abstract class AbstractPrintAttributeTranslate extends AbstractXmlTranslate {

	private static final String ATTRIBUTESET = "attributeSet";

	private static final String E_MEDIA = "media";

	private static final String E_ORIENTATION = "orientation";

	private static final String E_COPIES = "copies";

	private static final String A_VALUE = "value";

	/**
	 * Maps element names to classes. fromPrintAttribute creates these classes through a public
	 * no-argument constructor, so each registered class needs one.
	 */
	private static final Map<String, Class> OWN_ATTRIBUTES = new HashMap<String, Class>();

	static {
		OWN_ATTRIBUTES.put(PageIntervalInfo.NAME, PageIntervalInfo.class);
		OWN_ATTRIBUTES.put(HeadFootIntervalInfo.NAME, HeadFootIntervalInfo.class);
		OWN_ATTRIBUTES.put(PageRangeInfo.NAME, PageRangeInfo.class);
		OWN_ATTRIBUTES.put(ZoomScaleInfo.NAME, ZoomScaleInfo.class);
	}

	public AbstractPrintAttributeTranslate(IConfigModel model) {
		super(model);
	}

	/**
	 * Adds an "attributeSet" element holding the attributes of the set that can be written.
	 */
	protected void toPrintAttributes(PrintRequestAttributeSet set) {
		Element setElement = createElement(ATTRIBUTESET);
		Attribute[] attributes = set.toArray();
		for (int i = 0; i < attributes.length; i++) {
			Element e = toPrintAttribute(attributes[i]);
			if (e != null) {
				setElement.addContent(e);
			}
		}
		// The "attributeSet" element is added even when none of the attributes can be written.
		rootElement.addContent(setElement);
	}

	private Element toPrintAttribute(Attribute attribute) {
		// Only attributes whose name is registered write themselves. Other translatable attributes
		// fall through to the standard checks below.
		if (attribute instanceof IXmlTranslate && OWN_ATTRIBUTES.containsKey(((IXmlTranslate) attribute).getName())) {
			return ((IXmlTranslate) attribute).toXmlElement();
		}
		String name = null;
		int value = 0;
		if (attribute instanceof MediaSizeName) {
			// Subclasses such as MediaSizeNameExtend are skipped. Their values, from 1000 up, are
			// not constants of MediaSizeName, so findConstant could not read them back.
			if (attribute.getClass() != MediaSizeName.class) {
				return null;
			}
			name = E_MEDIA;
			// For example, landscape is written as <orientation value="4"/>, and portrait as value
			// 3.
			value = ((EnumSyntax) attribute).getValue();
		} else if (attribute instanceof OrientationRequested) {
			name = E_ORIENTATION;
			value = ((EnumSyntax) attribute).getValue();
		} else if (attribute instanceof Copies) {
			name = E_COPIES;
			value = ((Copies) attribute).getValue();
		}
		if (name == null) {
			return null;
		}
		Element e = createElement(name);
		setAttribute(e, A_VALUE, value);
		return e;
	}

	/**
	 * The attribute an element of the "attributeSet" stands for; null for an unknown element.
	 */
	protected Attribute fromPrintAttribute(Element e) {
		String name = e.getName();
		Class cls = OWN_ATTRIBUTES.get(name);
		if (cls != null) {
			try {
				IXmlTranslate attribute = (IXmlTranslate) cls.newInstance();
				// Each attribute restores only what its own XML holds. PageRangeInfo, for example,
				// gets back its type only.
				attribute.fromXmlElement(e);
				return (Attribute) attribute;
			} catch (InstantiationException | IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
		String value = getAttributeValue(e, A_VALUE);
		if (value == null) {
			return null;
		}
		// A non-numeric value throws NumberFormatException. For copies, Copies throws
		// IllegalArgumentException below 1.
		int v = Integer.parseInt(value);
		if (E_MEDIA.equals(name)) {
			return findConstant(MediaSizeName.class, v);
		}
		if (E_ORIENTATION.equals(name)) {
			return findConstant(OrientationRequested.class, v);
		}
		if (E_COPIES.equals(name)) {
			return new Copies(v);
		}
		return null;
	}

	/**
	 * The public constant of the class with that value; null when there is none (e.g. a paper
	 * size of a printer's own).
	 */
	private static Attribute findConstant(Class cls, int value) {
		// getFields returns only public fields, inherited ones included. The type check keeps only
		// constants of the class, and the first one with the value wins.
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()) && cls.isAssignableFrom(fields[i].getType())) {
				try {
					EnumSyntax constant = (EnumSyntax) fields[i].get(null);
					if (constant.getValue() == value) {
						return (Attribute) constant;
					}
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return null;
	}
}
