/*
 * Print plugin that fills custom print data sources with rows when the print engine fires
 * loadCustomData. For the data source cash_prtds it reads the report list shown on the page whose
 * id the data source carries, and maps a few fields of each row into a DataRowSet. For
 * reportlistap it converts report rows generically through PrintDataHelper, using the data
 * source's query fields. For ds it adds four fixed rows of text and image fields. The remaining
 * hooks call the base class or are left empty.
 */
package kd.bos.print.service.sample;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintSeniorPlugin;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.bos.print.service.dataprovider.PrintDataHelper;

public class PrintDsSamplePlugin extends AbstractPrintSeniorPlugin {
	@Override
	public void beforeLoadData(BeforeLoadDataEvent evt) {
		super.beforeLoadData(evt);
		PrtDataSource dataSource = evt.getDataSource();
		dataSource.getQueryField();
	}
	
	@Override
	public void beforeInitDataVisitor(DataVisitorEvent event) {
		super.beforeInitDataVisitor(event);
		getExtParam();
	}

	public void loadCustomData(CustomDataLoadEvent evt) {
		CustomDataSource dataSource = evt.getDataSource();
		// Extra parameters of the current print run, read here so the cash_prtds branch can put
		// begindate, enddate and category onto its first row.
		Map<String, Object> extParam = ExecuteContext.get().getExtParam();
		// Each branch compares the data source name with equals, so one call fills at most one of
		// the three data sources; every branch appends to the event's row list rather than
		// replacing it.
		if ("cash_prtds".equals(dataSource.getDsName())) {
			dataSource.getQueryField();
			List<DataRowSet> customDataRows = evt.getCustomDataRows();
			// The page id stored on the data source finds the report view in the current session;
			// if the view is null or not a ReportView, instanceof is false and no rows are added.
			IFormView rptFormView = SessionManager.getCurrent().getView(dataSource.getPageId());
			if (rptFormView instanceof ReportView) {
				ReportListModel listModel = (ReportListModel) ((ReportView) rptFormView).getReportList().getReportModel();
				// Reads from row 0 up to the model's current row count, so the whole report list
				// is printed.
				DynamicObjectCollection rows = listModel.getRowData(0, listModel.getRowCount());
				PrintDataHelper dataHelper = new PrintDataHelper();
				DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
				// The cast needs the row type to be a MainEntityType; any other type throws
				// ClassCastException.
				dataHelper.init((MainEntityType) dynamicObjectType);
				for (DynamicObject obj : rows) {
					DataRowSet dataRowSet = new DataRowSet();
					// As with "accountcash", a missing org becomes a NullField.
					DynamicObject org = obj.getDynamicObject("orgid");
					if (org == null) {
						dataRowSet.put("orgid", new NullField());
					} else {
						// Only the referenced org's name is printed, not the object itself.
						dataRowSet.put("orgid", new TextField(org.getString("name")));
					}
					DynamicObject accountcash = obj.getDynamicObject("accountcash");
					if (accountcash == null) {
						dataRowSet.put("accountcash", new NullField());

					} else {
						dataRowSet.put("accountcash", new TextField(accountcash.getString("name")));
					}
					dataRowSet.put("accountbank", new TextField("2022032032023"));
					dataRowSet.put("acctpurpose", new TextField("借贷"));

					// capitaltype is read as a plain string from the row, unlike orgid and
					// accountcash, which are referenced objects whose name is taken.
					dataRowSet.put("capitaltype", new TextField(obj.getString("capitaltype")));
					customDataRows.add(dataRowSet);
				}
				// Report-wide values from the extra parameters go only onto the first row, so
				// templates read them from there; with no rows they are not written at all.
				if (!customDataRows.isEmpty()) {
					DataRowSet firstRow = customDataRows.get(0);
					// @begindate 起始日期；@enddate 到日期；@category 类别
					firstRow.put("begindate", new TextField((String) extParam.get("begindate")));
					firstRow.put("enddate", new TextField((String) extParam.get("enddate")));
					firstRow.put("category", new TextField((String) extParam.get("category")));
				}
			}
		}
		if ("ds".equals(evt.getDataSource().getDsName())) {
			List<DataRowSet> ctdr = evt.getCustomDataRows();
			// Image URLs are formed by appending relative icon paths to the client's full context
			// path, so they resolve against the address the client uses.
			String clientFullContextPath = RequestContext.get().getClientFullContextPath();
			// Four fixed rows follow, each with text columns test1 and test2 and an image column
			// test3.
			DataRowSet drs1 = new DataRowSet();
			drs1.put("test1", new TextField("1"));
			drs1.put("test2", new TextField("12"));
			drs1.put("test3", new ImageField(clientFullContextPath + "icons/pc/application/AI_znss_48_48.png?v=1.0"));
			ctdr.add(drs1);
			DataRowSet drs2 = new DataRowSet();
			drs2.put("test1", new TextField("12"));
			drs2.put("test2", new TextField("123"));
			drs2.put("test3", new ImageField(clientFullContextPath + "images/pc/emotion/mbis_cardmaderule_100_100.png?v=1.0"));
			ctdr.add(drs2);
			DataRowSet drs3 = new DataRowSet();
			drs3.put("test1", new TextField("1"));
			drs3.put("test2", new TextField("1234"));
			drs3.put("test3", new ImageField(clientFullContextPath + "icons/pc/application/qingfenxi_48_48.png?v=1.0"));
			ctdr.add(drs3);
			DataRowSet drs4 = new DataRowSet();
			drs4.put("test1", new TextField("12"));
			drs4.put("test2", new TextField("1235"));
			drs4.put("test3", new ImageField(clientFullContextPath + "icons/pc/entrance/zz_qimotiaohui_48_48.png?v=1.0"));
			ctdr.add(drs4);
		}		
		if ("reportlistap".equals(dataSource.getDsName())) {
			// The query fields decide which columns PrintDataHelper copies from each row into the
			// DataRowSet.
			List<String> queryField = dataSource.getQueryField();
			List<DataRowSet> customDataRows = evt.getCustomDataRows();
			IFormView rptFormView = SessionManager.getCurrent().getView(dataSource.getPageId());
			if (rptFormView instanceof ReportView) {
				ReportListModel listModel = (ReportListModel) ((ReportView) rptFormView).getReportList().getReportModel();
				// Unlike cash_prtds, this asks for rows starting at 0 with 10 as the limit instead
				// of the full row count.
				DynamicObjectCollection rows = listModel.getRowData(0, 10);
				PrintDataHelper dataHelper = new PrintDataHelper();
				DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
				dataHelper.init((MainEntityType) dynamicObjectType);
				for (DynamicObject obj : rows) {
					// Generic conversion through the initialized helper, in place of the
					// hand-built mapping used for cash_prtds.
					DataRowSet dataRowSet = dataHelper.toDataRowSet(obj, queryField);
					customDataRows.add(dataRowSet);
				}
			}
		}
	}

	/**
	 * Left empty, so widget output is not altered before or after it happens.
	 */
	public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
	}

	public void afterOutputWidget(AfterOutputWidgetEvent evt) {
	}

}
