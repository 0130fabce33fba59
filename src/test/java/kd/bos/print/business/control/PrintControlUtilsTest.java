/*
 * Checks the control model JSON that PrintControlUtils builds for the print designer while a
 * property facade is registered through PrtFacadeFactory. The facade appends the size of each
 * property list it receives to the shared calls list, and it strips the hidden property from that
 * list. The test collects the item ids from the Controls categories. It then flattens the Text
 * control's property groups into a map by id and checks the fonts, the date formats and the
 * absence of hidden. After each test the facade is unregistered, the cached model is dropped and
 * calls is cleared, so later tests start without this state.
 */
package kd.bos.print.business.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.print.api.facade.FacadeClassType;
import kd.bos.print.api.facade.IPrintControlModelFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;

class PrintControlUtilsTest {

    /**
     * Shared by the facade and the test: each beforeAddProps call appends the size of the list it
     * received, so a non-empty list proves the facade ran.
     */
    static final List<Object> calls = new ArrayList<>();

    /** Drops the "hidden" property from every inherited property list. */
    public static class NoHiddenFacade implements IPrintControlModelFacade {
        @Override
        public void beforeAddProps(List<Map> props) {
            calls.add(props.size());
            // Removes entries in place, matching on their Id key; a list without a hidden entry is
            // left unchanged.
            props.removeIf(p -> "hidden".equals(p.get("Id")));
        }
    }

    @AfterEach
    void unregister() {
        PrtFacadeFactory.unRegister(FacadeClassType.PRINT_CONTROL, NoHiddenFacade.class.getName());
        // The model is cached, so without this step a later test could get a model shaped by this
        // facade.
        PrintControlUtils.removeCache();
        calls.clear();
    }

    /** The model lists the designer's controls with their common properties (shaped by a registered facade) and the default font. */
    @Test
    void controlModelHasControlsWithCommonProperties() {
        PrtFacadeFactory.register(FacadeClassType.PRINT_CONTROL, NoHiddenFacade.class.getName());
        // Drops any model cached before the facade was registered, so that getControlModel builds
        // the model again with the facade.
        PrintControlUtils.removeCache();

        JSONObject model = JSONObject.parseObject(PrintControlUtils.getControlModel());

        List<String> ids = new ArrayList<>();
        // Stays null if no Text control exists, but the containsAll check below runs first, so a
        // missing Text fails there before text is dereferenced.
        JSONObject text = null;
        for (Object category : model.getJSONArray("Controls")) {
            for (Object control : ((JSONObject) category).getJSONArray("Items")) {
                ids.add(((JSONObject) control).getString("Id"));
                if ("Text".equals(((JSONObject) control).getString("Id"))) {
                    text = (JSONObject) control;
                }
            }
        }
        assertTrue(ids.containsAll(Arrays.asList("Text", "RichText", "Image", "Barcode", "QRCode",
                "LayoutGrid", "DataGrid", "CardGrid")));
        assertTrue(model.get("FontMapping") instanceof JSONArray);

        // Groups are flattened so a property is found by its id whatever group holds it; if an id
        // appears twice, the last one seen wins.
        Map<String, JSONObject> props = new HashMap<>();
        for (Object group : text.getJSONArray("Properties")) {
            for (Object prop : ((JSONObject) group).getJSONArray("Nodes")) {
                props.put(((JSONObject) prop).getString("Id"), (JSONObject) prop);
            }
        }
        assertTrue(props.keySet().containsAll(Arrays.asList("key", "width", "bindField", "fontName", "borderType")));
        assertTrue(props.get("fontName").get("Items") instanceof JSONArray);
        assertTrue(props.get("fontName").getJSONArray("Items").stream()
                .anyMatch(font -> "宋体".equals(((JSONObject) font).getString("Value"))));
        assertFalse(props.get("dateFormat").getJSONArray("Items").isEmpty());
        assertFalse(props.containsKey("hidden"));
        assertFalse(calls.isEmpty());
    }
}
