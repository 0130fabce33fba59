package kd.bos.print.core.model.widget.grid.cardgrid;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;

/**
 * A layout grid repeated as a card for each row of its data source, with a spacing between the
 * cards; with page print on, each card starts a new page.
 */
public class PWCardGrid extends PWLayoutGrid {

    private static final long serialVersionUID = 1L;

    private String datasource;

    private boolean pagePrint;

    /**
     * Defaults to 0, so cards touch unless a spacing is set. A null value is accepted and copied
     * as it is.
     */
    private Integer spacing = 0;

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public boolean isPagePrint() {
        return pagePrint;
    }

    public void setPagePrint(boolean pagePrint) {
        this.pagePrint = pagePrint;
    }

    public Integer getSpacing() {
        return spacing;
    }

    public void setSpacing(Integer spacing) {
        this.spacing = spacing;
    }

    @Override
    public IPrintWidget copy() {
        PWCardGrid output = (PWCardGrid) super.copy();
        // The card settings are copied on top of what the layout grid copy carries.
        output.setDatasource(datasource);
        output.setPagePrint(pagePrint);
        output.setSpacing(spacing);
        return output;
    }
}
