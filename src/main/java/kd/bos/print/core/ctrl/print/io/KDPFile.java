/*
 * Saves a printer's jobs, pages, styles and print configuration into one indexed XML file and
 * loads them back, using IndexAccessFile for keyed byte-range access. save writes the XML
 * declaration and kdp root, then for each child job a start tag, one indexed element per page and
 * an end tag, then the Styles and printconfig elements. closeSave then appends the key table and
 * the closing kdp tag. load reads only printconfig eagerly and creates a KDPPrintJob per printjob
 * child that points back to this file, so pages are parsed later on demand through getPage.
 */
package kd.bos.print.core.ctrl.print.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.common.util.xml.XmlUtil;
import kd.bos.print.core.ctrl.print.ConfigManager;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

import org.jdom.Element;

public class KDPFile {

    public static final String VERSION = "1.0";

    public static final String T_KDP = "kdp";

    public static final String A_PAGECOUNT = "pageCount";

    public static final String T_STYLES = "Styles";

    public static final String T_STYLE = "Style";

    /**
     * The same map is passed to both converters below, so they share one set of style entries.
     */
    private Map styles = new HashMap();

    private Painter2Xml toXml = new Painter2Xml(styles);

    private Xml2Painter fromXml = new Xml2Painter(styles);

    IndexAccessFile indexFileWriter;

    /**
     * Either constructor failure is wrapped in KDPException; close is attempted first, and the
     * original exception is wrapped whether or not close succeeds.
     */
    public KDPFile(String path) throws KDPException {
        try {
            indexFileWriter = new IndexAccessFile(path);
        } catch (BadDataFormatException e) {
            try {
                this.close();
            } catch (IOException e1) {
                throw new KDPException(e);
            }
            throw new KDPException(e);
        } catch (IOException e) {
            try {
                this.close();
            } catch (IOException e1) {
                throw new KDPException(e);
            }
            throw new KDPException(e);

        }
    }

    public void createFile() {

    }

    public void addJobBegin(IPrintJob childJob) throws IOException {
        // job <job>
        String jobname = "printjob";
        // The key is "printjob" plus the job ID, e.g. printjob7 for ID 7, and its range covers
        // only the start tag.
        String key = jobname + childJob.getID();

        write(key, "  <" + jobname + " id=\"" + childJob.getID() + "\" " + A_PAGECOUNT + "=\"" + childJob.getPageCount() + "\">");
    }

    public void addJobEnd(IPrintJob childJob) throws IOException {
        // job </job>
        write("  </printjob>");
    }

    // job its pages
    public void addPage(Page page, int index, String jobname) throws IOException {
        // page <page>
        Element pageE = toXml.makePage(page);

        String pageStr = xmlToString(pageE);
        // The key has the form jobid.pageN, the same form getPage builds, so a page saved as index
        // 3 of job A is found by getPage(3, "A").
        write(jobname + ".page" + index, pageStr);
    }

    /**
     * The line break is written unkeyed after the content, so the recorded range covers only the
     * content and parses as a standalone element.
     */
    private void write(String key, String content) throws IOException {
        indexFileWriter.write(key, content);
        indexFileWriter.write(null, IndexAccessFile.STANDARD_LINE_SEPARATOR);
    }

    private void write(String content) throws IOException {
        write(null, content);
    }

    public void saveStyles() throws IOException {
        // styles <styles>
        Element nodeStyles = new Element(T_STYLES);
        styles.entrySet().iterator();

        String pageStr = xmlToString(nodeStyles);
        write(T_STYLES, pageStr);

    }

    public void addConfig(ConfigManager printConfig) throws IOException {
        Element e = printConfig.toXmlElement();
        String str = xmlToString(e);
        write("printconfig", "  " + str);
    }

    public void closeSave() throws IOException {
        indexFileWriter.closeWrite("</kdp>");

    }

    /**
     * Each part is appended at the file pointer, so this call order fixes the file layout; a job's
     * pages are fetched by increasing index until getPage returns null, which also triggers the
     * end tag.
     */
    public void save(KDPrinter printer) throws IOException {

        // declare <?xml version="1.0"?>

        // kdp <kdp>
        indexFileWriter.initWrite("<?xml version=\"1.0\"?>" + IndexAccessFile.STANDARD_LINE_SEPARATOR + "<kdp version=\"1.0\">" + IndexAccessFile.STANDARD_LINE_SEPARATOR);

        IPrintJob printJob = printer.getPrintJob();
        int taskCount = printJob.getTaskCount();
        for (int i = 0; i < taskCount; i++) {
            IPrintJob childJob = printJob.getPrintJob(i);
            addJobBegin(childJob);

            int index = 0;
            while (true) {

                Page page = childJob.getPage(index);

                if (page == null) {
                    addJobEnd(childJob);
                    break;
                }
                addPage(page, index, childJob.getID());

                index++;
            }

        }
        saveStyles();

        addConfig(printer.getPrintConfig());
        closeSave();

    }

    public Page getPage(int index, String jobid) {
        // Returns null when the key has no entry or its stored bytes fail to parse.
        Element e = indexFileWriter.read(jobid + ".page" + index);
        if (e != null) {
            Page page = fromXml.parsePage(e);
            return page;
        }
        return null;
    }

    /**
     * Expects printconfig to carry printjob children with id and pageCount attributes; if
     * printconfig has no entry, this throws before the printer is cleared.
     */
    public void load(KDPrinter printer) throws KDPException {

        Element printerConfig = indexFileWriter.read("printconfig");

        if (printerConfig == null) {
            throw new KDPException("failed to load element:printconfig.");
        }

        List joblist = printerConfig.getChildren("printjob");
        printer.clear();
        int length = joblist.size();
        for (int i = 0; i < length; i++) {
            Element job = (Element) joblist.get(i);

            KDPPrintJob printJob = new KDPPrintJob(job.getAttributeValue("id"));
            printJob.setPrinter(printer);
            printJob.setContent(this);
            printJob.setPageCount(Integer.parseInt(job.getAttributeValue(A_PAGECOUNT)));
            printer.addPrintJob(printJob);
        }
        loadStyles(indexFileWriter.read(T_STYLES));
        printer.getPrintConfig().fromXmlElement(printerConfig);
    }

    private void loadStyles(Element element) {
        if (element == null) {
            return;
        }
        List sList = element.getChildren(T_STYLE);
        int length = sList.size();
        for (int i = 0; i < length; i++) {
            Element element1 = (Element) sList.get(i);
        }
    }

    public void close() throws IOException {
        // the file may not have been opened if the constructor failed
        if (indexFileWriter != null) {
            indexFileWriter.close();
        }

    }

    public static String xmlToString(Element e) {
        return XmlUtil.outputString(e);
    }

}
