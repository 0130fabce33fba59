/*
 * Stores the given row, column, position and offset arrays of a diagonal header, builds one empty
 * region per split area, and takes the pixel split offsets later through its two setters.
 */
package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

/**
 * Diagonal header of a table: one split line per row offset and per column offset.
 */
public class TableSplitRectInfo extends AbstractTableSplitRectInfo {

    public TableSplitRectInfo(int row, int col, int row2, int col2, Integer position, int[] rowOffs,
            int[] colOffs) {
        this.row = row;
        this.col = col;
        this.row2 = row2;
        this.col2 = col2;
        this.position = position;
        this.rowOffs = rowOffs;
        this.colOffs = colOffs;
        // There is one region more than split lines: 2 row offsets and 1 column offset give 4
        // regions, each a fresh TriangleInfo.
        this.triangles = new TriangleInfo[rowOffs.length + colOffs.length + 1];
        for (int i = 0; i < triangles.length; i++) {
            triangles[i] = new TriangleInfo();
        }
    }

    public void setXSplitOffs(double[] xSplitOffs) {
        this.xSplitOffs = xSplitOffs;
    }

    public void setYSplitOffs(double[] ySplitOffs) {
        this.ySplitOffs = ySplitOffs;
    }
}
