package kd.bos.print.core.data.datasource;

import kd.bos.entity.filter.FilterCondition;

/**
 * Data source of a form referenced by the main form; its rows are those joined to the current main
 * row (see {@link RefParam}), optionally narrowed by a stored filter condition.
 */
public class RefDataSource extends FormDataSource {

    /**
     * The join to the main form's current row. The constructor leaves it null, so it must be set
     * before the join is used.
     */
    private RefParam refParam;

    /**
     * An optional extra filter on the joined rows. It stays null unless set.
     */
    private FilterCondition filterCondition;

    public RefDataSource(String dsName, String formId) {
        // This type's kind is always DsType.REF, whatever the caller wants.
        super(dsName, DsType.REF, formId);
    }

    public RefParam getRefParam() {
        return refParam;
    }

    public void setRefParam(RefParam refParam) {
        this.refParam = refParam;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
