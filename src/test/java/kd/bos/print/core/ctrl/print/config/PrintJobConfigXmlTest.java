/*
 * Round-trips print job settings through JDOM XML. A config's page setup and print request
 * attributes are written with toXmlElement and read into a fresh job with the same id on a new
 * printer, built the same way by addJob. A whole printer's config is also written and read, and
 * each job is expected to get back its own settings.
 */
package kd.bos.print.core.ctrl.print.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.config.xml.PageSetupTranslate;
import kd.bos.print.core.ctrl.print.printjob.DividedPrintJob;

class PrintJobConfigXmlTest {

    /** A job of the printer whose configuration shows its page setup as the "general" page. */
    private static PrintJobConfig addJob(KDPrinter printer, String id) {
        // The job is added to the printer before its config is taken, so printer-level XML
        // includes it.
        DividedPrintJob job = new DividedPrintJob(id, printer);
        printer.addPrintJob(job);
        PrintJobConfig config = job.getConfig();
        config.registerConfigUI(PageSetupTranslate.NAME,
                config.new OneConfigPage(PageSetupTranslate.NAME, config.getPageSetupModel()));
        return config;
    }

    @Test
    void pageSetupOptionsAreReadBack() {
        PrintJobConfig config = addJob(new KDPrinter(), "job1");
        PageSetupModel setup = config.getPageSetupModel();
        setup.setFrugalPrint(true);
        setup.setCenterAlign(PageSetupModel.CENTERALIGN_CENTER);
        setup.setFooterAlign(2);
        setup.setBackGroundColor(new Color(0x12, 0x34, 0x56));
        // Dynamic paper is set on the config itself, not on the page setup model.
        config.setDynamicPaper(true);

        Element xml = config.toXmlElement();
        // The reading job has the same id, "job1", on a new printer.
        PrintJobConfig read = addJob(new KDPrinter(), "job1");
        read.fromXmlElememt(xml);

        PageSetupModel back = read.getPageSetupModel();
        assertTrue(back.isFrugalPrint());
        assertEquals(PageSetupModel.CENTERALIGN_CENTER, back.getCenterAlign());
        assertEquals(2, back.getFooterAlign());
        assertEquals(new Color(0x12, 0x34, 0x56), back.getBackGroundColor());
        assertTrue(read.isDynamicPaper());
    }

    @Test
    void printAttributesAreReadBack() {
        PrintJobConfig config = addJob(new KDPrinter(), "job1");
        PrintRequestAttributeSet set = config.getPrintRequestAttributeSet();
        // The four margins are read back as top 10, left 12, bottom 14 and right 16 millimetres.
        set.add(new PageIntervalInfo(10, 12, 14, 16, PageIntervalInfo.MM));
        set.add(MediaSizeName.ISO_A5);
        set.add(OrientationRequested.LANDSCAPE);

        Element xml = config.toXmlElement();
        PrintJobConfig read = addJob(new KDPrinter(), "job1");
        read.fromXmlElememt(xml);

        assertEquals(10f, read.getBodyTopMargin(PageIntervalInfo.MM), 0.001f);
        assertEquals(12f, read.getLeftMargin(PageIntervalInfo.MM), 0.001f);
        assertEquals(14f, read.getBodyBottomMargin(PageIntervalInfo.MM), 0.001f);
        assertEquals(16f, read.getRightMargin(PageIntervalInfo.MM), 0.001f);
        // The paper size is read back under the Media category.
        assertEquals(MediaSizeName.ISO_A5, read.getPrintRequestAttributeSet().get(Media.class));
        assertEquals(OrientationRequested.LANDSCAPE, read.getPrintRequestAttributeSet().get(OrientationRequested.class));
    }

    @Test
    void printerConfigGivesEachJobItsOwnSettings() {
        KDPrinter printer = new KDPrinter();
        addJob(printer, "first").getPageSetupModel().setFrugalPrint(true);
        addJob(printer, "second").getPageSetupModel().setFrugalPrint(false);

        Element xml = printer.getPrintConfig().toXmlElement();
        KDPrinter other = new KDPrinter();
        // The jobs are added in the reverse order, so the settings are expected to follow the job
        // id and not the order in which the jobs were added.
        PrintJobConfig second = addJob(other, "second");
        PrintJobConfig first = addJob(other, "first");
        other.getPrintConfig().fromXmlElement(xml);

        assertTrue(first.getPageSetupModel().isFrugalPrint());
        assertFalse(second.getPageSetupModel().isFrugalPrint());
    }
}
