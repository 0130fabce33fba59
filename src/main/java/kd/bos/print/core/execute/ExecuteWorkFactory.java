/*
 * Gives each thread its own ExecuteWork, a cache of renderers, a cell view painter and a W2V
 * exporter. Each object is built on first request and reused for later requests on that thread.
 * Because every ExecuteWork is confined to one thread, its lazy getters use no locking.
 */
package kd.bos.print.core.execute;

import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.kdf.util.render.BorderRender;
import kd.bos.print.core.ctrl.kdf.util.render.CellBackgroundRender;
import kd.bos.print.core.ctrl.kdf.util.render.CellImageRender;
import kd.bos.print.core.ctrl.kdf.util.render.CellTextRender;
import kd.bos.print.core.ctrl.kdf.util.render.NoteTextRender;
import kd.bos.print.core.ctrl.kdf.util.render.SimpleTextRender;
import kd.bos.print.core.ctrl.kdf.util.render.TextRender;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.SplitRectTextRender;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.render.common.AdjustHeightRender;
import kd.bos.print.core.model.ui.view.LabelCellViewPainter;
import kd.bos.util.ThreadLocals;

public class ExecuteWorkFactory {


    /**
     * Holds at most one ExecuteWork per thread. get fills it on first use and returns the same
     * instance on each later call from that thread.
     */
    private static ThreadLocal<ExecuteWork> executeWorkThreadLocal= ThreadLocals.create();

    public static ExecuteWork get() {
        ExecuteWork executeWork = executeWorkThreadLocal.get();
        if (executeWork == null) {
            executeWork = new ExecuteWork();
            executeWorkThreadLocal.set(executeWork);
        }
        return executeWork;
    }

    /**
     * Per-thread holder. Each getter checks its field for null and constructs the object once, so
     * repeated calls in one thread return the same instance.
     */
    public static class ExecuteWork {

        /**
         * All fields start null and are set only by their own getter.
         */
        private LabelCellViewPainter cellViewPainter;
        private AdjustHeightRender adjustHeightRender;
        private NoteTextRender noteTextRender;
        private TextRender textRender;
        private SimpleTextRender simpleTextRender;
        private BorderRender borderRender;
        private CellTextRender cellTextRender;
        private CellBackgroundRender cellBackgroundRender;
        private CellImageRender cellImageRender;
        private SplitRectTextRender splitRectTextRender;

        private R1PrintW2VExporter w2VExporter;

        /**
         * Built lazily; later calls on this thread reuse it, so any state it keeps carries over
         * between uses.
         */
        public LabelCellViewPainter getCellViewPainter() {
            if (cellViewPainter == null) {
                cellViewPainter = new LabelCellViewPainter();
            }
            return cellViewPainter;
        }

        public AdjustHeightRender getAdjustHeightRender() {
            if (adjustHeightRender == null) {
                adjustHeightRender = new AdjustHeightRender();
            }
            return adjustHeightRender;
        }

        public NoteTextRender getNoteTextRender() {
            if (noteTextRender == null) {
                noteTextRender = new NoteTextRender();
            }
            return noteTextRender;
        }

        /**
         * Follows the same lazy pattern as the others: built on the first call, then reused for
         * this thread.
         */
        public TextRender getTextRender() {
            if (textRender == null) {
                textRender = new TextRender();
            } 
            return textRender;
        }

        public SimpleTextRender getSimpleTextRender() {
            if (simpleTextRender == null) {
                simpleTextRender = new SimpleTextRender();
            }
            return simpleTextRender;
        }

        public BorderRender getBorderRender() {
            if (borderRender == null) {
                borderRender = new BorderRender();
            }
            return borderRender;
        }

        public CellTextRender getCellTextRender() {
            if (cellTextRender == null) {
                cellTextRender = new CellTextRender();
            }
            return cellTextRender;
        }

        public CellBackgroundRender getCellBackgroundRender() {
            if (cellBackgroundRender == null) {
                cellBackgroundRender = new CellBackgroundRender();
            }
            return cellBackgroundRender;
        }

        public CellImageRender getCellImageRender() {
            if (cellImageRender == null) {
                cellImageRender = new CellImageRender();
            }
            return cellImageRender;
        }
        
        /**
         * Deprecated, but still lazily built and cached like the other renderers.
         */
        @Deprecated
        public SplitRectTextRender getSplitRectTextRender() {
            if (splitRectTextRender == null) {
            	splitRectTextRender = new SplitRectTextRender();
            }
            return splitRectTextRender;
        }
        
        public R1PrintW2VExporter getW2VExporter() {
            if (w2VExporter == null) {
                // If construction throws ExportException the field stays null, so the next call
                // tries again.
                try {
                    w2VExporter = new R1PrintW2VExporter();
                } catch (ExportException e) {
                    // Wrapped with code "-1", the same value as PrintExCode.PRINT_ERROR.
                    throw new PrintException("-1", e);
                }
            }
            return w2VExporter;
        }

    }

}
