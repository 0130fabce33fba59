/*
 * Copies each print template's number and localized names from the print metadata tables
 * (t_svc_printmeta, t_svc_printmeta_l) into the template management tables (t_bas_printtplinfo,
 * t_bas_printtplinfo_l) as an upgrade step. All management rows are read into batches of
 * batchCount entries, each mapping management fid to print template id. Each batch is synced in
 * one transaction: update numbers, delete the batch's name rows, then insert fresh ones. A failed
 * batch is split into ever smaller batches and retried, and ids that still fail alone are
 * collected in errList. errList then becomes the result's message, headed by a summary line.
 */
package kd.bos.print.business.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class ManagePrintTplAddNameAndNumberUpgradeService implements IUpgradeService {
    
    /**
     * Used both for the final summary and for SQL failures inside a batch before that batch is
     * retried.
     */
    private static Log logger = LogFactory.getLog(ManagePrintTplAddNameAndNumberUpgradeService.class);
    
    /**
     * Size of the batches built in getAllPkIdListMap; also the chunk size tryAgain keeps when it
     * is handed a single entry, which makes that case run no chunk at all.
     */
    private int batchCount = 500;
    
    /**
     * Holds one message per single template that still failed on retry; upgrate puts the summary
     * at index 0. It lives on the instance, so it spans every batch of one run.
     */
    private List<String> errList = new ArrayList<>(10);
    
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The level is set to warning whatever happens; per-row failures only land in the error
        // info, and success is set to false only when an exception escapes upgrate.
        result.setEl("warning");
        try {
            // Exceptions reach this catch from outside the batch transaction, for example the
            // SELECTs or a non-numeric management fid in Long::parseLong.
            upgrate(result);
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "模版编码名称同步失败";
            logger.error(errorInfo, e);
        }
        return result;
    }
    
    // 执行更新
    private void upgrate(UpgradeResult result) {
        // 查询管理表所有fprinttplid
        List<Map<String, String>> allPkIdListMap = getAllPkIdListMap();
        // 按批循环更新
        for (Map<String, String> allPkIdMap : allPkIdListMap) {
            // 模版升级：同步编码和名称
            upgrateNameAndNumber(allPkIdMap);
        }
        // 记录日志，并处理错误
        int size = 0;
        // Counts every management row with a non-blank template id, e.g. 1200 rows give batches of
        // 500, 500 and 200 and a total of 1200.
        for (Map<String, String> map : allPkIdListMap) {
            size += map.size(); 
        }
        // The failure count is taken before the summary is inserted, so it equals the number of
        // single-template errors.
        errList.add(
            0,
            String.format("模版编码名称迁移完成,总计(%s),失败（%s)", size, errList.size()));
        String lastMsg = StringUtils.join(errList.toArray(), ";\n");
        result.setErrorInfo(lastMsg);
        logger.info(lastMsg);
    }
    
    // 同步编码和名称
    private void upgrateNameAndNumber(Map<String, String> allPkIdMap) {
        // The batch values are print template ids, which are the fid of the metadata tables.
        Object[] fPrintTplIds = allPkIdMap.values().toArray();
        // 编码同步
        SqlBuilder loadNumberSql = new SqlBuilder();
        loadNumberSql.append("select fid,fnumber from t_svc_printmeta where ");
        loadNumberSql.appendIn("fid", fPrintTplIds);
        List<Map<String, String>> loadNumberMapList = DB.query(DBRoute.basedata, loadNumberSql, resultSet -> {
            List<Map<String, String>> res = new ArrayList<>(10);
            while (resultSet.next()) {
                String fid = resultSet.getString("fid");
                String number = resultSet.getString("fnumber");
                Map<String, String> item = new HashMap<>(3);
                item.put("id", fid);
                item.put("number", number);
                res.add(item);
            }
            return res;
        });
        // 名称同步
        SqlBuilder loadNameSql = new SqlBuilder();
        loadNameSql.append("select fid,flocaleid,fname from t_svc_printmeta_l where ");
        loadNameSql.appendIn("fid", fPrintTplIds);
        Map<Object, LocaleString> loadNameMap = DB.query(DBRoute.basedata, loadNameSql, resultSet -> {
            Map<Object, LocaleString> res = new HashMap<>(10);
            while (resultSet.next()) {
                String fid = resultSet.getString("fid");
                String name = resultSet.getString("fname");
                // Each fid gathers its rows into one LocaleString, one entry per language.
                LocaleString localeStr = res.getOrDefault(fid, new LocaleString());
                localeStr.put(resultSet.getString("flocaleid"), name);
                res.put(fid, localeStr);
            }
            return res;
        });
        // 无编码数据直接返回
        if (CollectionUtils.isEmpty(loadNumberMapList)) {
            return;
        }
        // 拆分编码集合和名称集合
        Map<Object, String> numberMap = new HashMap<>(16);
        Map<Object, ILocaleString> nameMap = new HashMap<>(16);
        for (Map<String, String> map : loadNumberMapList) {
            Object printTplId = map.get("id");
            String number = map.get("number");
            // Blank numbers are skipped, so those templates keep their current management number.
            if (StringUtils.isNotBlank(number)) {
                numberMap.put(printTplId, number);
            }
            ILocaleString localeName = loadNameMap.get(printTplId);
            // Names are only gathered for templates that have a metadata row; any other management
            // row in the batch still has its names deleted and gets none reinserted.
            if (!CollectionUtils.isEmpty(localeName)) {
                nameMap.put(printTplId, localeName);
            }
        }
        // 组装编码update SQL参数
        String updateNumberSql = "update t_bas_printtplinfo set fnumber = ? where fprinttplid=?";
        List<Object[]> numberParamsList = new ArrayList<>(10);
        for (Object fPrintTplId : fPrintTplIds) {
            if (numberMap.containsKey(fPrintTplId)) {
                SqlParameter[] params = new SqlParameter[2];
                // Type 12 is java.sql.Types.VARCHAR; -5 below is BIGINT.
                params[0] = new SqlParameter("fnumber", 12, numberMap.getOrDefault(fPrintTplId, " "));
                params[1] = new SqlParameter("fprinttplid", 12, fPrintTplId);
                numberParamsList.add(params);
            }
        }
        // 准备删除名称sql
        SqlBuilder deleteSql = new SqlBuilder();
        deleteSql.append("delete from t_bas_printtplinfo_l where ");
        // 多语言表中的fid为管理表的id
        deleteSql.appendIn("fid", allPkIdMap.keySet().stream().map(Long::parseLong).collect(Collectors.toList()));
        // 组装名称insert SQL参数
        List<Object[]> nameParamsList = new ArrayList<>(10);
        String insertNameSql = "insert into t_bas_printtplinfo_l (fpkid,fid,flocaleid,fname) values (?,?,?,?)";
        // Several management rows may share one template id; each gets its own copy of the names
        // with newly generated fpkid values.
        for (Map.Entry<String, String> entry : allPkIdMap.entrySet()) {
            String id = entry.getKey();
            String printTplId = entry.getValue();
            ILocaleString localeName = nameMap.get(printTplId);
            if (CollectionUtils.isEmpty(localeName)) {
                continue;
            }
            localeName.forEach((key, value) -> {
                String pkId = ID.genStringId();
                SqlParameter[] sqlParameters = new SqlParameter[4];
                sqlParameters[0] = new SqlParameter("fpkid", 12, pkId);
                sqlParameters[1] = new SqlParameter("fid", -5, id);
                sqlParameters[2] = new SqlParameter("flocaleid", 12, key);
                // Blank names are stored as a single space.
                sqlParameters[3] = new SqlParameter("fname", 12, StringUtils.isBlank(value) ? " " : value);
                nameParamsList.add(sqlParameters);
            });
        }
        // 执行
        Exception sqlException = null;
        // Number update, delete and insert share one transaction, so a failure rolls back the
        // whole batch. The exception is kept, and the retry starts only after the transaction is
        // closed.
        try (TXHandle tx = TX.required()) {
            try {
                DB.executeBatch(DBRoute.basedata, updateNumberSql, numberParamsList);
                DB.execute(DBRoute.basedata, deleteSql);
                if (!CollectionUtils.isEmpty(nameParamsList)) {
                    DB.executeBatch(DBRoute.basedata, insertNameSql, nameParamsList);
                }
            } catch (Exception sqlEx) {
                sqlException = sqlEx;
                logger.error(sqlEx);
                tx.markRollback();
            }
        }
        if (sqlException != null) {
            // Retrying outside the closed transaction means each smaller chunk commits or rolls
            // back on its own.
            tryAgain(allPkIdMap, sqlException);
        }
    }
    
    // 失败后拆成更小的批次重试，单条仍失败则记录错误
    private void tryAgain(Map<String, String> allPkIdMap, Exception e) {
        // Chunk sizes: more than 100 entries gives chunks of 100, 11 to 100 gives 10, 2 to 10
        // gives 1. A single entry is recorded as an error and not retried. So a failing 500-batch
        // becomes 5×100, a failing 100-chunk 10×10, and a failing 10-chunk 10 singles.
        Map<String, String> map = new LinkedHashMap<>(16);
        int count = batchCount;
        int size = allPkIdMap.size();
        if (size == 1) {
            String message = e.getMessage();
            errList.add(String.format("tryAgain fail %s", allPkIdMap.toString()) + message);
        } else if (size > 100) {
            count = 100;
        } else if (size > 10) {
            count = 10;
        } else {
            count = 1;
        }
        // Copied into a final local so the forEach lambda can read it.
        int finalCount = count;
        // The same map object is handed to upgrateNameAndNumber and cleared after it returns.
        // Deeper retries build their own map, so clearing here does not disturb them.
        allPkIdMap.forEach((key, value) -> {
            map.put(key, value);
            if (map.size() >= finalCount) {
                upgrateNameAndNumber(map);
                map.clear();
            }
        });
        // Runs the leftover partial chunk, e.g. 250 entries in chunks of 100 give 100, 100 and
        // then 50 here.
        if (size > 1 && !map.isEmpty()) {
            upgrateNameAndNumber(map);
        }
    }
    
    // 查询管理表所有fprinttplid
    private List<Map<String, String>> getAllPkIdListMap() {
        // Batches are collected into res as a side effect; the value returned by the query lambda
        // is not used.
        List<Map<String, String>> res = new ArrayList<>(10);
        String selectSql = "select fid,fprinttplid from t_bas_printtplinfo";
        DB.query(DBRoute.basedata, selectSql, rSet -> {
            Map<String, String> map = new LinkedHashMap<>(10);
            while (rSet.next()) {
                String id = rSet.getString(1);
                String fprinttplid = rSet.getString(2);
                // Rows without a template id never enter a batch or the total count.
                if (StringUtils.isBlank(fprinttplid)) {
                    continue;
                }
                map.put(id, fprinttplid);
                if (map.size() >= batchCount) {
                    // Each full batch is copied because the working map is cleared and reused; the
                    // last partial batch is added as is.
                    Map<String, String> mapCopy = new LinkedHashMap<>(map.size());
                    mapCopy.putAll(map);
                    res.add(mapCopy);
                    map.clear();
                }
            }
            if (map.size() > 0) {
                res.add(map);
            }
            return map;
        });
        return res;
    }
}
