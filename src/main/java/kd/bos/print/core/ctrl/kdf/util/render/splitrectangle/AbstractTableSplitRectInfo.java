package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

/**
 * A diagonal header over the cells (row, col) to (row2, col2). Split lines start at the corner
 * given by position (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) and end on the far
 * edges: one per column offset on the far horizontal edge (at xSplitOffs, measured from the corner)
 * and one per row offset on the far vertical edge (at ySplitOffs). The lines cut the header into
 * size() regions, counted from the far vertical edge side of the corner round to the other.
 */
public abstract class AbstractTableSplitRectInfo {

    protected int row;
    protected int col;
    protected int row2;
    protected int col2;
    /**
     * A null position is drawn as 0, the top-left corner.
     */
    protected Integer position;
    protected int[] rowOffs;
    protected int[] colOffs;
    /**
     * Empty by default, so a header with no offsets draws as a single region without lines.
     */
    protected double[] xSplitOffs = new double[0];
    protected double[] ySplitOffs = new double[0];
    /**
     * One entry per region in draw order; size() and getTriangleInfo read it directly.
     */
    protected TriangleInfo[] triangles;

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRow2() {
        return row2;
    }

    public int getCol2() {
        return col2;
    }

    public Integer getPosition() {
        return position;
    }

    public int[] getRowOffs() {
        return rowOffs;
    }

    public int[] getColOffs() {
        return colOffs;
    }

    public double[] getXSplitOffs() {
        return xSplitOffs;
    }

    public double[] getYSplitOffs() {
        return ySplitOffs;
    }

    /** Number of regions: one more than the number of split lines. */
    public int size() {
        return triangles.length;
    }

    public TriangleInfo getTriangleInfo(int index) {
        return triangles[index];
    }
}
