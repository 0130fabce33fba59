package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;

/**
 * Relative context shared by all design pages of a spliced template: each design page goes on
 * below the content of the last page printed by the one before, and starts a new page only when
 * nothing more fits there.
 */
public class MulPageRelativeContext extends RelativeContext {

    public MulPageRelativeContext(PWPage page, int startPage, int designPageIndex) {
        // The base context gets a copy with no children, so this page's widgets are not carried as
        // its content.
        super(emptyCopy(page), startPage, designPageIndex);
    }

    private static PWPage emptyCopy(PWPage page) {
        PWPage emptyPage = (PWPage) page.copy();
        emptyPage.setChildren(new ArrayList<>());
        return emptyPage;
    }

    /**
     * Moves on to the next design page. Its flowing widgets are shifted down so the first of them
     * starts under the content of page lastPage; if not even its first slice fits there, the
     * design page starts on the following page instead.
     */
    public void update(PWPage page, int lastPage, int designPageIndex) {
        this.emptyPage = emptyCopy(page);
        this.designPageIndex = designPageIndex;
        this.widgetPool = null;
        // A negative lastPage counts as page 0.
        this.startPage = Math.max(lastPage, 0);
        PWPage last = pagePools.get(this.startPage);
        // If no page has been printed at that index, the widgets keep their design positions.
        if (last == null) {
            return;
        }
        List<AbstractPrintWidget> flowing = new ArrayList<>(10);
        int top = Integer.MAX_VALUE;
        for (AbstractPrintWidget widget : (List<AbstractPrintWidget>) page.getChildren()) {
            // Footers and widgets bound to particular pages keep their design positions.
            if (widget instanceof PWFooter || widget.getPrintAtPage() != PrintAtPage.Nature) {
                continue;
            }
            flowing.add(widget);
            top = Math.min(top, widget.getRectangle().y);
        }
        if (flowing.isEmpty()) {
            return;
        }
        int footer = RelativeContextUtils.getPageHeaderOrFooterHeight(last, false);
        // The content bottom is never above the header, so shifted widgets never start inside it.
        double lastBottom = Math.max(RelativeContextUtils.lastDesignPageMaxY(last), RelativeContextUtils.getPageHeaderOrFooterHeight(last, true));
        double remain = last.getRectangle().getHeight() - footer - lastBottom;
        if (remain < getTextQuarkHeight()) {
            this.startPage++;
            return;
        }
        // For example, content ending at 300 with the first flowing widget at y 50 moves every
        // flowing widget down by 250, which keeps their gaps.
        int shift = (int) lastBottom - top;
        for (AbstractPrintWidget widget : flowing) {
            Rectangle rect = widget.getRectangle();
            rect.setLocation(rect.x, rect.y + shift);
        }
    }

    /**
     * The header, footer and other fixed widgets of the previous design page neither guide the
     * placement of later widgets nor go onto more pages.
     */
    public void updateFixedControlPosition(Set<String> widgetIds) {
        Iterator<RelativePosition> it = positions.iterator();
        while (it.hasNext()) {
            if (widgetIds.contains(it.next().getId())) {
                it.remove();
            }
        }
        // Removals shift the list indexes, so the id-to-index map is rebuilt from scratch.
        positionMap.clear();
        for (int i = 0; i < positions.size(); i++) {
            positionMap.put(positions.get(i).getId(), i);
        }
        for (List<AbstractPrintWidget> widgets : getWidgetPool().values()) {
            widgets.removeIf(widget -> widgetIds.contains(widget.getId()));
        }
    }
}
