/*
 * Collects the settings of one print job in two places: an ordered map of configuration panes, one
 * per name in the printer's print config, and a separate cache of config models. The page setup
 * and header/footer models are created on first request and kept in that cache. Margin getters and
 * setters read and rewrite interval attributes inside the page setup model's print request
 * attributes. A raised change flag is pushed up to the printer's print config, and margin edits
 * are also reported to the print job. Each XML read or write is handed to a new PrintJobConfigXml.
 */
package kd.bos.print.core.ctrl.print.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JPanel;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.attribute.HeadFootIntervalInfo;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.config.ui.HeaderFooterModel;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.config.ui.PaperAdjustModel;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.Canvas;

import org.jdom.Element;

/**
 * 打印面板管理器
 *
 */
public class PrintJobConfig implements IConfigModel {

	protected IPrintJob printJob;

	private Map<String, OneConfigPage> configPanes;
	
	private String headerFooterModelName = getMsg("tree.headerfooter");
	/**
	 * Binds a pane name to its config model. The name is the key used to look up a panel class in
	 * the printer's print config, and the model stays null until it is set or created from the
	 * panel.
	 */
	public class OneConfigPage {

		private String key;

		private IConfigModel configMode;
		
		private boolean isVisible; 

		public OneConfigPage(String panelclass, IConfigModel model) {
			key = panelclass;
			configMode = model;
			isVisible = true;
		}

		public JPanel createPanel() {
			JPanel panel = null;
			try {
				// Returns null when no panel class is registered under the key. A class that
				// cannot be instantiated becomes an IllegalArgumentException, and an instance that
				// is not a JPanel fails with ClassCastException.
				Class pClass = printer.getPrintConfig().getConfigPanel(key);
				if (pClass != null) {
					Object obj=null;
					obj = pClass.newInstance();
					panel = (JPanel) obj;
				}
				return panel;
			} catch (InstantiationException e) {
				throw new IllegalArgumentException(
						"panelclass not extend JPanel", e);
			} catch (IllegalAccessException ee) {
				throw new IllegalArgumentException(
						"panelclass not extend JPanel", ee);
			}
		}

		public IConfigModel getConfigModel() {
			return configMode;
		}

		public void setConfigModel(IConfigModel configMode) {
			this.configMode = configMode;
		}

		public void createModel() {
			// Precondition: the key must map to a panel class that also implements IConfigUI. The
			// panel is built only to produce a model and is not kept.
			IConfigUI ui = (IConfigUI) createPanel();
			setConfigModel(ui.createConfigModel());
		}

		public boolean isVisible() {
			return isVisible;
		}

		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}
	}

	/**
	 * Package-visible, so this class and its inner panes share one printer. It must be assigned
	 * before init() and before any createPanel call.
	 */
	KDPrinter printer;

	public PrintJobConfig(IPrintJob printJob, KDPrinter printer) {
		this.printJob = printJob;
		this.printer = printer;
		// The insertion order of this map sets the order of child elements written to and read
		// from XML.
		this.configPanes = new LinkedHashMap<String, OneConfigPage>();
		// The printer must already be assigned, because both this line and init() read from it.
		this.headFootPreList = printer.getHeadFootPreList();
		init();
	}

	private void init() {
		// Creates one pane per configured name, each with no model yet. A duplicate name replaces
		// the earlier pane but keeps its first position in the order.
		List list = printer.getPrintConfig().getConfigNameList();
		int length = list.size();
		for (int i = 0; i < length; i++) {
			String key = (String) list.get(i);
			configPanes.put(key, new OneConfigPage(key, null));
		}
	}

	public void setPrintJob(IPrintJob job) {
		printJob = job;
	}
	
	private String getMsg(String key){
		return null;
	}
	
	public IPrintJob getPrintJob() {
		return printJob;
	}

	public String getHeaderFooterNodelName() {
		return headerFooterModelName;
	}

	/**
	 * Kept apart from the panes' own models. getConfig, setConfig and the lazy getters use this
	 * map, keyed by whatever name the caller passes, such as a model class's simple name.
	 */
	private Map<String, IConfigModel> modelCache = new HashMap<String, IConfigModel>();

	public IConfigModel getConfig(String name) {
		return (IConfigModel) modelCache.get(name);
	}

	public PageSetupModel getPageSetupModel() {
		// Creates the page setup model lazily and caches it under "PageSetupModel", so later calls
		// share one instance.
		PageSetupModel model = (PageSetupModel) getConfig(PageSetupModel.class
				.getSimpleName());
		if (model == null) {
			model = new PageSetupModel();
			setConfig(PageSetupModel.class.getSimpleName(), model);
		}
		return model;
	}

	public HeaderFooterModel getHeaderFooterModel() {
		HeaderFooterModel model = (HeaderFooterModel) getConfig(HeaderFooterModel.class
				.getSimpleName());
		if (model == null) {
			// The new model gets this config as its owner and is cached under "HeaderFooterModel".
			model = new HeaderFooterModel(this);
			setConfig(HeaderFooterModel.class.getSimpleName(), model);
		}
		return model;
	}

	public Map<String, OneConfigPage> getConfigPanes() {
		return configPanes;
	}

	public void setConfig(String uniqueName, IConfigModel config) {
		modelCache.put(uniqueName, config);
	}

	public void registerConfigUI(String uniqueName, OneConfigPage config) {
		// Replaces any pane already registered under this name and keeps that pane's place in the
		// iteration order.
		configPanes.put(uniqueName, config);

	}

	public JPanel createPanelByName(String name) {

		// An unknown name yields a null page and therefore a NullPointerException.
		OneConfigPage configPage = (OneConfigPage) configPanes.get(name);
		JPanel panel = configPage.createPanel();
		return panel;
	}

	/**
	 * 得到DocAttributeSet信息
	 * */
	public DocAttributeSet getDocAttributeSet() {
		PageSetupModel model = getPageSetupModel();
		if (model != null) {
			return model.getDocAttributeSet();
		} else {
			return new HashDocAttributeSet();
		}
	}

	public PrintRequestAttributeSet getPrintRequestAttributeSet() {
		return getPageSetupModel().getPrintRequestAttributeSet();
	}

	/**
	 * 添加PrintRequestAttribute，页码范围和份数除外
	 */
	public void addAttribute(Attribute attri) {
		if (attri == null) {
			return;
		}
		// Page ranges and copies are skipped by category. Any other attribute replaces the one of
		// its category already in the set, since an attribute set holds one value per category.
		Class cate = attri.getCategory();
		if (cate == PageRanges.class || cate == Copies.class) {
			return;
		}
		getPrintRequestAttributeSet().add(attri);
	}

	public PrintService getPrintService() {
		return printer.getPrintService();
	}

	public PaperAdjustModel getAdjustor() {
		return printer.getPrintConfig().getAdjustor();
	}

	public void clear() {
		// getPageSetupModel creates the model when it is missing, so clear reaches a model even if
		// none existed before.
		if (getPageSetupModel() != null) {
			getPageSetupModel().clear();
		}
	}

	public String toString() {
		return "Print Attribute Manager " ;
	}

	private boolean isChangeField = false;

	public void setChange(boolean ischange) {
		// Only a true value is passed up to the printer's print config. Setting false clears this
		// object's flag alone.
		this.isChangeField = ischange;
		if (ischange) {
			printer.getPrintConfig().setChange(true);
		}
	}

	public void change(boolean ischange) {
		// This can only raise the flag: change(false) does nothing, unlike setChange(false).
		if (ischange) {
			setChange(true);
		}
	}

	public boolean isChange() {
		return this.isChangeField;
	}
	
	public float getLeftMargin(int unit) {
		// The content area comes back from the print request set as a PageIntervalInfo attribute.
		// The unit argument selects the measure in which the side is returned.
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
				.getPageContentArea(getPrintRequestAttributeSet());
		return pageInfo.getLeft(unit);
	}

	public float getRightMargin(int unit) {
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
				.getPageContentArea(getPrintRequestAttributeSet());
		return pageInfo.getRight(unit);
	}

	public float getBodyTopMargin(int unit) {
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
				.getPageContentArea(getPrintRequestAttributeSet());
		return pageInfo.getTop(unit);
	}
	public void setBodyTopMargin(float f,int unit){
		// Each setter fetches the current interval, changes one side and passes the edited
		// attribute to updateMarginAttribute.
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
		.getPageContentArea(getPrintRequestAttributeSet());
		pageInfo.setTop(f, unit);
		updateMarginAttribute(pageInfo);
	}
	public float getBodyBottomMargin(int unit) {
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
				.getPageContentArea(getPrintRequestAttributeSet());
		return pageInfo.getBottom(unit);
	}

	public float getHeaderMargin(int unit) {
		// Header and footer distances come from a separate HeadFootIntervalInfo attribute, not
		// from the content area.
		HeadFootIntervalInfo pageInfo = (HeadFootIntervalInfo) KDPrinterUtils
		.getHeadFootIntervalInfo(getPrintRequestAttributeSet());
		return pageInfo.getHeadTop(unit);
	}

	public float getFooterMargin(int unit) {
		HeadFootIntervalInfo pageInfo = (HeadFootIntervalInfo) KDPrinterUtils
		.getHeadFootIntervalInfo(getPrintRequestAttributeSet());
		return pageInfo.getFootBottom(unit);
	}
	public void setBodyBottomMargin(float f,int unit){
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
		.getPageContentArea(getPrintRequestAttributeSet());
		pageInfo.setBottom(f, unit);
		updateMarginAttribute(pageInfo);
	}
	public void setLeftMargin(float f,int unit){
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
		.getPageContentArea(getPrintRequestAttributeSet());
		pageInfo.setLeft(f, unit);
		updateMarginAttribute(pageInfo);
	}
	public void setRightMargin(float f,int unit){
		PageIntervalInfo pageInfo = (PageIntervalInfo) KDPrinterUtils
		.getPageContentArea(getPrintRequestAttributeSet());
		pageInfo.setRight(f, unit);
		updateMarginAttribute(pageInfo);
	}
	
	public void setHeaderMargin(float f,int unit){
		HeadFootIntervalInfo hfi = (HeadFootIntervalInfo) KDPrinterUtils
		.getHeadFootIntervalInfo(getPrintRequestAttributeSet());
		hfi.setHeadTop(f, unit);
		updateMarginAttribute(hfi);
	}
	
	public void setFooterMargin(float f,int unit){
		HeadFootIntervalInfo hfi = (HeadFootIntervalInfo) KDPrinterUtils
		.getHeadFootIntervalInfo(getPrintRequestAttributeSet());
		hfi.setFootBottom(f, unit);
		updateMarginAttribute(hfi);
	}
	
	private void updateMarginAttribute(Attribute att) {
		// Adding an attribute whose category is already present replaces it, so the edited
		// interval overwrites the old one.
		this.getPrintRequestAttributeSet().add(att);// 重新添加进PAS中
		setChange(true);
		// Requires a non-null printJob. It runs after setChange(true), so the flag and the
		// printer's config are already marked when the job is notified.
		printJob.checkChange();
	}

	public void setConfigPanesVisible(String name, boolean isVisible){
		
	}

	public boolean isFrugalPrint() {
		// Delegates to the page setup model, which is created on demand.
		if (getPageSetupModel() != null) {
			return getPageSetupModel().isFrugalPrint();
		} else {
			return false;
		}
	}



	public void installManager(PrintJobConfig manager) {
		throw new UnsupportedOperationException();
	}


	public IXmlTranslate createXmlTrans() {
		// Builds a new translator bound to this config on every call; it rebuilds the root element
		// each time it writes.
		return new PrintJobConfigXml(this);
	}

	public void setDefault() {
		throw new UnsupportedOperationException();
	}

	public Element toXmlElement() {
		IXmlTranslate xmlTranslate = createXmlTrans();
		return xmlTranslate.toXmlElement();
	}

	public void fromXmlElememt(Element element) {
		IXmlTranslate xmlTranslate = createXmlTrans();
		xmlTranslate.fromXmlElement(element);
	}

	public KDPrinter getPrinter() {
		return printer;
	}

	/**
	 * Uses the print job's id, which becomes the "id" attribute of the written root element.
	 */
	public String getID() {
		// TODO id总是调用printjob的id吗？
		return printJob.getID();
	}
	
	/**
	 * 如果Map的key的都一样，value不一样，则会覆盖.
	 */
	
	public void set(IConfigModel p) {
		// The change flag is set before copying, so it is raised even when no model is copied.
		this.setChange(true);
		// p must be a PrintJobConfig; any other model throws ClassCastException.
		PrintJobConfig printAttrManager=(PrintJobConfig)p;
		Object[] keys = configPanes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key= (String) keys[i];
			// Keys come from this config's pane names but are looked up in both model caches. An
			// existing model takes the values through set; otherwise a copy of the source is
			// cached. Keys with no source model are left alone.
			IConfigModel from = printAttrManager.getConfig(key);
			if(from != null){
				IConfigModel to = getConfig(key);
				if(to != null){
					to.set(from);
				}else{
					setConfig(key, (IConfigModel)from.copy());
				}
			} 
		}

	}

	public Object copy() {
		throw new UnsupportedOperationException("PrintAttributeManager can't clone");
	}
	
	public Canvas getHeader(){
		// Reads from the header/footer model, creating it first if it is absent.
		HeaderFooterModel model = getHeaderFooterModel();
		if(model != null){
			return model.getHeader();
		}
		return null;
	}
	
	public Canvas getFooter(){
		HeaderFooterModel model = getHeaderFooterModel();
		if(model != null){
			return model.getFooter();
		}
		return null;
	}
	
	//是否使用动态纸张
	private boolean isDynamicPaperField;
	public boolean isDynamicPaper(){
		return isDynamicPaperField;
	}
	public void setDynamicPaper(boolean isDynamicpaper){
		isDynamicPaperField = isDynamicpaper;
	}
	private String[] headFootPreList;
	public String[] getHeadFootPreList(){
		return headFootPreList;
	}
	
	public int getFooterAlign(){
		// Delegates to the page setup model, creating it if it is absent.
		return getPageSetupModel().getFooterAlign();
	}
	
	public int getHeaderAlign(){
		return getPageSetupModel().getHeaderAlign();
	}
	
	/**
	 * 
	 * @return 页边距微调的缩放
	 * @deprecated 
	 */
	@Deprecated
	public float getPageAdjustX() {
		return getPageSetupModel().getPageAdjustX();
	}
	
	/**
	 * 
	 * @return y轴页边距微调的缩放
	 * @deprecated 
	 */
	@Deprecated
	public float getPageAdjustY() {
		return getPageSetupModel().getPageAdjustY();
	}


	private boolean pageMarginPanelVisible=true;

	public boolean isPageMarginPanelVisible() {
		return pageMarginPanelVisible;
	}

	public void setPageMarginPanelVisible(boolean pageMarginPanelVisible) {
		this.pageMarginPanelVisible = pageMarginPanelVisible;
	}
}
