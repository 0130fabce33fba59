package kd.bos.print.core.ctrl.print;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.PrintService;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.control.ControlPrint;
import kd.bos.print.core.ctrl.print.io.PrintIOManager;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.print.printjob.MultiPrintJob;

/**
 * The printer of the normal (non-fast) print path: it collects print jobs, puts their pages on
 * papers and writes them out. It also keeps the registry of the XML translators of painter types,
 * by painter name.
 */
public class KDPrinter {

	/**
	 * Shared by every printer in the JVM. Registering again under a name replaces the earlier
	 * translator. ConcurrentHashMap rejects a null name or translator with NullPointerException.
	 */
	private static final Map<String, IXmlTranslate> PAINTER_XML_TRANSLATES = new ConcurrentHashMap<String, IXmlTranslate>();

	/**
	 * It has zero length, so one instance serves every caller.
	 */
	private static final String[] HEAD_FOOT_PRE_LIST = new String[0];

	/**
	 * This must come before printJob, which is built from the id, because field initializers run
	 * in declaration order.
	 */
	private final String id = UUID.randomUUID().toString();

	private final MultiPrintJob printJob = new MultiPrintJob(id);

	private final ConfigManager printConfig;

	/**
	 * ControlPrint and PrintIOManager get this printer while printConfig is still null, since
	 * field initializers run before the constructor body.
	 */
	private final ControlPrint controlPrint = new ControlPrint(this);

	private final PrintIOManager ioManager = new PrintIOManager(this);

	private WaterMark waterMark;

	public KDPrinter() {
		printConfig = new ConfigManager(this);
	}

	public static void registerPainterXmlTranslate(String name, IXmlTranslate translate) {
		PAINTER_XML_TRANSLATES.put(name, translate);
	}

	/**
	 * The translator registered under the painter name; null when there is none.
	 */
	public static IXmlTranslate getPainterXmlTranslate(String name) {
		return PAINTER_XML_TRANSLATES.get(name);
	}

	public String getID() {
		return id;
	}

	public void addPrintJob(IPrintJob job) {
		printJob.addPrintJob(job);
	}

	/**
	 * All jobs of the printer, printed one after another.
	 */
	public MultiPrintJob getPrintJob() {
		return printJob;
	}

	/**
	 * The job printing the paper of that index; null past the last paper.
	 */
	public IPrintJob getPrintJobByPaperIndex(int index) {
		return printJob.getJobByPageIndex(index);
	}

	/**
	 * Drops all jobs and the watermark.
	 */
	public void clear() {
		// The print configuration is kept; only the jobs and the watermark go.
		printJob.clear();
		waterMark = null;
	}

	public ConfigManager getPrintConfig() {
		return printConfig;
	}

	public ControlPrint getControlPrint() {
		return controlPrint;
	}

	public PrintIOManager getIOManager() {
		return ioManager;
	}

	public PrintService getPrintService() {
		return printConfig.getPrintService();
	}

	/**
	 * Names of the header and footer presets; the printer has none.
	 */
	public String[] getHeadFootPreList() {
		return HEAD_FOOT_PRE_LIST;
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}
}
