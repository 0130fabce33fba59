/*
 * Reads and writes a PageSetupModel as an XML element named general. fromXmlElement checks the
 * element name, then each from helper reads one optional child into the model and falls back to a
 * default when that child is absent. toXmlElement runs the matching to helpers, most of which
 * leave out their element when the value equals its default, so reading back a missing child
 * restores that same default. Print request attributes are converted through the parent's
 * fromPrintAttribute and toPrintAttributes.
 */
package kd.bos.print.core.ctrl.print.config.xml;

import java.awt.Color;
import java.util.List;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.LabelCell;

import org.jdom.Element;

public class PageSetupTranslate extends AbstractPrintAttributeTranslate {
	public static final String NAME = "general";
	private static final String FILLMODE = "fillmode";

	public PageSetupTranslate(IConfigModel model) {
		super(model);
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Object fromXmlElement(Element element) {
		// The base class parses first. A null element, or one with a different name, then returns
		// null instead of this.
		super.fromXmlElement(element);
		if(element == null)
			return null;
		if(! element.getName().equals(NAME))
			return null;
		// Attributes are added to the existing set without clearing it. Attributes already in the
		// model stay unless the XML holds one of the same category, which replaces it.
		fromPrintAttributes(getChild(element, "attributeSet"));
		fromFrugal(getChild(element,"frugal"));
		fromWaterMark(getChild(element,"watermark"));
		fromBackGroundColor(getChild(element,"backgroundcolor"));
		fromBackGroundInfo(getChild(element,"backgroundinfo"));
		fromCenterAlign(getChild(element, "center_align"));
		fromFootAlign(getChild(element, "foot_align"));
		fromHeadAlign(getChild(element, "head_align"));
		return this;
	}
	
	
	private void fromCenterAlign(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		// An absent center_align keeps CENTERALIGN_DEFAULT. Present text must be a decimal int, or
		// Integer.parseInt throws. For example, "3" selects CENTERALIGN_CENTER.
		int model = PageSetupModel.CENTERALIGN_DEFAULT;
		if(child == null){
			
		} else {
			model = Integer.parseInt(child.getText());
		}
		configModel.setCenterAlign(model);
	}
	
	private void fromFootAlign(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		// Works like fromCenterAlign: a missing element means 0.
		int model = 0;
		if(child == null){
			
		} else {
			model = Integer.parseInt(child.getText());
		}
		configModel.setFooterAlign(model);
	}
	
	private void fromHeadAlign(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		int model = 0;
		if(child == null){
			
		} else {
			model = Integer.parseInt(child.getText());
		}
		configModel.setHeaderAlign(model);
	}
	
	
	private void fromFrugal(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		if(child == null){
			configModel.setFrugalPrint(false);
		} else {
			String text = child.getText();
			// Only the exact text "true" turns frugal printing on, which matches toFrugal, since
			// it writes only "true". Text such as "TRUE" leaves it off.
			if(text.equals("true")){
				configModel.setFrugalPrint(true);
			} else {
				configModel.setFrugalPrint(false);
			}
		}	
	}
	
	private void fromPrintAttributes(Element child) {
		List children = child.getChildren();
		PageSetupModel configModel = (PageSetupModel)model;
		PrintRequestAttributeSet set = configModel.getPrintRequestAttributeSet();
		int length = children.size();
		for(int i=0; i<length; ++i){
			Element childElement = (Element)children.get(i);
			Attribute attri =  fromPrintAttribute(childElement);
			if(attri != null)
				set.add(attri);
		}
	}

	
	private void fromWaterMark(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		// A missing element resets the watermark to no text, the default style and all pages.
		if(child == null){
			configModel.getWaterMark().setText(null);
			configModel.getWaterMark().setStyle(PageSetupModel.WATERMARK_DEFAULTSTYLE);
			configModel.setWaterMark_onlyFirstPage(false);
		} else {
			LabelCell waterMark = configModel.getWaterMark();
			waterMark.setText(child.getAttributeValue("text"));
			String isFirstPage = child.getAttributeValue("firstPage");
			configModel.setWaterMark_onlyFirstPage(isFirstPage.equals("true"));
			// A present Style child leaves the watermark's current style untouched. Only its
			// absence reapplies the default style.
			Element style = child.getChild("Style");
			if(style == null){
				waterMark.setStyle(PageSetupModel.WATERMARK_DEFAULTSTYLE);
			}
		}	
	}
	
	private void fromBackGroundColor(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		if(child == null){
			configModel.setBackGroundColor(null);
		} else {
			configModel.setBackGroundColor(KDPrinterUtils.hexToColor(child.getText()));
		}	
	}
	
	private void fromBackGroundInfo(Element child) {
		PageSetupModel configModel = (PageSetupModel)model;
		if(child == null){
			// Without backgroundinfo only the loaded image is cleared. imagePath and the fill mode
			// keep their values, so getBackGround can reload the image from the old path.
			configModel.setBackGround(null);
		} else {
			configModel.setImagePath(child.getAttributeValue("path"));
			// fillmode must parse as a byte, from -128 to 127, or Byte.parseByte throws.
			configModel.setBackGroundFillMode(Byte.parseByte(child.getAttributeValue(FILLMODE)));
		}
	}
	
	@Override
	public Element toXmlElement() {
		PageSetupModel configModel = (PageSetupModel)this.model;
		// Children are added to rootElement in this fixed order.
		toPrintAttributes(configModel.getPrintRequestAttributeSet());
		toFrugal(configModel.isFrugalPrint());
		toWaterMark(configModel);
		toBackGroundColor(configModel.getBackGroundColor());
		toBackGroundInfo(configModel.getImagePath(), configModel.getBackGroundFillMode());
		toCenterAlign(configModel.getCenterAlign());
		toFooterAlign(configModel.getFooterAlign());
		toHeaderAlign(configModel.getHeaderAlign());
		return this.rootElement;
	}
	
	private void toWaterMark(PageSetupModel configModel){
		LabelCell waterMark = configModel.getWaterMark();
		boolean isFirstPage = configModel.isWaterMark_onlyFirstPage();
		// A null watermark, or one with null or empty text, writes nothing, and that reads back as
		// a reset watermark.
		if(waterMark == null || waterMark.getText() == null || waterMark.getText().equals(""))
			return;
		Element e = createElement("watermark");
		e.setAttribute("text",waterMark.getText());
		e.setAttribute("firstPage",isFirstPage? "true" : "false");
		if(waterMark.getStyle() != PageSetupModel.WATERMARK_DEFAULTSTYLE){
		}
		this.rootElement.addContent(e);
	}
	
	private void toBackGroundColor(Color backGroundColor){
		if(backGroundColor == null)
			return;
		Element e = createElement("backgroundcolor");
		e.setText(KDPrinterUtils.colorToHex(backGroundColor));
		this.rootElement.addContent(e);
	}
	
	private void toBackGroundInfo(String imagePath, byte backGroundFillMode){
		if(imagePath == null)
			return;
		Element e = createElement("backgroundinfo");
		e.setAttribute("path", imagePath);
		// Fill modes 0 and 1 are written as they are, and any other byte is written as 2. A model
		// holding the default 3 therefore reads back as 2.
		if (backGroundFillMode == 0) {
			e.setAttribute(FILLMODE, String.valueOf(0));
		} else if (backGroundFillMode == 1) {
			e.setAttribute(FILLMODE, String.valueOf(1));
		} else {
			e.setAttribute(FILLMODE, String.valueOf(2));
		}
		this.rootElement.addContent(e);
	}
	
	private void toFrugal(boolean isFrugal) {
		if(! isFrugal)
			return;
		Element e = createElement("frugal");
		e.setText("true");
		this.rootElement.addContent(e);
	}
	
	private void toCenterAlign(int centerAlign) {
		if(centerAlign == PageSetupModel.CENTERALIGN_DEFAULT)
			return;
		Element e = createElement("center_align");
		e.setText(String.valueOf(centerAlign));
		this.rootElement.addContent(e);
	}
	
	private void toFooterAlign(int footerAlign) {
		if(footerAlign == 0)
			return;
		Element e = createElement("foot_align");
		e.setText(String.valueOf(footerAlign));
		this.rootElement.addContent(e);
	}
	
	private void toHeaderAlign(int headerAlign) {
		if(headerAlign == 0)
			return;
		Element e = createElement("head_align");
		e.setText(String.valueOf(headerAlign));
		this.rootElement.addContent(e);
	}
}
