/*
 * Checks that OK in WFParamSettingPlugin hands the workflow print parameters back both as the
 * dialog's returned data and, through the close callback, to the parent form's plugin. A parent
 * view with an anonymous plugin records the return data of each callback by action id. The dialog
 * is shown from the parent with a CloseCallBack that names that plugin and the action wfparam, and
 * it is then built on an in-code entity holding the five parameter fields.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class WFParamSettingPluginTest {

    @Test
    public void okReturnsTheParametersToTheParent() {
        FormShowParameter parentParam = new FormShowParameter();
        parentParam.setFormId("ide_printdesigner");
        FormView parent = new FormView(parentParam, new FormDataModel(new MainEntityType("ide_printdesigner")));
        Map<String, Object> received = new HashMap<>();
        // Keyed by action id, so a callback under any id other than wfparam would not satisfy the
        // final check.
        AbstractFormPlugin parentPlugin = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                received.put(e.getActionId(), e.getReturnData());
            }
        };
        parent.addPlugin(parentPlugin);

        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_wfprintparam");
        param.setCustomParam("approveLineType", "2");
        param.setCustomParam("approveLineSort", "1");
        param.setCustomParam("includeUserNode", Boolean.TRUE);
        param.setCustomParam("includeImg", Boolean.FALSE);
        param.setCustomParam("includeCall", Boolean.TRUE);
        param.setCloseCallBack(new CloseCallBack(parentPlugin, "wfparam"));
        // The same param object is used to build the dialog below, so the dialog carries the
        // callback set here.
        parent.showForm(param);

        MainEntityType type = new MainEntityType("bos_wfprintparam");
        type.registerProperty(new DynamicSimpleProperty("id", "fid", Types.BIGINT, true));
        for (String field : new String[] {"approvelinetype", "approvelinesort", "includeusernode", "includeimg", "includecall"}) {
            type.registerProperty(new DynamicSimpleProperty(field, field, Types.VARCHAR, false));
        }
        FormView dialog = new FormView(param, new FormDataModel(type));
        dialog.addControl(new Button("btnok"));
        dialog.addControl(new Button("btncancel"));
        dialog.addPlugin(new WFParamSettingPlugin());
        dialog.createNewData();

        dialog.click("btnok");

        // The two string parameters come back as strings and the three flags as booleans, even
        // though the model declares all five fields as VARCHAR; map equality checks both the value
        // and its type.
        Map<String, Object> expected = new HashMap<>();
        expected.put("approveLineType", "2");
        expected.put("approveLineSort", "1");
        expected.put("includeUserNode", true);
        expected.put("includeImg", false);
        expected.put("includeCall", true);
        assertEquals(expected, dialog.returnedData);
        assertTrue(dialog.closed);
        assertEquals(expected, received.get("wfparam"));
    }
}
