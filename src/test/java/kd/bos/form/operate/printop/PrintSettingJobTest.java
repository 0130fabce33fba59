/*
 * Drives the mobile print setting from a bill's printsetting operation, through the dialog
 * plug-in, to a recorded print job. Rows for the bill, template, cloud print service and cloud
 * printer are written first and removed after each test. The dialog form the bill asks to open is
 * then rebuilt by hand with its controls and MobilePrintSettingPlugin, filled in, and its print
 * button clicked. Results are read from the user setting store, from NotePrintService's recorded
 * jobs and from the print log table.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.print.MobilePrintSettingPlugin;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.print.NotePrintService;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/** The mobile print setting of a bill stores the chosen template and printer, and printing reads them back. */
class PrintSettingJobTest {

    /**
     * Runs after each test, so the fixed ids can be seeded again. It passes null to the fixture's
     * setting, removes the template and bill, and deletes the printer and service rows by id.
     */
    @AfterEach
    void cleanUp() {
        PrintOpFixture.setting(null);
        PrintOpFixture.cleanUp(80201L, "j8_tpl", 80001L);
        DB.execute(DBRoute.basedata, "delete from t_svc_cloudprinter where fid = ?", new Object[] {80301L});
        DB.execute(DBRoute.basedata, "delete from t_svc_cloudprintservice where fid = ?", new Object[] {80401L});
    }

    @Test
    void settingIsStoredAndUsedByPrint() {
        PrintOpFixture.bill(80001L, "C");
        PrintOpFixture.template(80201L, "j8_tpl", false);
        DB.execute(DBRoute.basedata, "merge into t_svc_cloudprintservice (fid, fnumber, fname, fenable) key (fid) values (?, ?, ?, ?)",
                new Object[] {80401L, "svc8", "svc8", "1"});
        // The printer row refers to the service written above through fserviceid 80401.
        DB.execute(DBRoute.basedata, "merge into t_svc_cloudprinter (fid, fnumber, fname, fserviceid, fenable) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] {80301L, "prn8", "prn8", 80401L, "1"});
        MobileBillShowParameter billParam = new MobileBillShowParameter();
        billParam.setFormId(PrintOpFixture.BILL);
        // The view is built on the cached metadata of the fixture bill form and then loaded with
        // bill 80001, so the operation acts on a stored bill.
        MobileBillView bill = new MobileBillView(billParam, new FormDataModel(EntityMetadataCache.getDataEntityType(PrintOpFixture.BILL)));
        bill.loadData(BusinessDataServiceHelper.loadSingleFromCache(80001L, PrintOpFixture.BILL));

        assertTrue(bill.invokeOperation("printsetting").isSuccess());
        // The operation's only visible effect is the dialog's show parameter. Casting it to the
        // mobile parameter lets the test rebuild that dialog below.
        MobileFormShowParameter param = (MobileFormShowParameter) bill.shownForms.get(0);
        assertEquals("bos_mobileprintsetting", param.getFormId());
        MobileFormView dialog = new MobileFormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_mobileprintsetting")));
        // Controls are registered under the setting form's keys: the template combo, the printer
        // and print service base data fields, and the ok, cancel and print buttons.
        dialog.addControl(new ComboEdit("template"));
        dialog.addControl(new BasedataEdit("defaultprinter", "bos_cloudprinter"));
        dialog.addControl(new BasedataEdit("printserviceid", "bos_cloudprintservice"));
        dialog.addControl(new Button("btnok"));
        dialog.addControl(new Button("btncancel"));
        dialog.addControl(new Button("btprint"));
        dialog.addPlugin(new MobilePrintSettingPlugin());
        dialog.createNewData();
        // The values match the rows seeded above: template j8_tpl, service 80401 and printer
        // 80301.
        dialog.updateValue("template", "j8_tpl", -1);
        dialog.updateValue("printserviceid", 80401L, -1);
        dialog.updateValue("defaultprinter", 80301L, -1);
        // The job count is taken first because the recorder is not cleared between tests, so the
        // new job is the one at index before.
        int before = NotePrintService.getRecordedJobs().size();

        dialog.click("btprint");

        // The setting is stored for the current user under the bill form id plus "_printsetting",
        // as JSON holding the template id as text and the printer and service ids as numbers.
        assertEquals("{\"templateid\":\"j8_tpl\",\"printerid\":80301,\"serviceid\":80401}", UserConfigServiceHelper.getSetting(
                Long.parseLong(RequestContext.get().getUserId()), PrintOpFixture.BILL + "_printsetting"));
        assertEquals(before + 1, NotePrintService.getRecordedJobs().size(), String.valueOf(bill.notifications));
        // Element 4 of the recorded job holds the printer, compared as the text 80301.
        assertEquals("80301", String.valueOf(NotePrintService.getRecordedJobs().get(before)[4]));
        // The bill id is bound as the string "80001". One log row means the print was logged
        // exactly once for this bill and template.
        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and ftemplate = ?",
                "80001", "j8_tpl"));
        // Printing from the dialog also closes it.
        assertTrue(dialog.closed);
    }
}
