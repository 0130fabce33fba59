package kd.bos.print.core.model.designer.grid;

import java.io.Serializable;

/**
 * Block of merged grid cells; the bounds are row and column indexes, inclusive.
 */
public class MergeBlock implements Serializable {

    private int top;

    private int left;

    private int bottom;

    private int right;

    /**
     * Stored as given; top <= bottom and left <= right are not checked.
     */
    public MergeBlock(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    /**
     * Whether the block spans more than one row.
     */
    public boolean isVerticalMerge() {
        // For example, top 2 and bottom 2 gives false, since the block spans one row.
        return bottom > top;
    }
}
