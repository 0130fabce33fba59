package kd.bos.print.service.transform.grid;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.service.transform.ControlDto;

/**
 * Reads a CardGrid control: a layout grid printed once per row of its data source, with the
 * spacing between cards and whether each card starts a page.
 */
public class CardGridReader extends LayoutGridReader {

    @Override
    public IReportObject createObject() {
        return new CardGrid();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        // The layout grid reader fills columns, rows, cells and merge blocks; only the card
        // settings are added here.
        CardGrid grid = (CardGrid) super.parseObject(dto);
        // The control must be the CardGrid metadata class, or this cast throws ClassCastException.
        kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid control =
                (kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid) dto.getControl();
        grid.setDatasource(control.getDataSource());
        grid.setDataSourceText(control.getDataSourceText());
        grid.setSpacing(control.getSpacing());
        grid.setPagePrint(control.isPagePrint());
        return grid;
    }
}
