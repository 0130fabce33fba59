package kd.bos.print.core.model.designer.common;

/**
 * Marks the designer objects placed on a page (texts, pictures, barcodes, grids, pages ...),
 * which the importer turns into print widgets.
 */
public interface IReportObject {
}
