/*
 * Stores, loads and validates print template designs. Each design lives in a metadata table, a
 * locale-name table and a management table (t_bas_printtplinfo plus its _l name table). Saves,
 * updates and imports write the metadata row through the base class and then the matching
 * management row, inside a TX.required() block. Import behaviour depends on a per-user setting:
 * either update by template id, or save a copy keyed by number. Data-source loading combines the
 * main entity source, referenced entities, custom sources and extension facades into one list for
 * the designer.
 */
package kd.bos.print.business.metedata.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.designer.datasource.PrtDataSourceUtil;
import kd.bos.print.business.designer.plugin.NumberCheckUtils;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.orgctrl.OrgCtrlUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

/**
 * Specialises the generic template service for DesignMetadata, adding the management-table
 * bookkeeping that each metadata write needs.
 */
public class PrintTplService extends AbstractTplService<DesignMetadata> {

	private static final String MANAGE_TPL_TABLENAME = "t_bas_printtplinfo";

	private static final String MANAGE_TPL_TABLENAME_L = "t_bas_printtplinfo_l";

	private static final String MANAGE_TPL = "bos_manageprinttpl";

	/**
	 * Entity types are built on the first getter call and held in these statics for every later
	 * call and every instance.
	 */
	private static IDataEntityType tplType = null;

	private static IDataEntityType tplTypeL = null;

	private static final String PROJECT_NAME = "bos-print-business";

	@Override
	public IDataEntityType getDataEntityType() {
		if (tplType == null) {
			tplType = OrmUtils.getDataEntityType(DesignMetadata.class);
		}
		return tplType;
	}

	@Override
	public IDataEntityType getDataEntityLType() {
		if (tplTypeL == null)
			tplTypeL = OrmUtils.getDataEntityType(DesignMetadataL.class);
		return tplTypeL;
	}

	/**
	 * Builds the designer's field list in four steps. Failures on referenced sources are collected
	 * into opResult rather than thrown, so one missing reference does not stop the rest from
	 * loading.
	 */
	@Override
	public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult) {
		// 1. 加载主数据源
		DataSourceInfo dsInfo = loadMainDs(entityId);
		List dataSource = dsInfo.getDataSource();
		// Records whether the main source carries workflow fields, taken from the main source
		// only.
		opResult.setContainWf(dsInfo.isContainWf());
		// 2. 加载引入的其他单据数据源
		if (refDsList != null && !refDsList.isEmpty()) {
			// Each reference map must carry "entityId"; when that entity fails with error code
			// "3", its "alias" map is also read.
			for (Map ds : refDsList) {
				String refEntityId = (String) ds.get("entityId");
				try {
					List dsDataSource = loadRefDs(refEntityId);
					dataSource.addAll(dsDataSource);
				} catch (KDBizException e) {
					opResult.setSuccess(false);
					// Code "3" gets a localized "data source does not exist" message naming the
					// source by its alias in the current request language; any other code passes
					// the exception message through.
					if ("3".equals(e.getErrorCode().getCode())) {
						Map alias = (Map) ds.get("alias");
						String dsName = (String) alias.get(RequestContext.get().getLang().toString());
						String msg = ResManager.loadKDString("引入数据源“%s”不存在。",
								"PrintTplService_0", PROJECT_NAME, new Object[0]);
						opResult.addErrMsg(String.format(msg, new Object[] { dsName }));
					} else {
						opResult.addErrMsg(e.getMessage());
					}

				}
			}
		}

		// 3. 加载自定义数据源
		if (customDsList != null && !customDsList.isEmpty()) {
			List dsDataSource = PrintDataSourceUtil.buildCustomDataSource(customDsList);
			dataSource.addAll(dsDataSource);

		}

		// 4. 加载扩展数据源
		List<IPrtDataSourceFacade> prtDataSourceServices = PrtFacadeFactory.getAllPrtDataSourceFacades();
		if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
			for (IPrtDataSourceFacade prtDataSourceService : prtDataSourceServices) {
				List list = prtDataSourceService.buildCustomDs(entityId, dataSource);
				// The first facade that returns a non-null list wins: its list is returned in
				// place of the merged list, and later facades are not consulted.
				if (list != null) {
					return list;
				}
			}
		}

		return dataSource;
	}

	/**
	 * Returns a map with string flags "success" ("true"/"false") and "message". Checks run in
	 * order: record exists, template is not a preset, org check passes. The first failure returns
	 * immediately.
	 */
	@Override
	public Map beforeSave(Map<String, Object> content) {
		Map result = new HashMap();
		result.put("success", "true");
		result.put("message", "");
		String id = (String) content.get("id");

		QFilter qFilter = new QFilter("id", "=", id);
		DynamicObject record = QueryServiceHelper.queryOne(this.getMetedataKey(), "id,number,tpltype",
				new QFilter[] { qFilter });
		if (record == null) {
			result.put("success", "false");
			result.put("message", ResManager.loadKDString("模板不存在，或已被删除。",
					"PrintDesignerPlugin_2", PROJECT_NAME, new Object[0]));
			return result;
		}

		String tpltype = record.getString("tpltype");
		// tpltype "1" marks a preset system template, which the message forbids editing.
		if ("1".equals(tpltype)) {
			result.put("success", "false");
			result.put("message", ResManager.loadKDString("系统预制模板不允许修改。",
					"PrintDesignerPlugin_7", PROJECT_NAME, new Object[0]));
			return result;
		}

		// Blocks the save when the template's creating org does not match the current org.
		if (!OrgCtrlUtil.checkPrintTemplateCanSave(id)) {
			result.put("success", "false");
			result.put("message", ResManager.loadKDString("当前套打模版创建组织和当前组织不一致，不能进行保存。",
					"FormDesignerPlugin_33", "bos-designer-plugin", new Object[0]));
			return result;
		}

		return result;
	}

	/**
	 * Parses the designer content for the current language and rejects keys that fail the ISV
	 * prefix check. It merges the locale values, writes the metadata table, its _L name table and
	 * the management row, then returns the parsed metadata with the merged locale map.
	 */
	@Override
	public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
		// 1. 合并模板和多语
		PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
		// 检查标识前缀
		Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(printMetadata.getKey());
		if (!checkResult.item1) {
			throw new KDBizException(ResManager.loadKDString(checkResult.item2, "PrintMetadataUtil_10",
					PROJECT_NAME, new Object[0]));
		}

		// localValueStr is JSON mapping language codes to per-language value maps; mergeMetedata
		// folds the current language's values in and returns the combined map.
		Map<String, Map<String, Object>> localeValueMap = SerializeUtils.fromJsonString(localValueStr, Map.class);
		Map<String, LocaleValue> newLocalValueMap = PrintMetadataUtil.mergeMetedata(printMetadata, localeValueMap,
				curLang);
		// The locale-name table shares the metadata table's name with an "_L" suffix.
		String metaTableL = this.PRINT_METEDATA_TABLE + "_L";

		// The metadata row, its locale names and the management row are written in one
		// transaction, so they commit or roll back together (a failure marks it for rollback).
		// The cache entry is evicted inside the same block.
		try (TXHandle h = TX.required()) {
			try {
				// 2. 更新metadata表
				String sql = "update %s set fdata=?,fnumber=?,fstplid=?,fmodifierid=?,fmodifytime=? where fid=? ";
				// Only the table name is formatted into the SQL; all values are bound parameters.
				// The numeric codes are java.sql.Types values (12 VARCHAR, -5 BIGINT, 91 DATE, -16
				// LONGNVARCHAR).
				sql = String.format(sql, new Object[] { this.PRINT_METEDATA_TABLE });
				SqlParameter[] params = new SqlParameter[6];
				params[0] = new SqlParameter("fdata", -16, printMetadata.toString());
				params[1] = new SqlParameter("fnumber", 12, printMetadata.getKey());
				// A blank stplId is stored as a single space rather than an empty value.
				params[2] = new SqlParameter("fstplid", 12,
						StringUtils.isBlank(printMetadata.getStplId()) ? " " : printMetadata.getStplId());
				params[3] = new SqlParameter("fmodifierid", -5, RequestContext.get().getCurrUserId());
				params[4] = new SqlParameter("fmodifytime", 91, new Date());
				params[5] = new SqlParameter("fid", 12, printMetadata.getId());
				DB.execute(DBRoute.basedata, sql, params);

				// 3. 更新多语表
				UpdateLocalNameUtil.updateLocaleName(printMetadata.getId(), 12, printMetadata.getName(), metaTableL);

				// 4. 更新模板表
				updateManagetpl(printMetadata.getId(), printMetadata.getKey(), printMetadata.getName());

				// 清除元数据缓存
				DataEntityCacheManager cacheManager = new DataEntityCacheManager(this.PRINT_METEDATA_TABLE);
				cacheManager.removeByPrimaryKey(new Object[] { printMetadata.getId() });
			} catch (Throwable error) {
				// Any error, checked or not, marks the transaction for rollback before being
				// rethrown, so none of the three table writes persist.
				h.markRollback();
				throw error;
			}
		}
		return new PrintTplObj(printMetadata, newLocalValueMap);
	}

	/**
	 * Forces the management row to be enabled. setEnable("1") runs after the base save but before
	 * inserManagetpl, so it reaches the management row's fenable column.
	 */
	@Override
	public void save(DesignMetadata metadata) {
		String printMetaId = metadata.getId();
		String enable = "1";
		try (TXHandle h = TX.required()) {
			// 1.插入主表数据
			super.save(metadata);
			metadata.setEnable(enable);
			// 2.插入模板表数据
			inserManagetpl(metadata);
		}
	}

	@Override
	public void saveWithEnable(DesignMetadata metadata) {
		String printMetaId = metadata.getId();
		try (TXHandle h = TX.required()) {
			// 1.插入主表数据
			super.save(metadata);
			// 2.插入模板表数据
			inserManagetpl(metadata);
		}
	}

	/**
	 * Updates the metadata row, then the management row's number, modifier, time and locale names,
	 * all in one transaction.
	 */
	@Override
	public void update(DesignMetadata metadata) {
		try (TXHandle h = TX.required()) {
			// 1.更新主表数据
			super.update(metadata);
			// 2.更新模板表数据
			updateManagetpl(metadata.getId(), metadata.getNumber(), metadata.getlName());
		}
	}

	/**
	 * Inserts one management row with a freshly generated long id. Creator and modifier are both
	 * the current user, and both timestamps use the current date.
	 */
	private void inserManagetpl(DesignMetadata metadata) {
		String printMetaId = metadata.getId();
		String enable = metadata.getEnable();
		String printFormId = metadata.getFormId();
		String number = metadata.getNumber();
		String insertSql = "insert into %s (fid, fprinttplid, fbillformid, fcreatetime, fmodifytime,fmodifierid,fcreatorid, fenable,ftype,fnumber) values (?, ?, ?, ?, ?, ?, ?, ?,?,?)";
		insertSql = String.format(insertSql, new Object[] { MANAGE_TPL_TABLENAME });
		long id = DB.genLongId(MANAGE_TPL_TABLENAME);
		String creator = RequestContext.get().getUserId();
		SqlParameter[] params = new SqlParameter[10];
		params[0] = new SqlParameter("fid", -5, Long.valueOf(id));
		params[1] = new SqlParameter("fprinttplid", 12, printMetaId);
		params[2] = new SqlParameter("fbillformid", 12, printFormId);
		params[3] = new SqlParameter("fcreatetime", 91, new Date());
		params[4] = new SqlParameter("fmodifytime", 91, new Date());
		params[5] = new SqlParameter("fmodifierid", -5, creator);
		params[6] = new SqlParameter("fcreatorid", -5, creator);
		params[7] = new SqlParameter("fenable", 12, enable);
		params[8] = new SqlParameter("ftype", 12, "B");
		params[9] = new SqlParameter("fnumber", 12, number);

		DB.execute(DBRoute.basedata, insertSql, params);
		ILocaleString localeName = metadata.getlName();
		// Locale names are keyed by the new management row id, with BIGINT type, not by the
		// template id.
		UpdateLocalNameUtil.updateLocaleName(id, -5, localeName, MANAGE_TPL_TABLENAME_L);
	}

	/**
	 * Updates the management row matched by fprinttplid. It then reloads that row's id through the
	 * cached bos_manageprinttpl entity so the locale names can be written against it.
	 */
	private void updateManagetpl(String printMetaId, String number, Map localName) {
		String creator = RequestContext.get().getUserId();
		String updateSql = "update %s set  fmodifytime = ?,fmodifierid= ?,fnumber= ? where fprinttplid = ?";
		SqlParameter[] params = new SqlParameter[4];
		params[0] = new SqlParameter("fmodifytime", 91, new Date());
		params[1] = new SqlParameter("fmodifierid", -5, creator);
		params[2] = new SqlParameter("fnumber", 12, number);
		params[3] = new SqlParameter("fprinttplid", 12, printMetaId);
		updateSql = String.format(updateSql, new Object[] { MANAGE_TPL_TABLENAME });
		DB.execute(DBRoute.basedata, updateSql, params);
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(MANAGE_TPL, "id",
				new QFilter[] { new QFilter("printtplid", "=", printMetaId) });
		// With no management row for this template, the name update is skipped and only the SQL
		// update (matching zero rows) runs.
		if (dynamicObject != null) {
			UpdateLocalNameUtil.updateLocaleName(dynamicObject.getPkValue(), -5, localName, MANAGE_TPL_TABLENAME_L);
		}

	}

	/**
	 * A configuration switch chooses between the two data-source builders.
	 */
	private DataSourceInfo loadMainDs(String entityId) {
		if (ConfigConstUtil.isUseSimpleDs()) {
			return PrtDataSourceUtil.buildDataSource(entityId);
		}
		return PrintDataSourceUtil.buildDataSource(entityId);
	}

	private List loadRefDs(String entityId) {
		return PrtDataSourceUtil.loadRefDs(entityId);
	}

	/**
	 * Imports a design. Update mode ("0", or a blank setting) matches an existing template by id
	 * and overwrites it. Any other setting matches by number and always inserts a new template.
	 */
	@Override
	public void saveOrUpdate(final DesignMetadata designMeta) {
		String importType = this.getImportType();
		boolean isUpdateImport = this.isUpdateImport(importType);

		QFilter qFilter = getQFilter(isUpdateImport, designMeta);
		DynamicObject printTplDynamicObject = QueryServiceHelper.queryOne(this.getMetedataKey(), "id,number,tpltype",
				new QFilter[] { qFilter });
		// 按模板标识更新
		if (isUpdateImport) {
			// 检查标识前缀
			Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(designMeta.getNumber());
			if (!checkResult.item1) {
				throw new KDBizException(checkResult.item2);
			}
			// In update mode an existing match is updated, unless it is a preset; otherwise the
			// design is inserted under its own id.
			saveOrUpdateById(designMeta, printTplDynamicObject);
		} else {
			// 按模板标识另存
			saveByNumber(designMeta, printTplDynamicObject);
		}

	}

	private QFilter getQFilter(boolean isUpdateImport, DesignMetadata designMeta) {
		if (isUpdateImport) {
			return new QFilter("id", "=", designMeta.getId());
		} else {
			return new QFilter("number", "=", designMeta.getNumber());
		}
	}

	/**
	 * With no template holding this number, the design is saved under a new id and keeps its
	 * number once the ISV check passes. If the number is taken, a fresh number is generated
	 * instead, so an import never overwrites an existing template.
	 */
	private void saveByNumber(final DesignMetadata designMeta, DynamicObject printTplDynamicObject) {
		if (null == printTplDynamicObject) {
			// 检查标识前缀
			Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(designMeta.getNumber());
			if (!checkResult.item1) {
				throw new KDBizException(checkResult.item2);
			}
			String newId = DB.genStringId(this.PRINT_METEDATA_TABLE);
			designMeta.setId(newId);
			String newData = rebuildMetadata(designMeta, newId, designMeta.getNumber());
			designMeta.setData(newData);
			save(designMeta);
		} else {
			String newId = DB.genStringId(this.PRINT_METEDATA_TABLE);
			String prefix = "prt_";
			// The prefix depends on whether the current ISV is the platform vendor.
			if (NumberCheckUtils.isKingdeeISV()) {
				prefix = "kdprint_";
			}
			// For example "prt_" plus the lowercased short uuid; on the vendor path "kdprint_"
			// replaces "prt_".
			String newNumber = prefix + Uuid8.generateShortUuid().toLowerCase(Locale.ENGLISH);
			designMeta.setId(newId);
			designMeta.setNumber(newNumber);
			String newData = rebuildMetadata(designMeta, newId, newNumber);
			designMeta.setData(newData);
			save(designMeta);
		}
	}

	/**
	 * Rewrites the serialized design so its id, key and paper key match the new row values;
	 * without this the stored JSON would still carry the source template's id and number.
	 */
	private String rebuildMetadata(final DesignMetadata designMeta, String newId, String newNumber) {
		String data = designMeta.getData();
		PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(data);
		printMetadata.setId(newId);
		printMetadata.setKey(newNumber);
		Paper paper = printMetadata.getPaper();
		paper.setKey(newNumber);
		printMetadata.setPaper(paper);
		String newData = SerializationUtils.toJsonString(printMetadata);
		return newData;
	}

	/**
	 * A null record means no template has this id, so the design is inserted rather than updated.
	 */
	private void saveOrUpdateById(DesignMetadata designMeta, DynamicObject printTplDynamicObject) {
		if (null != printTplDynamicObject) {
			String tpltype = printTplDynamicObject.getString("tpltype");
			if ("1".equals(tpltype)) {
				throw new KDBizException(ResManager.loadKDString("系统预制模板不允许修改。",
						"PrintDesignerPlugin_7", PROJECT_NAME, new Object[0]));
			}
			update(designMeta);
		} else {
			save(designMeta);
		}
	}

	/**
	 * Reads the current user's import-mode setting, treating a blank value as "0", which is update
	 * mode.
	 */
	private String getImportType() {
		String importType = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(),
				"print_tpl_import_type_key");
		if (StringUtils.isBlank(importType)) {
			importType = "0";
		}
		return importType;
	}

	private boolean isUpdateImport(String importType) {
		return StringUtils.equals("0", importType);
	}

}
