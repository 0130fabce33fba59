package kd.bos.print.core.plugin;

import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.plugin.event.LineWrapEvent;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.bos.print.core.plugin.event.bo.PluginDataVisitorBo;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of the print plug-ins a template lists. The engine creates one instance per print and
 * calls the hooks below; each does nothing unless overridden.
 */
@SdkPublic
public abstract class AbstractPrintSeniorPlugin {

	/**
	 * Null until PrintPluginProxy hands over the visitors, so getDataVisitor has to cope with a
	 * missing map.
	 */
	private Map<String, R1PDataVisitor> dataVisitors;

	/**
	 * The extra parameters the print was started with.
	 */
	public Map<String, Object> getExtParam() {
		// Read from ExecuteContext on each call, not stored in the plug-in.
		return ExecuteContext.get().getExtParam();
	}

	/**
	 * The data of a data source of the print, once the data visitors are set up; null before or
	 * for an unknown data source.
	 */
	public PluginDataVisitorBo getDataVisitor(String dataSource) {
		if (dataVisitors == null || dataVisitors.get(dataSource) == null) {
			return null;
		}
		// A new wrapper is built on each call, so two calls for the same data source give
		// different objects over the same visitor.
		return new PluginDataVisitorBo(dataVisitors.get(dataSource));
	}

	/**
	 * Package-private, so only code in this package, such as PrintPluginProxy, can set it. A later
	 * call replaces the whole map.
	 */
	void setDataVisitors(Map<String, R1PDataVisitor> dataVisitors) {
		this.dataVisitors = dataVisitors;
	}

	public void beforeLoadData(BeforeLoadDataEvent evt) {
	}

	public void loadCustomData(CustomDataLoadEvent evt) {
	}

	public void beforeInitDataVisitor(DataVisitorEvent evt) {
	}

	public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
	}

	public void afterOutputWidget(AfterOutputWidgetEvent evt) {
	}

	public void beforeOutputRow(BeforeOutputRowEvent evt) {
	}

	public void afterOutputRow(AfterOutputRowEvent evt) {
	}

	public void beforeLineWrap(LineWrapEvent evt) {
	}

	public void beforeExport(BeforeExportEvent evt) {
	}

	public void beforeExpFile(ExpFileEvent evt) {
	}

	public void endOutput(EndExportEvent evt) {
	}

	public void parseRichImg(ParseRichImgEvent evt) {
	}
}
