package kd.bos.print.core.data.datasource;

import kd.bos.print.core.data.DataRowSet;

/**
 * Data source whose rows a print plug-in supplies; it is told the bill being printed (form, page,
 * primary key and main row) so the plug-in can load matching rows.
 */
public class CustomDataSource extends PrtDataSource {

    private String formId;

    private String pageId;

    private Object pkId;

    /**
     * The bill's main row, for plug-ins that select their rows by its field values.
     */
    private DataRowSet mainDataRow;

    /**
     * The type is always CUSTOM, whatever name is given.
     */
    public CustomDataSource(String dsName) {
        super(dsName, DsType.CUSTOM);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public DataRowSet getMainDataRow() {
        return mainDataRow;
    }

    public void setMainDataRow(DataRowSet mainDataRow) {
        this.mainDataRow = mainDataRow;
    }
}
