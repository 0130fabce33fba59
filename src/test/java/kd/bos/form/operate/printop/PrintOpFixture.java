/*
 * Test helpers for the print operations. Stored rows are written straight into basedata tables
 * with merge by key, so rerunning a test with the same ids overwrites rows instead of duplicating
 * them. Views are opened in-process on the stored bill, single values are read back, and rows are
 * deleted again by id. A test stores a bill, and usually a template and a setting, then opens a
 * bill or list view, and calls cleanUp afterwards.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.print.PrintDataProgressFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/** The platform's part for the print operations: a stored sample bill, a template of the print module, a bill's page. */
final class PrintOpFixture {

    /**
     * The form id of the sample bill. It is also the template text's data source and the prefix of
     * the print-setting key.
     */
    static final String BILL = "demo_salesorder";

    private PrintOpFixture() {
    }

    /** A sample bill of bill type 1001 ("标准销售订单"). */
    static void bill(long id, String status) {
        bill(id, status, 1001L);
    }

    static void bill(long id, String status, long billType) {
        // The bill number is "SO-" plus the id; for id 160001 that gives "SO-160001", the number
        // quoted in the refusal message. The print count starts at 0.
        DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno, fbillstatus, fbilltypeid, fprintcount)"
                + " key (fid) values (?, ?, ?, ?, ?)", new Object[] {id, "SO-" + id, status, billType, 0});
    }

    /** A template of the print module for the sample bill, known to template management (type "B", enabled). */
    static void template(long infoId, String tplId, boolean isDefault) {
        // The metadata row is keyed by the template id string and holds the JSON built by data.
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, fdata) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] {tplId, tplId, BILL, "B", data(tplId)});
        // The template-management row is keyed by the numeric infoId and points to the template
        // id. Type "B" makes PrintTemplateDataService treat it as a new template, and isDefault is
        // stored as "1" or "0".
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid, fnumber, ftype, fenable,"
                + " fisdefault) key (fid) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {infoId, tplId, BILL, tplId, "B", "1", isDefault ? "1" : "0"});
    }

    /** The current user's print setting of the sample bill form (null clears it). */
    static void setting(String json) {
        // The request context gives the user id as a string, and the setting helpers take a long.
        long user = Long.parseLong(RequestContext.get().getUserId());
        if (json == null) {
            // The setting key is the form id plus "_printsetting", so it is per user and per form.
            UserConfigServiceHelper.clearSetting(user, BILL + "_printsetting");
        } else {
            UserConfigServiceHelper.setSetting(user, BILL + "_printsetting", json);
        }
    }

    /** The bill's form opened on the stored bill. */
    static BillView openBill(long id) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(BILL);
        param.setPkId(id);
        // The data model is built from the bill form's entity metadata before the stored bill is
        // loaded into the view.
        BillView view = new BillView(param, new FormDataModel(EntityMetadataCache.getDataEntityType(BILL)));
        view.loadData(BusinessDataServiceHelper.loadSingleFromCache(id, BILL));
        return view;
    }

    /** The bill form's list with the bills selected. */
    static ListView openList(long... bills) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(BILL);
        param.setBillFormId(BILL);
        ListView view = new ListView(param, new FormDataModel(EntityMetadataCache.getDataEntityType(BILL)));
        List<ListSelectedRow> rows = new ArrayList<>();
        for (long bill : bills) {
            rows.add(new ListSelectedRow(bill));
        }
        // The list control is looked up by the key billlistap.
        BillList list = view.getControl("billlistap");
        list.setSelectedRows(new ListSelectedRowCollection(rows));
        return view;
    }

    /** The progress form "bos_printing" a print operation asked for, opened by the platform with its plug-in. */
    static FormView openProgress(FormShowParameter param) {
        // The progress form gets a bare entity type of that name. Its plug-in is added before
        // createNewData, the step the tests rely on to carry out the printing.
        FormView progress = new FormView(param, new FormDataModel(new MainEntityType("bos_printing")));
        progress.addPlugin(new PrintDataProgressFormPlugin());
        progress.createNewData();
        return progress;
    }

    /** The first column of the first row of a query, as an int (-1 without rows). */
    static int intOf(String sql, Object... params) {
        // The first column of the first row is read, and -1 is returned when there is no row. A
        // null numeric value reads as 0 through getInt.
        Integer value = DB.query(DBRoute.basedata, sql, params, rs -> rs.next() ? rs.getInt(1) : -1);
        return value;
    }

    /**
     * Deletes the template-management row, the template metadata and, for each bill, its row and
     * its print-log rows.
     */
    static void cleanUp(long infoId, String tplId, long... bills) {
        DB.execute(DBRoute.basedata, "delete from t_bas_printtplinfo where fid = ?", new Object[] {infoId});
        DB.execute(DBRoute.basedata, "delete from t_svc_printmeta where fid = ?", new Object[] {tplId});
        for (long bill : bills) {
            DB.execute(DBRoute.basedata, "delete from t_demo_salesorder where fid = ?", new Object[] {bill});
            // The log stores the bill id as text, so the id is turned into a string.
            DB.execute(DBRoute.basedata, "delete from t_svc_printlog where fbizobjid = ?", new Object[] {String.valueOf(bill)});
        }
    }

    /**
     * Builds a one-page template of size 210 by 297 with one text box showing the bill's billno
     * field. The box is placed at 10,10 and is 60 by 8. The serialized metadata returned is what
     * template stores in fdata.
     */
    private static String data(String tplId) {
        Paper paper = new Paper();
        paper.setId("paper");
        paper.setType("Paper");
        paper.setKey(tplId);
        paper.setName(new LocaleValue<>("SO"));
        paper.setWidth(210);
        paper.setHeight(297);
        Text billno = new Text();
        billno.setId("t1");
        billno.setKey("t1");
        billno.setType("Text");
        billno.setParentId("paper");
        // The text box reads the field billno from the bill form's main data source.
        billno.setDataSource(BILL);
        billno.setBindField("billno");
        billno.setDsType("Main");
        billno.setTextFormat("Text");
        billno.setX(new LocaleValue<Number>(10));
        billno.setY(new LocaleValue<Number>(10));
        billno.setWidth(new LocaleValue<Number>(60));
        billno.setHeight(new LocaleValue<Number>(8));
        PrintMetadata metadata = new PrintMetadata();
        metadata.setId(tplId);
        metadata.setType("PrintMetadata");
        metadata.setKey(tplId);
        metadata.setName(new LocaleValue<>("SO"));
        metadata.setFormId(BILL);
        metadata.setVersion("2");
        metadata.setPaper(paper);
        // One page holding only the text box.
        metadata.setPages(Collections.singletonList(Collections.<Control>singletonList(billno)));
        return metadata.toString();
    }
}
