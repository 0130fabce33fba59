package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/**
 * A statistic of a field over the grid's rows. Types: 0 none, 1 sum, 2 average, 3 maximum,
 * 4 minimum, 5 count, 6 sum of the page, 18 sum of the group.
 */
public class CellValueStat extends CellValueField {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, meaning no statistic, until setStatType is called.
     */
    private int statType;

    public CellValueStat() {
    }

    public CellValueStat(String field) {
        super(field);
    }

    public int getStatType() {
        return statType;
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    @Override
    public int getCellType() {
        // Kind 3 replaces the parent's 2, so a statistic is not taken for a plain field.
        return 3;
    }
}
