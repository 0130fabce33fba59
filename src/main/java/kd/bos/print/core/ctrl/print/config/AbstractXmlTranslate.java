/*
 * Base class that turns a config model into a JDOM element tree. The constructor builds a root
 * element named by getName() and puts the model's id on it as an "id" attribute. The toElement
 * helpers append text children to that root. Static helpers wrap element creation, attribute
 * access and child lookup.
 */
package kd.bos.print.core.ctrl.print.config;

import java.util.List;

import org.jdom.Element;

public abstract class AbstractXmlTranslate implements IXmlTranslate {
	
	public static final String ID = "id";


	protected IConfigModel model;

	protected Element rootElement;

	/**
	 * getName() is called from here through createRoot, before subclass fields are set, so a
	 * subclass must answer it without reading its own fields.
	 */
	public AbstractXmlTranslate(IConfigModel model) {
		this.model=model;
		createRoot(model);
	}

	protected void createRoot(IConfigModel model) {
		rootElement = createElement(getName());
		if (model.getID() != null) {
			setAttribute(rootElement, ID, model.getID());
		}
	}

	
	/**
	 * Ignores the element and only resets the model to its defaults; subclasses override this to
	 * read values.
	 */
	public Object fromXmlElement(Element element) {
		model.setDefault();
		return this;
	}

	
	public void toElement(String value, String xmlName) {
		// A null or empty string adds no child, so a later read finds no element. Boolean and int
		// values always produce text such as "true" or "12".
		if (isNullString(value)) {
			return;
		}
		Element e = createElement(xmlName);
		e.setText(value);
		rootElement.addContent(e);
	}

	public void toElement(boolean value, String xmlName) {
		toElement("" + value, xmlName);
	}

	public void toElement(int value, String xmlName) {
		toElement("" + value, xmlName);
	}

	public static Element createElement(String name) {
		return new Element(name);
	}

	public static void setAttribute(Element e, String name, String value) {
		e.setAttribute(name, value);
	}

	public static void setAttribute(Element e, String name, int value) {
		e.setAttribute(name, Integer.toString(value));
	}

	public static String getAttributeValue(Element e, String name) {
		return e.getAttributeValue(name);
	}

	public static Element getChild(Element e, String name) {
		return e.getChild(name);
	}

	public static Element getChild(Element e, String name, String attriName,
			String attriValue) {

		// Returns the first child with this name whose attribute equals attriValue. Children
		// without the attribute are skipped, and a null attriValue never matches.
		List list = e.getChildren(name);
		Element child = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			child = (Element) list.get(i);
			String value = getAttributeValue(child, attriName);
			if (value != null) {
				// Matches on equality of the attribute value.
				if (value.equals(attriValue)) {
					return child;
				}
			}
		}
		// If nothing matches, this returns null.
		return null;
	}

	private static boolean isNullString(String str) {
		if (str == null || str.equals("")) {
			return true;
		} else
			return false;
	}

}
