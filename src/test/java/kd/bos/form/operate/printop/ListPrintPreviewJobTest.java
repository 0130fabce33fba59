/*
 * Runs list print preview on the sample bill's list with nothing selected. It checks that the list
 * is asked for its grid information once, and that the paper-setting form opens modally. That form
 * gets the bill form, the list's page id, the preview type and the print-user and print-time
 * flags.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;

/** List print preview asks the list for its grid and opens the paper setting of the bill form. */
class ListPrintPreviewJobTest {

    @AfterEach
    void cleanUp() {
        // Removes the bill; the template ids given here have no rows in this test, so deleting
        // them has no effect.
        PrintOpFixture.cleanUp(70201L, "j7_none", 70001L);
    }

    @Test
    void listPreviewOpensThePaperSetting() {
        PrintOpFixture.bill(70001L, "A");
        // No bill ids are passed, so the list's selection is empty.
        ListView list = PrintOpFixture.openList();
        OperateOption option = OperateOption.create();
        // The option value set here is expected to come through as the paper form's hidePrintUser
        // parameter.
        option.setVariableValue("hidePrintUser", "true");

        assertTrue(list.invokeOperation("listprintpreview", option).isSuccess());

        assertEquals(1, list.gridInfoRequests);
        FormShowParameter paper = list.shownForms.get(0);
        assertEquals("bos_papersetting", paper.getFormId());
        assertEquals(ShowType.Modal, paper.getOpenStyle().getShowType());
        assertEquals(PrintOpFixture.BILL, paper.getCustomParam("formid"));
        assertEquals(list.getPageId(), paper.getCustomParam("parentpageid"));
        assertEquals("printpreview", paper.getCustomParam("type"));
        assertEquals("true", paper.getCustomParam("hidePrintUser"));
        // hidePrintTime is never set, yet it arrives as "false".
        assertEquals("false", paper.getCustomParam("hidePrintTime"));
    }
}
