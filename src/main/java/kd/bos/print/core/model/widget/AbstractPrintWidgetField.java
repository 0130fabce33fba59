/*
 * Holds the data source name and bound field of a widget, and copies both onto the object returned
 * by the superclass copy().
 */
package kd.bos.print.core.model.widget;

/**
 * A widget bound to a field of a data source.
 */
public abstract class AbstractPrintWidgetField extends AbstractPrintWidget {

    private static final long serialVersionUID = 1L;

    private String datasource;

    private String bindField;

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPrintWidgetField output = (AbstractPrintWidgetField) super.copy();
        // A null data source or bind field reaches the copy as null.
        output.setDatasource(getDatasource());
        output.setBindField(getBindField());
        return output;
    }
}
