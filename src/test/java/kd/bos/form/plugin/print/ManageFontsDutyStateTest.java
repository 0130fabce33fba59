/*
 * Checks the ManageFontsDutyState plug-in on the bos_dutystate dialog. Ticking the checkbox and
 * clicking OK stores the acceptance as a user setting, opens font management on the parent in a
 * new main tab, and closes the dialog. The dialog's parameter is first shown from a font list
 * view, so the dialog has a parent to open the next form on.
 */
package kd.bos.form.plugin.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ManageFontsDutyStateTest {

    @Test
    public void acceptedDisclaimerIsStoredAndFontManagementOpens() {
        FormShowParameter parentParam = new FormShowParameter();
        parentParam.setFormId("bos_fontmanagement_list");
        FormView parent = new FormView(parentParam, new FormDataModel(new MainEntityType("bos_fontmanagement_list")));
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_dutystate");
        parent.showForm(param);

        // The dialog is rebuilt from the same parameter the parent showed, with both buttons and
        // the plug-in added before createNewData.
        FormView dialog = new FormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_dutystate")));
        dialog.addControl(new Button("btnok"));
        dialog.addControl(new Button("btncancel"));
        dialog.addPlugin(new ManageFontsDutyState());
        dialog.createNewData();
        dialog.updateValue("checkboxfield", Boolean.TRUE, -1);

        dialog.click("btnok");

        // The setting is read for user 1. Its value is the checkbox key followed by True.
        assertEquals("checkboxfieldTrue", UserConfigServiceHelper.getSetting(1L, "1bos_dutystateuserDutyState"));
        // Index 1 is checked because index 0 holds the dialog itself, shown from the parent above.
        assertEquals("bos_fontmanagement", parent.shownForms.get(1).getFormId());
        assertEquals(ShowType.MainNewTabPage, parent.shownForms.get(1).getOpenStyle().getShowType());
        assertTrue(dialog.closed);
    }
}
