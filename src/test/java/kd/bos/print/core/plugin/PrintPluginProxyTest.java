/*
 * Checks that PrintPluginProxy instantiates a plug-in listed the way a template lists it, with
 * type java and a class name. Runners then deliver beforeOutputWidget events to that plug-in: a
 * plain event from the text runner and a BeforeOutputGridEvent from the layout grid runner.
 * Changes made in the handler show up on the widgets themselves. The runners reach the proxy
 * through the current ExecuteContext, which clearContext resets afterwards.
 */
package kd.bos.print.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.LayoutGridRunner;
import kd.bos.print.core.plugin.event.BeforeOutputGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

class PrintPluginProxyTest {

    /** A plug-in as a template lists it: hides text widgets and widens grids by a column. */
    public static class RecordingPlugin extends AbstractPrintSeniorPlugin {
        /**
         * Events are recorded in the order they arrive, so the text event comes before the grid
         * event.
         */
        final List<BeforeOutputWidgetEvent> events = new ArrayList<>();

        @Override
        public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
            events.add(evt);
            if (evt instanceof BeforeOutputGridEvent) {
                ((BeforeOutputGridEvent) evt).addColumn(40);
            } else {
                evt.setHidden(true);
            }
        }
    }

    @AfterEach
    void clearContext() {
        ExecuteContext.set(null);
    }

    @Test
    void pluginOfTheTemplateListGetsWidgetAndGridEvents() {
        Map<String, Object> pluginInfo = new HashMap<>();
        pluginInfo.put("type", "java");
        pluginInfo.put("className", RecordingPlugin.class.getName());
        PrintPluginProxy proxy = new PrintPluginProxy(Arrays.asList(pluginInfo));
        ExecuteContext.get().setPluginProxy(proxy);
        // The helper is a dynamic proxy whose methods all return null, so the runners get no data
        // and only the plug-in hooks matter.
        IWidgetExecuteHelper helper = (IWidgetExecuteHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IWidgetExecuteHelper.class}, (p, m, a) -> null);

        PWText text = new PWText();
        text.setKey("title");
        text.setPrintable(true);
        TextRunner textRunner = new TextRunner();
        textRunner.setWidget(text);
        textRunner.execute(helper);

        PWLayoutGrid grid = new PWLayoutGrid();
        grid.setKey("lines");
        LayoutGridRunner gridRunner = new LayoutGridRunner();
        gridRunner.setWidget(grid);
        gridRunner.execute(helper);

        // The proxy creates the plug-in from its class name; the cast holds because the listed
        // class is RecordingPlugin.
        RecordingPlugin plugin = (RecordingPlugin) proxy.getPlugins().get(0);
        assertEquals(2, plugin.events.size());
        assertEquals("title", plugin.events.get(0).getWidgetKey());
        assertTrue(text.isHide());
        // Once hidden, the text is never given output text.
        assertNull(text.getOutputText());
        assertTrue(plugin.events.get(1) instanceof BeforeOutputGridEvent);
        assertEquals("lines", plugin.events.get(1).getWidgetKey());
        // Column 0 having width 40 shows that the column added during the grid event reached the
        // widget itself.
        assertEquals(40, grid.getColumn(0).getWidth());
    }
}
