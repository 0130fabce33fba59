/* Stand-in for the platform's kd.bos.export.IExportExcelOperate: marks a view that exports to Excel. */
package kd.bos.export;

public interface IExportExcelOperate {
}
