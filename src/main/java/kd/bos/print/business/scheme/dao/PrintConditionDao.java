/*
 * Stores one print condition per bill in t_bas_printcondition on the basedata route, and turns
 * print template ids into template records. The lookups by bill id and by bill number each return
 * the first matching row as a map with keys id, billId, billNumber and condition, or an empty
 * immutable map. Saving looks for a row with the same bill number, then either updates its
 * condition through updatePrintConditionByBillNumber or inserts a new row. Template lookup reads
 * each id's type from t_bas_printtplinfo, splits the ids by type, queries each group against a
 * different form and joins the results.
 */
package kd.bos.print.business.scheme.dao;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrintConditionDao {

	/**
	 * 根据单据id查询
	 * 
	 * @param billId
	 * @return
	 */
	public static Map<String, Object> getPrintConditionByBillId(String billId) {

		StringBuilder sql = new StringBuilder();
		sql.append("select fid,fbillid,fbillnumber,fcondition from t_bas_printcondition where fbillid =?");

		List<SqlParameter> ls = new ArrayList<SqlParameter>(10);

		ls.add(new SqlParameter("fbillid", Types.VARCHAR, billId));

		DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, sql.toString(), ls.toArray(new SqlParameter[0]));

		// A null dataset and an empty dataset both give Collections.emptyMap, which is immutable,
		// so callers must not put entries into the returned map.
		if (dataSet == null || dataSet.isEmpty()) {
			if (dataSet != null) {
				dataSet.close();
			}
			return Collections.<String, Object>emptyMap();
		}
		Map<String, Object> result = new HashMap<String, Object>(16);

		// Only one row is read, and the query has no ORDER BY, so if several rows share a bill id,
		// which one is returned is not fixed.
		Row row = dataSet.next();
		result.put("id", row.getLong("fid"));
		result.put("billId", row.getString("fbillid"));
		result.put("billNumber", row.getString("fbillnumber"));
		result.put("condition", row.getString("fcondition"));
		dataSet.close();

		return result;
	}

	/**
	 * 根据单据编码查询
	 * 
	 * @param billNumber
	 * @return
	 */
	public static Map<String, Object> getPrintConditionByBillNumber(String billNumber) {

		String selectSql = "select fid,fbillid,fbillnumber,fcondition from t_bas_printcondition where fbillnumber =?";

		List<SqlParameter> ls = new ArrayList<SqlParameter>(10);

		ls.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));

		DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, selectSql, ls.toArray(new SqlParameter[0]));

		// As in the bill id lookup, no match gives an immutable empty map, and only the first row
		// is read.
		if (dataSet == null || dataSet.isEmpty()) {
			if (dataSet != null) {
				dataSet.close();
			}
			return Collections.<String, Object>emptyMap();
		}
		Map<String, Object> result = new HashMap<String, Object>(16);

		Row row = dataSet.next();
		result.put("id", row.getLong("fid"));
		result.put("billId", row.getString("fbillid"));
		result.put("billNumber", row.getString("fbillnumber"));
		result.put("condition", row.getString("fcondition"));
		dataSet.close();

		return result;
	}

	/**
	 * 新增保存打印条件
	 * 
	 * @param billId
	 * @param billNumber
	 * @param condition
	 */
	public static void savePrintCondition(String billId, String billNumber, String condition) {

		// If any of the three arguments is blank, the method returns without writing anything and
		// without signalling an error.
		if(StringUtils.isBlank(billId) || StringUtils.isBlank(billNumber) || StringUtils.isBlank(condition)) {
			return;
		}

		// The existence check uses only the bill number, so a row with the same number but a
		// different bill id is updated and keeps its old fbillid.
		String selectSql = "select fid from t_bas_printcondition where fbillnumber =?";

		List<SqlParameter> ls = new ArrayList<SqlParameter>(10);

		ls.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));

		DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, selectSql, ls.toArray(new SqlParameter[0]));
		// 根据单据编码更新条件
		if (dataSet != null && !dataSet.isEmpty()) {
			dataSet.close();
			updatePrintConditionByBillNumber(billNumber, condition);
		} else {
			if (dataSet != null) {
				dataSet.close();
			}
			String insertSql = "insert into t_bas_printcondition (fid,fbillid, fbillnumber, fcondition) values(?, ?, ?, ?)";

			// The new row gets a globally generated long id; fmodifydate and fmodifierid are not
			// set on insert, only by the update methods.
			long pKey = DB.genGlobalLongId();

			Object param[] = new Object[] { pKey, billId, billNumber, condition };

			DB.execute(DBRoute.basedata, insertSql, param);
		}

	}

	/**
	 * 根据单据id更新打印条件
	 * 
	 * @param billId
	 * @param condition
	 */
	public static void updatePrintConditionByBillId(String billId, String condition) {

		String updateSql = "update t_bas_printcondition set fcondition =?,fmodifydate=?,fmodifierid=? where fbillid=? ";

		List<SqlParameter> ls = new ArrayList<SqlParameter>(10);

		// The condition text is bound with type BLOB, and the lookup methods read it back with
		// getString.
		ls.add(new SqlParameter("fcondition", Types.BLOB, condition));
		ls.add(new SqlParameter("fmodifydate", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis())));
		// The modifier is the current user from RequestContext, so this method needs a request
		// context on the calling thread.
		ls.add(new SqlParameter("fmodifierid", Types.BIGINT, RequestContext.get().getCurrUserId()));
		ls.add(new SqlParameter("fbillid", Types.VARCHAR, billId));

		// If no row has this bill id, nothing changes and no row is created; only
		// savePrintCondition inserts.
		DB.update(DBRoute.basedata, updateSql, ls.toArray(new SqlParameter[ls.size()]));
	}

	/**
	 * 根据单据编码更新打印条件
	 * 
	 * @param billNumber
	 * @param condition
	 */
	public static void updatePrintConditionByBillNumber(String billNumber, String condition) {

		String updateSql = "update t_bas_printcondition set fcondition =?,fmodifydate=?,fmodifierid=? where fbillnumber=? ";

		List<SqlParameter> ls = new ArrayList<SqlParameter>(10);

		ls.add(new SqlParameter("fcondition", Types.BLOB, condition));
		ls.add(new SqlParameter("fmodifydate", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis())));
		ls.add(new SqlParameter("fmodifierid", Types.BIGINT, RequestContext.get().getCurrUserId()));
		ls.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));

		// This is the update that savePrintCondition calls when a row with the bill number already
		// exists.
		DB.update(DBRoute.basedata, updateSql, ls.toArray(new SqlParameter[ls.size()]));
	}

	/**
	 * 获取模板id之间的映射关系，以前模板id，和新模板id的映射关系
	 * 
	 * @param ids
	 * @return
	 */
	public static List<Map<String, Object>> getNewPrintTemplateById(List<String> ids) {
		// Templates of type "B" are looked up in form bos_manageprinttpl.
		String formNumber = "bos_manageprinttpl";

		return getPrintTemplateInfo(ids, formNumber);
	}

	/**
	 * Matches ids against printtplid.id of the given form; in each result map, id is the managing
	 * record's own id and metaId is the template id.
	 */
	private static List<Map<String, Object>> getPrintTemplateInfo(List<String> ids, String formNumber) {
		QFilter idFilter = new QFilter("printtplid.id", QCP.in, ids);
		String selectFields = "id,isdefault,printtplid.number,printtplid.name,printtplid.id,type,enable";
		DynamicObjectCollection data = QueryServiceHelper.query(formNumber, selectFields, new QFilter[] { idFilter });
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(data.size());
		for (DynamicObject obj : data) {
			Map<String, Object> temp = new HashMap<String, Object>(16);
			temp.put("id", obj.getLong("id"));
			temp.put("number", obj.getString("printtplid.number"));
			temp.put("name", obj.getString("printtplid.name"));
			temp.put("metaId", obj.getString("printtplid.id"));
			temp.put("isDefault", obj.get("isdefault"));
			temp.put("enable", obj.get("enable"));
			result.add(temp);
		}
		return result;
	}

	/**
	 * 获取模板id之间的映射关系，以前模板id，和新模板id的映射关系
	 * 
	 * @param ids
	 * @return
	 */
	public static List<Map<String, Object>> getPrintTemplateById(List<String> ids) {

		// Null or empty input returns an immutable empty list without querying.
		if (CollectionUtils.isEmpty(ids)) {
			return Collections.<Map<String, Object>>emptyList();
		}

		SqlBuilder sql = new SqlBuilder();

		sql.append(" select fprinttplid,ftype from t_bas_printtplinfo ");
		sql.append("  where ");
		sql.appendIn("fprinttplid", new ArrayList<>(ids));

		// Ids that have no row in t_bas_printtplinfo produce nothing and are dropped from the
		// result.
		DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, sql);

		if (dataSet == null || dataSet.isEmpty()) {
			if (dataSet != null) {
				dataSet.close();
			}
			return Collections.<Map<String, Object>>emptyList();
		}

		List<String> newTplIds = new ArrayList<String>(10);
		List<String> oldTplIds = new ArrayList<String>(10);

		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			String type = row.getString("ftype");
			String tplId = row.getString("fprinttplid");
			// Only the exact value "B" goes to the new list; any other type, including null,
			// counts as old. For example, ids a with type B and b with type A send a to
			// bos_manageprinttpl and b to bas_manageprinttpl.
			if ("B".equals(type)) {
				newTplIds.add(tplId);
			} else {
				oldTplIds.add(tplId);
			}
		}
		dataSet.close();

		// Results for new templates come before those for old ones; this list is mutable, unlike
		// the early empty returns.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(10);

		if (!CollectionUtils.isEmpty(newTplIds)) {

			List<Map<String, Object>> newTplInfos = getNewPrintTemplateById(newTplIds);
			if (!CollectionUtils.isEmpty(newTplInfos)) {
				result.addAll(newTplInfos);
			}

		}

		if (!CollectionUtils.isEmpty(oldTplIds)) {

			// Old-style templates are read through the same field mapping but from form
			// bas_manageprinttpl.
			List<Map<String, Object>> oldTplInfos = getPrintTemplateInfo(oldTplIds, "bas_manageprinttpl");
			if (!CollectionUtils.isEmpty(oldTplInfos)) {
				result.addAll(oldTplInfos);
			}

		}

		return result;
	}
}
