/*
 * Holds the print configuration for one KDPrinter: a PrintConfigModel with the print service and
 * request attributes, a registry of config panel classes by name with an ordered name list, paper
 * adjust and start-location models, the job name and a change flag. buildPrintRequAttrSet combines
 * the model's attributes with the first paper job's attributes and the job name. Odd/even page
 * selection is first rewritten into explicit page ranges. XML reading and writing go through a new
 * PrinterConfigXml bound to this manager. Several IConfigModel methods throw
 * UnsupportedOperationException.
 */
package kd.bos.print.core.ctrl.print;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.attribute.PageRangeInfo;
import kd.bos.print.core.ctrl.print.config.ui.AbstractStartLocationModel;
import kd.bos.print.core.ctrl.print.config.ui.PaperAdjustModel;
import kd.bos.print.core.ctrl.print.config.ui.PaperStartLocationModel;
import kd.bos.print.core.ctrl.print.config.ui.PrintConfigModel;
import kd.bos.print.core.ctrl.print.config.xml.PrinterConfigXml;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;

import org.jdom.Element;

/**
 * 打印配置管理类
 */
public class ConfigManager implements IConfigModel {

    /**
     * Source of the print job, page count and ID; the methods that reach the job dereference it
     * directly.
     */
    private KDPrinter printer;

    // 模式数据
    private PrintConfigModel model = new PrintConfigModel();

    // 打印配置面板列表
    private Map configPanes;

    // 配置名列表
    private ArrayList configNameList;

    /**
     * Set by callers through setChange and read by checkChange to decide whether to repaginate.
     */
    boolean isChange = false;

    private PaperAdjustModel paperAdjustModel =  new PaperAdjustModel();

    private AbstractStartLocationModel paperStartModel =  new PaperStartLocationModel();
    // 打印任务名
    private String printJobName = "Example printing";

    public ConfigManager(KDPrinter printer) {
        this.printer = printer;
        // Panel classes are stored here, while display order is kept separately in configNameList.
        this.configPanes = new LinkedHashMap();
        this.configNameList = new ArrayList();
        this.init();

    }

    /**
     * Empty; it is called both from the constructor and from clear.
     */
    private void init() {
    }

    public KDPrinter getPrinter() {
        return printer;
    }

    public PrintConfigModel getModel() {
        return model;
    }

    public List getConfigNameList() {
        return configNameList;
    }

    public Class getConfigPanel(String name) {
        return (Class) configPanes.get(name);
    }

    /**
     * The name is appended only when the map had no previous value for it. Re-registering replaces
     * the class but keeps the name's place in the list.
     */
    public void registerConfigUI(String name, Class paneClass) {
        Object previous = configPanes.put(name, paneClass);
        if (previous == null) {
            configNameList.add(name);
        }
    }

    /**
     * The name is inserted at position only when position is below the list size, e.g. [A,B] with
     * position 1 gives [A,new,B]. Position 5 appends, giving [A,B,new]. A negative position makes
     * add throw IndexOutOfBoundsException.
     */
    public void registerConfigUI(String name, Class paneClass, int position) {
        Object previous = configPanes.put(name, paneClass);
        if (previous == null) {
            if (configNameList.size() > position) {
                configNameList.add(position, name);
            } else {
                configNameList.add(name);
            }

        }
    }

    /**
     * Removes the first matching name and stops at once, so the shift of later indexes after
     * remove does not matter.
     */
    public void unRegisterConfigUI(String name) {
        configPanes.remove(name);
        int length = configNameList.size();
        for (int i = 0; i < length; i++) {
            String configname = (String) configNameList.get(i);
            if (configname.equals(name)) {
                configNameList.remove(i);
                break;
            }
        }
    }

    public PrintService getPrintService() {
        return model.getPrintService();
    }

    public void setPrintService(final PrintService printService) {
        model.setPrintService(printService);
    }

    public PrintJobConfig[] getJobsConfigs() {
        return printer.getPrintJob().getJobsConfigs();
    }

    /**
     * Scans from the last config to the first, so when IDs repeat the later config wins. Returns
     * null when no config matches or there are no configs.
     */
    public PrintJobConfig getJobConfig(final String id) {
        PrintJobConfig[] pjcs = getJobsConfigs();
        if (pjcs != null) {
            for (int i = pjcs.length - 1; i >= 0; i--) {
                if (pjcs[i].getID().equals(id)) {
                    return pjcs[i];
                }
            }
        }
        return null;
    }

    public PrintRequestAttributeSet buildPrintRequAttrSet() {
        PrintRequestAttributeSet attriSet = null;
        // In the odd/even case the model's set is copied first so its stored page range is not
        // overwritten. Otherwise the model's own set is changed in place by addAll and the JobName
        // add below.
        if (model.hasOddEvenPageRange()) {
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet(model.getPrintRequestAttributeSet());
            parseOddEven(aset);
            attriSet = aset;
        } else {
            attriSet = model.getPrintRequestAttributeSet();
        }
        // These attributes are added last, so for any category present in both sets they replace
        // the model's values.
        PrintRequestAttributeSet pset = printer.getPrintJobByPaperIndex(0).getConfig().getPrintRequestAttributeSet();
        attriSet.addAll(pset);
        // 设置任务名
        attriSet.add(new JobName(printJobName, null));
        return attriSet;
    }

    /**
     * 设置打印的页码
     * @param numberStr 类似 1,2,3,4-5,6
     */
    public void setPageRanges(String numberStr){
        // A null or empty string leaves the current range unchanged. PageRanges accepts text like
        // "1,2,4-5" and throws IllegalArgumentException on malformed text.
        PrintRequestAttributeSet set = this.model.getPrintRequestAttributeSet();
        if(numberStr == null || numberStr.equals("")) {return;}
        PageRanges pageRanges = new PageRanges(numberStr);
        set.add(pageRanges);
    }

    private void parseOddEven(PrintRequestAttributeSet printset) {
        // 读取旧页码信息
        PageRanges oldRange = (PageRanges) printset.get(PageRanges.class);
        PageRangeInfo pageRangeInfo = (PageRangeInfo) printset.get(PageRangeInfo.class);
        // 取得奇偶标志
        short oddEvenValue = (short) Integer.parseInt((String) pageRangeInfo.getRageRanges());
        // 按奇偶标志生成新的页码范围
        String numberStr = KDPrinterUtils.buildOddEvenNumberStr(printer.getPrintJob().getPageCount(),
                oddEvenValue == PageRangeInfo.PAGE_ODD, oldRange);
        // An empty result keeps the page range copied from the model.
        if(numberStr == null || numberStr.equals("")) {return;}
        PageRanges pageRanges = new PageRanges(numberStr);
        printset.add(pageRanges);
    }

    /**
     * 设置任务名
     *
     * @param jobName 任务名
     */
    public void setPrintJobName(String jobName) {
        printJobName = jobName;
    }

    /**
     * 取得打印任务名称
     *
     * @return 打印任务名称
     */
    public String getPrintJobName() {
        return printJobName;
    }

    public void setChange(boolean ischange) {
        isChange = ischange;
    }

    public boolean isChange() {
        return isChange;
    }

    /**
     * Repagination happens only when the flag is set; the flag is not cleared here.
     */
    public void checkChange() {
        if (isChange()) {
            printer.getPrintJob().rePagination();
        }
    }

    public int getEncode() {
        return model.getEncode();
    }

    /**
     * Only the panel map is emptied, and init adds nothing back.
     */
    public void clear() {
        configPanes.clear();
        init();
    }

    public PaperAdjustModel getAdjustor() {
        return paperAdjustModel;
    }

    public AbstractStartLocationModel getStartLocationModel() {
        return paperStartModel;
    }

    public void setStartLocationModel(AbstractStartLocationModel paperStartModel) {
        this.paperStartModel = paperStartModel;
    }

    /**
     * Always returns null.
     */
    public static String getMsg(String key) {
        return null;
    }

    @Override
    public void installManager(PrintJobConfig manager) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefault() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IXmlTranslate createXmlTrans() {
        return new PrinterConfigXml(this);
    }

    public Element toXmlElement() {
        // A fresh translator per call reads or writes this manager's current state.
        IXmlTranslate xmlTranslate = this.createXmlTrans();
        return xmlTranslate.toXmlElement();
    }

    public void fromXmlElement(Element element) {
        IXmlTranslate xmlTranslate = this.createXmlTrans();
        xmlTranslate.fromXmlElement(element);
    }

    @Override
    public String getID() {
        return this.printer.getID();
    }

    @Override
    public void set(IConfigModel from) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object copy() {
        throw new UnsupportedOperationException();
    }
}
