/*
 * Checks which template a print operation on the sample bill chooses, and the bill type's limit on
 * print counts, against the basedata database. Each test stores its own bill, templates, printing
 * scheme or bill type under fixed ids. The chosen template is read back from the ftemplate column
 * of the print log. Together the tests show the order of choice: the user's setting first, then
 * the form's preferred scheme, then the default template.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.bill.BillView;

/** The template AbstractPrint chooses for a bill, and the bill type's print-count limit. */
class AbstractPrintRulesTest {

    @AfterEach
    void cleanUp() {
        // Clears the user setting first, because one test writes a setting that would otherwise
        // steer the template choice in later tests.
        PrintOpFixture.setting(null);
        PrintOpFixture.cleanUp(160201L, "r_default", 160001L);
        PrintOpFixture.cleanUp(160202L, "r_scheme");
        // Scheme and bill-type rows are not covered by the fixture's cleanUp, so they are deleted
        // here by their own ids.
        DB.execute(DBRoute.basedata, "delete from t_bas_printingscheme where fid = ?", new Object[] {160301L});
        DB.execute(DBRoute.basedata, "delete from t_bas_billtype where fid = ?", new Object[] {160401L});
        DB.execute(DBRoute.basedata, "delete from t_bas_billtype_l where fid = ?", new Object[] {160401L});
    }

    @Test
    void thePreferredSchemeOfTheFormWinsOverTheDefaultTemplate() {
        PrintOpFixture.bill(160001L, "C");
        PrintOpFixture.template(160201L, "r_default", true);
        PrintOpFixture.template(160202L, "r_scheme", false);
        // The scheme is preferred ("1") and enabled, and it names r_scheme. That template is not
        // the default, so a log row for r_scheme can only come from the scheme.
        DB.execute(DBRoute.basedata, "merge into t_bas_printingscheme (fid, fnumber, fbillformid, fispreference, fenable,"
                + " fdefaulttemplate) key (fid) values (?, ?, ?, ?, ?, ?)",
                new Object[] {160301L, "r_scheme", PrintOpFixture.BILL, "1", "1", "r_scheme"});
        BillView view = PrintOpFixture.openBill(160001L);

        OperationResult result = view.invokeOperation("printexportexcel");

        assertTrue(result.isSuccess(), String.valueOf(view.notifications));
        // Exactly one log row for this bill with the scheme's template proves that the scheme won
        // over r_default.
        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and ftemplate = ?",
                "160001", "r_scheme"));
    }

    @Test
    void theUserSettingWinsOverTheSchemeAndTheDefaultTemplate() {
        PrintOpFixture.bill(160001L, "C");
        PrintOpFixture.template(160201L, "r_default", true);
        PrintOpFixture.template(160202L, "r_scheme", false);
        DB.execute(DBRoute.basedata, "merge into t_bas_printingscheme (fid, fnumber, fbillformid, fispreference, fenable,"
                + " fdefaulttemplate) key (fid) values (?, ?, ?, ?, ?, ?)",
                new Object[] {160301L, "r_scheme", PrintOpFixture.BILL, "1", "1", "r_scheme"});
        // The setting names the default template while the scheme names r_scheme, so a log row for
        // r_default shows that the setting won.
        PrintOpFixture.setting("{\"templateid\":\"r_default\"}");
        BillView view = PrintOpFixture.openBill(160001L);

        assertTrue(view.invokeOperation("printexportexcel").isSuccess(), String.valueOf(view.notifications));

        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and ftemplate = ?",
                "160001", "r_default"));
    }

    @Test
    void withoutAnyTemplateTheOperationAsksForASetting() {
        // Only a bill is stored, with no template, scheme or setting.
        PrintOpFixture.bill(160001L, "C");
        BillView view = PrintOpFixture.openBill(160001L);

        OperationResult result = view.invokeOperation("printexportexcel");

        assertFalse(result.isSuccess());
        assertEquals("tip: 没有设置打印模板，请在“打印”->“设置”中进行设置。", view.notifications.get(0));
        // A refused export produces no file.
        assertTrue(view.downloads.isEmpty());
    }

    @Test
    void aBillAtTheMaximumPrintCountOfItsBillTypeIsRefused() {
        // Print-count control is on ("1") with a maximum of 1, and the bill form is the sample
        // bill.
        DB.execute(DBRoute.basedata, "merge into t_bas_billtype (fid, fnumber, fbillformid, fenable, fcontrolprintcount,"
                + " fmaxprintcount) key (fid) values (?, ?, ?, ?, ?, ?)", new Object[] {160401L, "r_bt", PrintOpFixture.BILL, "1", "1", 1});
        // This name row in zh_CN supplies the bill type's name that the refusal message quotes.
        DB.execute(DBRoute.basedata, "merge into t_bas_billtype_l (fpkid, fid, flocaleid, fname) key (fpkid) values (?, ?, ?, ?)",
                new Object[] {"160401_zh", 160401L, "zh_CN", "限打一次"});
        PrintOpFixture.bill(160001L, "C", 160401L);
        PrintOpFixture.template(160201L, "r_default", true);
        // The first preview must succeed. It brings the bill to its one allowed print, and the
        // view is then opened again on the stored bill.
        assertTrue(PrintOpFixture.openBill(160001L).invokeOperation("printpreview").isSuccess());
        BillView view = PrintOpFixture.openBill(160001L);

        OperationResult result = view.invokeOperation("printpreview");

        assertFalse(result.isSuccess());
        assertEquals("tip: 单据类型“限打一次”中设置了“最大打印次数”1次，当前单据“SO-160001”已到达最大打印次数。", view.notifications.get(0));
        // A refused preview opens no preview form.
        assertTrue(view.shownForms.isEmpty());
    }
}
