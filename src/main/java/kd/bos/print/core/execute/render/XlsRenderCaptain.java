/*
 * Runs the same distribution with XLS export and XLS painters on one consumer thread, so after the
 * first file each later file reuses that same worker.
 */
package kd.bos.print.core.execute.render;

import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.XlsPrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.xls.XlsPaperPainter;

public class XlsRenderCaptain extends RenderCaptain {
    public XlsRenderCaptain(ExecuteLife executeLife) {
        super(executeLife);
    }

    protected AbstractPrtExport createExport() {
        return new XlsPrtExport();
    }

    /**
     * With a limit of 1, put never creates a second worker, and findFree always returns the only
     * one.
     */
    protected int getMaxConsumeThread() {
        return 1;
    }

    @Override
    public APaperPainter createPaperPainter(PaintPaperInfo paperInfo) {
        return new XlsPaperPainter(paperInfo);
    }
}
