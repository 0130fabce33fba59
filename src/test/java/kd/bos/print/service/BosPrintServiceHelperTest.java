/*
 * Runs BosPrintServiceHelper's static entry points against the database. It prints saved templates
 * to temp files or attachments and reads them back, fails on an unknown template or printer,
 * writes cloud-printer task rows, and looks templates up by number. Each test seeds its own rows
 * with ids in the 94xx range through the work and saveTemplate helpers. Those helpers merge by
 * key, so reruns overwrite rows rather than duplicate them. A fresh ExecuteContext is set after
 * each test so state left by one print does not reach the next.
 */
package kd.bos.print.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.acl.AclAdapter;

class BosPrintServiceHelperTest {

    @AfterEach
    void resetContext() {
        ExecuteContext.set(new ExecuteContext());
    }

    /** The SDK's print runs the template named by id and hands back its files' paths, read back by getFileInputStream (temp files, or attachments for the deprecated doPrint). */
    @Test
    void execPrintAndDoPrintGiveTheAttachmentsWithTheirPaths() throws Exception {
        PrtAttach temp = BosPrintServiceHelper.execPrint(work("tpl_9401", 9401L));
        // One bill gives one single-page PDF, so the first detail's path is the whole result.
        try (InputStream in = BosPrintServiceHelper.getFileInputStream(temp.getAttachDetail().get(0).getFilePath())) {
            assertEquals(1, new PdfReader(in).getNumberOfPages());
        }

        PrtAttach attach = BosPrintServiceHelper.doPrint(work("tpl_9401", 9401L, 9402L));
        String path = attach.getAttachDetail().get(0).getFilePath();
        // The task id carried on the returned attachment finds the stored attachment again, with
        // the same number of files.
        assertEquals(attach.getAttachDetail().size(), BosPrintServiceHelper.getPrtAttach(attach.getTaskId()).getAttachDetail().size());
        // The two-argument overload reads the attachment left by doPrint; its two bills, 9401 and
        // 9402, come back as two pages.
        try (InputStream in = BosPrintServiceHelper.getFileInputStream(path, "1")) {
            assertEquals(2, new PdfReader(in).getNumberOfPages());
        }
    }

    /** A template number that does not exist leads to no template: the print stops with the project's PrintException. */
    @Test
    void missingTemplateGivesPrintException() {
        PrintTask task = new PrintTask();
        // getTplIdByNum answers null for an unknown number, as the lookup test shows, so the task
        // carries a null template id.
        task.setTplId(BosPrintServiceHelper.getTplIdByNum("num_none"));
        task.setPkIds(Collections.<Object>singletonList(1L));
        PrintWork work = new PrintWork();
        work.setTaskList(new ArrayList<>(Collections.singletonList(task)));

        PrintException e = assertThrows(PrintException.class, () -> BosPrintServiceHelper.execPrint(work));
        // Only the exception's code is compared, not its message.
        assertEquals("4", e.getCode());
    }

    /** Printing straight to a cloud printer leaves one bos_printtask row per file for the printer's service, and flags the service as having tasks. */
    @Test
    void doPrintDirectLeavesPrintTaskRowsForThePrinter() {
        DynamicObject service = BusinessDataServiceHelper.newDynamicObject("bos_cloudprintservice");
        service.set("number", "svc-9403");
        service.set("name", "office");
        SaveServiceHelper.save(new DynamicObject[] {service});
        // The printer points at the saved service through serviceid and carries the address the
        // task rows are later filtered by.
        DynamicObject printer = BusinessDataServiceHelper.newDynamicObject("bos_cloudprinter");
        printer.set("number", "prn-9403");
        printer.set("name", "floor 2");
        printer.set("printeraddress", "printer-9403");
        printer.set("serviceid", service);
        SaveServiceHelper.save(new DynamicObject[] {printer});

        // The printer is named by its primary key turned into a string.
        PrtAttach attach = BosPrintServiceHelper.doPrintDirect(String.valueOf(printer.getPkValue()), work("tpl_9403", 9403L));

        DynamicObjectCollection rows = QueryServiceHelper.query("bos_printtask", "filepath,printeraddress,serviceid,printstatus",
                new QFilter[] {new QFilter("printeraddress", "=", "printer-9403")});
        assertEquals(attach.getAttachDetail().size(), rows.size());
        assertEquals(attach.getAttachDetail().get(0).getFilePath(), rows.get(0).getString("filepath"));
        assertEquals(String.valueOf(service.getPkValue()), String.valueOf(rows.get(0).get("serviceid")));
        assertEquals("1", rows.get(0).getString("printstatus"));
        // The flag is the string "true" in the distributed sessionless cache region
        // CachePrtRegion, keyed by "PrintServiceId:" plus the service's key.
        assertEquals("true", AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion")
                .get("PrintServiceId:" + service.getPkValue()));
    }

    /** A printer id that does not exist gets the project's message. */
    @Test
    void unknownPrinterGivesTheProjectsMessage() {
        PrintWork work = work("tpl_9404", 9404L);

        // 94049404 is never saved as a printer, so no printer row matches it.
        KDBizException e = assertThrows(KDBizException.class, () -> BosPrintServiceHelper.doPrintDirect("94049404", work));
        // The message is passed as the assertion's text so a failure shows what was actually said.
        assertTrue(e.getMessage().contains("printerId"), e.getMessage());
    }

    /** Template ids and kinds are looked up by number; an unknown number is absent. */
    @Test
    void templatesAreLookedUpByNumber() {
        // Two templates of kind B and A; isNewTpl answers true for kind B, false for kind A and
        // null for a number with no row.
        saveTemplate("tpl_9405", "num_9405", "B");
        saveTemplate("tpl_9406", "num_9406", "A");

        assertEquals("tpl_9405", BosPrintServiceHelper.getTplIdByNum("num_9405"));
        assertNull(BosPrintServiceHelper.getTplIdByNum("num_none"));
        Map<String, String> ids = BosPrintServiceHelper.getTplIdByNum(Arrays.asList("num_9405", "num_9406", "num_none"));
        // The unknown number is left out of the map rather than mapped to null, so only two keys
        // remain out of three asked.
        assertEquals(2, ids.size());
        assertEquals("tpl_9406", ids.get("num_9406"));
        Map<String, BosPrintServiceHelper.TplInfo> tpls = BosPrintServiceHelper.getTplByNum(Arrays.asList("num_9406"));
        assertEquals("A", tpls.get("num_9406").getTplType());
        assertTrue(BosPrintServiceHelper.isNewTpl("num_9405"));
        assertFalse(BosPrintServiceHelper.isNewTpl("num_9406"));
        assertNull(BosPrintServiceHelper.isNewTpl("num_none"));
    }

    /**
     * Merges a template row keyed by fid, so calling it again with the same id replaces the row.
     * Its data is the plain template built by BosPrintServiceImplTest, without rich text or
     * plugins.
     */
    private static void saveTemplate(String tplId, String number, String type) {
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, fdata) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { tplId, number, "demo_salesorder", type,
                        BosPrintServiceImplTest.template(tplId, false, null) });
    }

    /**
     * Saves the template with its number equal to its id and kind B, and merges one sales order
     * per id with bill number SO-<id>. Returns a PDF work of one task over those ids.
     */
    private static PrintWork work(String tplId, Long... billIds) {
        saveTemplate(tplId, tplId, "B");
        for (Long id : billIds) {
            DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno) key (fid) values (?, ?)",
                    new Object[] { id, "SO-" + id });
        }
        PrintTask task = new PrintTask();
        task.setTplId(tplId);
        // The cast passes the Long array as the varargs array itself, so each id becomes its own
        // list element.
        task.setPkIds(new ArrayList<Object>(Arrays.asList((Object[]) billIds)));
        PrintWork work = new PrintWork();
        work.setExpType("pdf");
        work.setTaskList(new ArrayList<>(Collections.singletonList(task)));
        return work;
    }
}
