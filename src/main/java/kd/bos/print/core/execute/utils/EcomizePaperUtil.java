/*
 * Packs several printed pages onto one sheet to save paper. addEcomizePage starts a sheet from the
 * first page. Each later page is placed to the right of the current row if horizontal packing is
 * on and it fits, or else below the sheet's content if vertical packing is on and it fits.
 * Otherwise the full sheet is handed to the RenderCaptain and a new sheet is started. startY marks
 * the top of the current row, and getContentArea measures only widgets at or below it. One
 * instance holds one sheet at a time; reset drops it.
 */
package kd.bos.print.core.execute.utils;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

public class EcomizePaperUtil {
    private EcomizePaper ecomizePaper;

    public void reset() {
        this.ecomizePaper = null;
    }

    /**
     * Only widgets whose top is at or below startY are counted, so the x extent covers the current
     * row. A page with no such widgets gives x2 and y2 of 0.
     */
    private static ContentArea getContentArea(PWPage pwPage, int startY) {
        int maxX = 0;
        int maxY = 0;

        List<AbstractPrintWidget> children = pwPage.getChildren();
        for (AbstractPrintWidget widget : children) {
            Rectangle rectangle = widget.getRectangle();
            if (rectangle.y < startY) {
                continue;
            }

            int x = rectangle.x + rectangle.width;
            int y = rectangle.y + rectangle.height;
            if (maxX < x) {
                maxX = x;
            }

            if (maxY < y) {
                maxY = y;
            }
        }

        // The constructor takes x1, x2, y1, y2 in that order, not the order of the fields.
        return new ContentArea(0, maxX, 0, maxY);
    }

    /**
     * Returns null until the first page has been added, and again after reset.
     */
    public PaperPainter getPaperPainter() {
        if (ecomizePaper == null) {
            return null;
        }

        return ecomizePaper.paperPainter;
    }

    public void addEcomizePage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
        if (ecomizePaper == null) {
            PaperPainter lastPaperPainter = new PaperPainter(paperInfo);
            this.ecomizePaper = new EcomizePaper(lastPaperPainter);

            lastPaperPainter.addPaintObj(pwPage);
            return;
        }

        boolean isHorEconomizePaper = ExecuteContext.get().isHorEconomizePaper();
        // Measured from startY 0, so the current page's extents include any blank margin above and
        // left of its widgets.
        ContentArea curReact = getContentArea(pwPage, 0);
        ContentArea lastReact = ecomizePaper.getContentArea();
        Rectangle pageRectangle = ecomizePaper.getPageRectangle();

        // Example: sheet width 800, current row ends at x2 300, new page x2 400: 800 - 300 = 500
        // >= 400, so the page is shifted 300 to the right at the row's startY. It must also fit in
        // the height left below startY.
        if (isHorEconomizePaper && pageRectangle.width - lastReact.getX2() >= curReact.getX2() && pageRectangle.height - ecomizePaper.startY >= curReact.getY2()) {
            addPage2LastPage(pwPage, lastReact.getX2(), ecomizePaper.startY);
            return;
        }

        boolean isVerEconomizePaper = ExecuteContext.get().isVerEconomizePaper();
        // Example: sheet height 1100, content ends at y2 500, new page y2 400: 600 >= 400, so the
        // page goes at y 500, and startY moves there so later horizontal placements fill this new
        // row.
        if (isVerEconomizePaper && pageRectangle.height - lastReact.getY2() >= curReact.getY2() && pageRectangle.width >= curReact.getX2()) {
            addPage2LastPage(pwPage, 0, lastReact.getY2());
            this.ecomizePaper.setStartY(lastReact.getY2());
            return;
        }

        //都不符合的情况，那就只能另起一页了
        renderCaptain.put(ecomizePaper.paperPainter);

        reset();

        // After reset the sheet is null, so this recursive call takes the first branch and starts
        // a new sheet with this page; it recurses only once.
        addEcomizePage(renderCaptain, pwPage, paperInfo);
    }


    /**
     * Shifts each widget of the page by the given offset and moves it into the current sheet's
     * child list.
     */
    private void addPage2LastPage(PWPage curPage, int xScare, int yScare) {
        List<AbstractPrintWidget> children = curPage.getChildren();
        for(AbstractPrintWidget widget : children) {
            Rectangle widgetRectangle = widget.getRectangle();
            widgetRectangle.x = widgetRectangle.x + xScare;
            widgetRectangle.y = widgetRectangle.y + yScare;

            ecomizePaper.addChild(widget);
        }
    }

    /**
     * Wraps the sheet's PaperPainter; its paint object is the PWPage that receives the packed
     * widgets and gives the sheet size.
     */
    private static class EcomizePaper {
        private PaperPainter paperPainter;

        private int startY;
        private int startX;
        public EcomizePaper(PaperPainter paperPainter) {
            this.paperPainter = paperPainter;
        }

        public void addChild(AbstractPrintWidget widget) {
            PWPage paintObj = paperPainter.getPaintObj();
            paintObj.getChildren().add(widget);
        }

        public Rectangle getPageRectangle() {
            PWPage paintObj = paperPainter.getPaintObj();
            Rectangle rectangle = paintObj.getRectangle();

            return rectangle;
        }

        /**
         * y1 is set to the row's startY, while x1 stays 0 as getContentArea returns it.
         */
        public ContentArea getContentArea() {
            PWPage paintObj = paperPainter.getPaintObj();
            ContentArea react = EcomizePaperUtil.getContentArea(paintObj, startY);
            react.setY1(startY);
            return react;
        }

        public int getPageHeight() {
            PWPage paintObj = paperPainter.getPaintObj();
            return paintObj.getRectangle().height;
        }

        public int getStartY() {
            return startY;
        }

        public void setStartY(int startY) {
            this.startY = startY;
        }

        public int getStartX() {
            return startX;
        }

        public void setStartX(int startX) {
            this.startX = startX;
        }
    }


    private static class ContentArea {
        private int x1;

        private int y1;

        private int x2;

        private int y2;

        public ContentArea(int x1, int x2, int y1, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public int getX1() {
            return x1;
        }

        public void setX1(int x1) {
            this.x1 = x1;
        }

        public int getY1() {
            return y1;
        }

        public void setY1(int y1) {
            this.y1 = y1;
        }

        public int getX2() {
            return x2;
        }

        public void setX2(int x2) {
            this.x2 = x2;
        }

        public int getY2() {
            return y2;
        }

        public void setY2(int y2) {
            this.y2 = y2;
        }
    }
}
