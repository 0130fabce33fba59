package kd.bos.print.core.data;

import kd.bos.print.core.data.datasource.PrtDataSource;

/**
 * Visitor over the rows of a form data source that steps through them one row (one printed
 * record) at a time.
 */
public class FormDataVisitor extends R1PDataVisitor {

    public FormDataVisitor(PrtDataSource dataSource) {
        super(dataSource);
    }

    /**
     * Loads the rows and moves to the first one.
     */
    protected void init() {
        // Always reloads the rows, unlike getRows, which keeps rows already loaded.
        cacheRows = loadRows();
        cursor = 0;
    }

    public boolean hasNext() {
        // Counting through getRowsCount loads the rows if init has not run yet.
        return cursor < getRowsCount();
    }

    public void next() {
        cursor++;
    }
}
