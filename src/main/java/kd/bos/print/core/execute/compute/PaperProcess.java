package kd.bos.print.core.execute.compute;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

/**
 * Hands the computed pages to the render captain, one sheet of paper per page.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PaperProcess {

    // The page is added to the painter before the plugin fires, so the unit test hook sees a
    // filled painter. The captain only receives the painter after the hook has run.
    public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
        APaperPainter paperPainter = createPaperPainter(renderCaptain, paperInfo);
        paperPainter.addPaintObj(pwPage);
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // With no plugin proxy in the execute context, the page is handed over without firing the
        // test hook.
        if (pluginProxy != null) {
            pluginProxy.fireUnitestPlugin(PrintUntiTestPluginProxy.Method.BeforeDrawPage, paperPainter);
        }
        // Handing over can block, so an interrupt surfaces here as InterruptedException.
        renderCaptain.put(paperPainter);
    }

    // Subclasses override this to choose another painter per sheet.
    protected APaperPainter createPaperPainter(RenderCaptain renderCaptain, PaintPaperInfo paperInfo) {
        return renderCaptain.createPaperPainter(paperInfo);
    }

    /**
     * Called after the last page; pages held back by a subclass are handed over here.
     */
    public void endProcess(RenderCaptain renderCaptain) throws InterruptedException {
    }
}
