/*
 * Builds the plug-in list once, in the constructor, and keeps it for the whole print. Each fire
 * method passes the same event object to every plug-in in turn, so a change made by an earlier
 * plug-in is what a later one sees. Plug-ins get their data visitors only when initDataVisitor
 * runs; before that their getDataVisitor returns null. Painting steps for tests go to a separate
 * listener proxy, not to the plug-ins.
 */
package kd.bos.print.core.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.plugin.event.LineWrapEvent;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

/**
 * Creates the plug-ins of a template and hands each print event to all of them, in list order.
 * Each entry of the list names a plug-in class under "className"; entries with "enabled" false
 * are left out.
 */
public class PrintPluginProxy {

    private final List<AbstractPrintSeniorPlugin> plugins = new ArrayList<>();

    private final PrintUntiTestPluginProxy unitTestProxy = new PrintUntiTestPluginProxy();

    public PrintPluginProxy(List<Map<String, Object>> pluginList) {
        for (Map<String, Object> pluginInfo : pluginList) {
            // String.valueOf turns a missing key into "null", so only a value whose text is
            // "false" in any case, such as Boolean.FALSE or "FALSE", skips the entry; anything
            // else keeps it.
            if ("false".equalsIgnoreCase(String.valueOf(pluginInfo.get("enabled")))) {
                continue;
            }
            // A missing className reaches trim as null and fails with a NullPointerException,
            // which createPlugin does not catch; any failure ends the constructor, so no plug-in
            // list is built.
            plugins.add(createPlugin((String) pluginInfo.get("className")));
        }
    }

    private static AbstractPrintSeniorPlugin createPlugin(String className) {
        try {
            // The thread's context loader is tried first so that classes visible to the calling
            // thread are found; a thread without one falls back to the loader of this class.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = PrintPluginProxy.class.getClassLoader();
            }
            // Surrounding whitespace in the configured name is removed, and the class is
            // initialized, so its static initializers run here.
            Class<?> clazz = Class.forName(className.trim(), true, loader);
            // Needs an accessible no-argument constructor; a class that is not an
            // AbstractPrintSeniorPlugin fails this cast with a ClassCastException.
            return (AbstractPrintSeniorPlugin) clazz.newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Both reflective failures and a wrong type end in the same business exception, with
            // the class name filled into the message.
            throw new KDBizException(ResManager.loadKDString("打印插件创建失败：%s", "PrintPluginProxy_0", "bos-print-core", className));
        }
    }

    public List<AbstractPrintSeniorPlugin> getPlugins() {
        // Returns the list held by this proxy, not a copy.
        return plugins;
    }

    public PrintUntiTestPluginProxy getUnitTestProxy() {
        return unitTestProxy;
    }

    /**
     * Gives the plug-ins the data visitors of the print, by data source.
     */
    public void initDataVisitor(Map<String, R1PDataVisitor> dataVisitors) {
        // Every plug-in receives the same map instance.
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.setDataVisitors(dataVisitors);
        }
    }

    public void fireBeforeLoadData(BeforeLoadDataEvent evt) {
        // A plug-in that throws stops the loop, so plug-ins later in the list are not called for
        // this event.
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeLoadData(evt);
        }
    }

    public void fireLoadCustomData(CustomDataLoadEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.loadCustomData(evt);
        }
    }

    public void fireBeforeInitDataVisitor(DataVisitorEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeInitDataVisitor(evt);
        }
    }

    public void fireBeforeOutputWidget(BeforeOutputWidgetEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeOutputWidget(evt);
        }
    }

    public void fireAfterOutputWidget(AfterOutputWidgetEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.afterOutputWidget(evt);
        }
    }

    public void fireBeforeOutputRow(BeforeOutputRowEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeOutputRow(evt);
        }
    }

    public void fireAfterOutputRow(AfterOutputRowEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.afterOutputRow(evt);
        }
    }

    public void fireBeforeLineWrap(LineWrapEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeLineWrap(evt);
        }
    }

    public void fireBeforeExport(BeforeExportEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeExport(evt);
        }
    }

    public void fireBeforeExpFile(ExpFileEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.beforeExpFile(evt);
        }
    }

    public void fireEndOutput(EndExportEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.endOutput(evt);
        }
    }

    public void fireParseRichImg(ParseRichImgEvent evt) {
        for (AbstractPrintSeniorPlugin plugin : plugins) {
            plugin.parseRichImg(evt);
        }
    }

    /**
     * Hands a painting step to the unit-test plug-ins, e.g. the page painter before a page is
     * drawn.
     */
    public void fireUnitestPlugin(PrintUntiTestPluginProxy.Method method, Object... args) {
        // Reaches only the listeners added to the unit-test proxy; with none added, nothing
        // happens.
        unitTestProxy.fire(method, args);
    }
}
