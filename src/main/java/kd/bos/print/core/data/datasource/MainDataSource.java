package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill (or report) data source the template prints; one printed record per main row. It
 * carries the primary keys of the batch being read, in print order, and its reference sources.
 */
public class MainDataSource extends FormDataSource {

    private String pageId;

    /**
     * Null until set; the list is stored as given, not copied.
     */
    private List<Object> sortPKIds;

    private List<RefDataSource> refDataSources = new ArrayList<>();

    public MainDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType, formId);
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Primary keys of the current batch in the order the rows must be returned.
     */
    public List<Object> getSortPKIds() {
        return sortPKIds;
    }

    public void setSortPKIds(List<Object> sortPKIds) {
        this.sortPKIds = sortPKIds;
    }

    public void addRefDs(RefDataSource refDataSource) {
        // Added without a duplicate check, unlike addChildDs.
        refDataSources.add(refDataSource);
    }

    public List<RefDataSource> getAllRefDataSource() {
        return refDataSources;
    }
}
