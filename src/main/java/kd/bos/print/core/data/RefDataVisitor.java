package kd.bos.print.core.data;

import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.field.Field;

/**
 * Visitor of a referenced form: its rows are those joined to the main visitor's current row.
 */
public class RefDataVisitor extends FormDataVisitor {

    /**
     * Set through hookRelayMainVisitor; until then notifyRefDsUpdateParam does nothing.
     */
    private R1PDataVisitor mainVisitor;

    public RefDataVisitor(PrtDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void hookRelayMainVisitor(R1PDataVisitor mainVisitor) {
        this.mainVisitor = mainVisitor;
    }

    /**
     * Sets the join filter from the main row's value, e.g. main field "supplier.id" = 7 gives the
     * filter refField = 7; call before the rows are read again for a new main row.
     */
    public void notifyRefDsUpdateParam() {
        RefDataSource refDataSource = (RefDataSource) getDataSource();
        RefParam refParam = refDataSource.getRefParam();
        if (mainVisitor == null || refParam == null) {
            return;
        }
        // Read from the main visitor's current row, so the filter follows whichever record that
        // visitor is on.
        Field mainField = mainVisitor.getField(refParam.getMainField());
        String compareType = refParam.getCompareType();
        if (compareType == null || compareType.trim().isEmpty()) {
            compareType = "=";
        }
        // Replaces the previous filter; rows loaded earlier stay until the visitor reads again.
        refDataSource.setQFilter(new QFilter(refParam.getRefField(), compareType, mainField.getValue()));
    }
}
