/*
 * Tests how DefaultDividePolicy splits a page that is taller than a 100 by 100 rectangle into
 * pages of the rectangle's height. Parts with no painters are dropped, a painter that crosses a
 * cut appears on both pages at shifted positions, and leaves of a nested canvas are copied.
 * getKeepWholePosition moves a cut back so that it does not split a painter.
 */
package kd.bos.print.core.ctrl.print.printjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.Page;

class DefaultDividePolicyTest {

    /**
     * Its height of 100 sets where each cut falls.
     */
    private static final Rectangle2D.Float RECT = new Rectangle2D.Float(0, 0, 100, 100);

    private static Page page(float width, float height) {
        Page page = new Page();
        page.setPainterBounds(0, 0, width, height);
        return page;
    }

    private static LabelCell label(String text, float x, float y, float width, float height) {
        LabelCell label = new LabelCell(text);
        label.setPainterBounds(x, y, width, height);
        return label;
    }

    @Test
    void pageThatFitsTheRectangleIsNotDivided() {
        // At 103 the page is taller than the rectangle, yet the same page object is expected back
        // undivided.
        Page page = page(100, 103);
        page.addPainter(label("A", 0, 0, 50, 20));

        List pages = new DefaultDividePolicy().dividePage(RECT, page);

        assertEquals(1, pages.size());
        assertSame(page, pages.get(0));
    }

    @Test
    void tallPageIsCutAtTheRectangleHeightAndEmptyPartsAreDropped() {
        // Cutting 350 at every 100 gives parts 0–100, 100–200, 200–300 and 300–350. A lies in the
        // first and B (at 250) in the third, so two pages remain, and B moves to 250 − 200 = 50.
        Page page = page(100, 350);
        page.addPainter(label("A", 10, 20, 50, 30));
        page.addPainter(label("B", 10, 250, 50, 30));

        List pages = new DefaultDividePolicy().dividePage(RECT, page);

        assertEquals(2, pages.size());
        List second = ((Page) pages.get(1)).getAllPainter();
        assertEquals(1, second.size());
        LabelCell b = (LabelCell) second.get(0);
        assertEquals("B", b.getText());
        assertEquals(50f, b.getY(), 0.001f);
    }

    @Test
    void aPainterAcrossTheCutIsPrintedOnBothPagesAtItsOwnPlace() {
        // A spans 80 to 120 across the cut at 100: it stays at 80 on the first page and sits at 80
        // − 100 = −20 on the second. The original label keeps 80, so each page gets a copy.
        Page page = page(100, 250);
        LabelCell a = label("A", 10, 80, 50, 40);
        page.addPainter(a);

        List pages = new DefaultDividePolicy().dividePage(RECT, page);

        assertEquals(2, pages.size());
        assertEquals(80f, ((LabelCell) ((Page) pages.get(0)).getAllPainter().get(0)).getY(), 0.001f);
        assertEquals(-20f, ((LabelCell) ((Page) pages.get(1)).getAllPainter().get(0)).getY(), 0.001f);
        assertEquals(80f, a.getY(), 0.001f);
    }

    @Test
    void leafPaintersOfANestedCanvasAreCopiedOntoThePage() {
        // The canvas covers 100 to 200 and so lies in one part only. Its inner label is a copy
        // that keeps its y of 10 inside the canvas.
        Page page = page(100, 250);
        Canvas box = new Canvas();
        box.setPainterBounds(0, 100, 100, 100);
        LabelCell inner = label("inner", 5, 10, 40, 20);
        box.addPainter(inner);
        page.addPainter(box);

        List pages = new DefaultDividePolicy().dividePage(RECT, page);

        assertEquals(1, pages.size());
        IPainter boxCopy = (IPainter) ((Page) pages.get(0)).getAllPainter().get(0);
        LabelCell innerCopy = (LabelCell) boxCopy.getAllPainter().get(0);
        assertNotSame(inner, innerCopy);
        assertEquals("inner", innerCopy.getText());
        assertEquals(10f, innerCopy.getY(), 0.001f);
    }

    @Test
    void keepWholeCutMovesBackToThePainterItWouldSplit() {
        Page page = page(100, 250);
        page.addPainter(label("A", 0, 0, 50, 40));
        page.addPainter(label("B", 0, 90, 50, 40));

        // B spans 90 to 130, and the position is expected to move back to its top, 90; A ends at
        // 40 and is not split.
        assertEquals(90f, new DefaultDividePolicy().getKeepWholePosition(page, 0, 100, false), 0.001f);
    }

    @Test
    void keepWholeGivesUpOnAPainterStartingAtTheOrigin() {
        Page page = page(100, 250);
        page.addPainter(label("A", 0, 0, 50, 150));

        // A starts at 0 and is 150 tall, so moving back to its top would give 0; −1 is expected
        // instead.
        assertEquals(-1f, new DefaultDividePolicy().getKeepWholePosition(page, 0, 100, false), 0.001f);
    }
}
