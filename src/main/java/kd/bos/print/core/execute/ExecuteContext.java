package kd.bos.print.core.execute;

import kd.bos.print.core.model.widget.PWPage;

/**
 * Execution state of one widget while it is laid out: the height still free for it to grow into,
 * the size of the container it sits in and the output page that owns it. Grids extend it with
 * their own cursor state.
 */
public class ExecuteContext {

    /**
     * All sizes are 0 until set.
     */
    private int maxHeightToAdjust;

    private int containerWidth;

    private int containerHeight;

    /**
     * The page the widget is output on. It is null until set.
     */
    private PWPage owner;

    public int getMaxHeightToAdjust() {
        return maxHeightToAdjust;
    }

    public void setMaxHeightToAdjust(int maxHeightToAdjust) {
        this.maxHeightToAdjust = maxHeightToAdjust;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    public PWPage getOwner() {
        return owner;
    }

    public void setOwner(PWPage owner) {
        this.owner = owner;
    }

    /**
     * Clears the state kept between two outputs of the widget; the base context keeps none.
     */
    public void resetState() {
    }
}
