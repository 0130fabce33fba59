/*
 * Writes a PrintJobConfig to a "printjob" element and reads it back, passing each pane's model to
 * that model's own translator. Writing rebuilds the root with the id and a pageCount attribute. It
 * then appends one child per pane that has a model and a translator, in pane order, followed by a
 * "dynamicpaper" element. Reading sets the dynamic paper flag first, then creates any missing pane
 * model through its panel and lets that model's translator read the matching child.
 */
package kd.bos.print.core.ctrl.print.config;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.print.core.ctrl.print.config.PrintJobConfig.OneConfigPage;

import org.jdom.Element;

public class PrintJobConfigXml extends AbstractXmlTranslate {

	public static final String NAME = "printjob";
	
	public static final String CHILD_DynamicPaper = "dynamicpaper";
	
	public PrintJobConfigXml(IConfigModel model) {
		super(model);
	}

	
	public String getName() {
		return NAME;
	}

	public Element toXmlElement() {
		// Rebuilds the root so that repeated calls do not keep adding children to the element
		// built in the constructor.
		createRoot(this.model);
		
		int pageCount = ((PrintJobConfig)model).printJob.getPageCount();
		setAttribute(this.rootElement,"pageCount",pageCount);
		
		toChildModelXmlElement();
		toDynamicPaper(((PrintJobConfig)model).isDynamicPaper());
		return this.rootElement;
	}
	
	private void toChildModelXmlElement(){
		PrintJobConfig printModel = (PrintJobConfig) this.model;
		Map<String, OneConfigPage> configPanes = printModel.getConfigPanes();
		Iterator it = configPanes.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, OneConfigPage> entry = (Entry<String, OneConfigPage>) it.next();
			OneConfigPage page = entry.getValue();
			IConfigModel model = page.getConfigModel();
			if(model != null){
				IXmlTranslate xmlranslate = model.createXmlTrans();
				if(xmlranslate != null){
					Element childElement = xmlranslate.toXmlElement();
					this.rootElement.addContent(childElement);
				}
			}
		}
	}
	
	private void toDynamicPaper(boolean isFrugal){
		Element e = createElement(CHILD_DynamicPaper);
		e.setText(String.valueOf(isFrugal));
		rootElement.addContent(e);
	}
	
	public Object fromXmlElement(Element element) {
		if (element == null) {
			return null;
		}
		
		// Accepts either the "printjob" element itself or a parent holding it as a direct child;
		// otherwise it returns null.
		if (!element.getName().equals(NAME)) {
			element = element.getChild(NAME);
		}
		if (element == null) {
			return null;
		}
		if (!element.getName().equals(NAME)) {
			element = element.getChild(NAME);
			return null;
		}
	
		PrintJobConfig printModel = (PrintJobConfig) this.model;
		
		fromDynamicPaper(getChild(element,CHILD_DynamicPaper));
		
		Map<String, OneConfigPage> configPanes = printModel.getConfigPanes();
		Iterator it = configPanes.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, OneConfigPage> entry = (Entry<String, OneConfigPage>) it.next();
			OneConfigPage page = entry.getValue();
			IConfigModel model = page.getConfigModel();
			if(model == null) {
				// Models created here are stored on the pane, not in the cache that getConfig
				// reads.
				page.createModel();
			}
			model = page.getConfigModel();
			if(model != null){
				IXmlTranslate xmlranslate = model.createXmlTrans();
				if(xmlranslate != null){
					// Uses the first child whose name matches the translator's name. A missing
					// child leaves the model as it is.
					Element child = getChild(element,xmlranslate.getName());
					if(child != null) {
						xmlranslate.fromXmlElement(child);
					}
				}
			}
		}
		return this;
	}
	
	private void fromDynamicPaper(Element child){
		PrintJobConfig configModel = (PrintJobConfig)model;
		// A missing element sets the flag to false; otherwise only the exact text "true" turns it
		// on.
		if(child == null){
			configModel.setDynamicPaper(false);
		}else{
			String text = child.getText();
			if(text != null){
				configModel.setDynamicPaper(text.equals("true"));
			}
		}
	}

	
}
