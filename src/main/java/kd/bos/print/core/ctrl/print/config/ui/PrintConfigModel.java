package kd.bos.print.core.ctrl.print.config.ui;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.attribute.PageRangeInfo;
import kd.bos.print.core.ctrl.print.config.xml.PrintGeneralTranslate;

/**
 * The printer-wide settings: the print service, the request attributes of every job, dynamic
 * paper and the text encoding (0 none, 1 traditional to simplified, 2 the reverse).
 */
public class PrintConfigModel extends AbstractConfigModel {

	/**
	 * Null means none was chosen. getPrintService fills it with the default on first use and keeps
	 * it, so a later change of the system default is not seen.
	 */
	private PrintService printService;

	private PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();

	private boolean isDynamicPaper;

	/**
	 * The default is 0, no encoding. Only set() changes it, and setDefault leaves it as it is.
	 */
	private int encode;

	public PrintConfigModel() {
	}

	public IXmlTranslate createXmlTrans() {
		return new PrintGeneralTranslate(this);
	}

	public int getEncode() {
		return encode;
	}

	public PrintRequestAttributeSet getPrintRequestAttributeSet() {
		return printRequestAttributeSet;
	}

	/**
	 * The chosen service, or the system's default service when none was chosen (null when the
	 * machine has no printer).
	 */
	public PrintService getPrintService() {
		if (printService == null) {
			printService = PrintServiceLookup.lookupDefaultPrintService();
		}
		return printService;
	}

	/**
	 * The chosen service only, without falling back to the default one.
	 */
	public PrintService getPrintServiceDirect() {
		return printService;
	}

	public void setPrintService(PrintService printService) {
		this.printService = printService;
	}

	/**
	 * Chooses the installed service of that name; an unknown name leaves the choice as it is.
	 */
	public void setCurrentServiceByName(String name) {
		// Every installed service is looked up on each call. Names must match exactly and with the
		// same case, and a null name matches nothing.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equals(name)) {
				printService = services[i];
				return;
			}
		}
	}

	/**
	 * Whether only the odd or only the even pages are to be printed.
	 */
	public boolean hasOddEvenPageRange() {
		PageRangeInfo info = (PageRangeInfo) printRequestAttributeSet.get(PageRangeInfo.class);
		// The type alone decides this. It is true even while oddEvenValue is -1.
		return info != null && info.getPageRangeType() == PageRangeInfo.PAGE_ODDEVEN;
	}

	public boolean isDynamicPaper() {
		return isDynamicPaper;
	}

	public void setDynamicPaper(boolean isDynamicPaper) {
		this.isDynamicPaper = isDynamicPaper;
	}

	public void setDefault() {
		// The chosen service and the encoding are kept.
		printRequestAttributeSet.clear();
		isDynamicPaper = false;
	}

	public void set(IConfigModel from) {
		PrintConfigModel model = (PrintConfigModel) from;
		this.printService = model.printService;
		// The set is copied, so adding to either model's set does not affect the other. The
		// attributes inside are shared.
		this.printRequestAttributeSet = new HashPrintRequestAttributeSet(model.printRequestAttributeSet);
		this.isDynamicPaper = model.isDynamicPaper;
		this.encode = model.encode;
	}

	public Object copy() {
		PrintConfigModel model = new PrintConfigModel();
		model.set(this);
		return model;
	}
}
