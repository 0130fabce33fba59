/*
 * Splits bills into batches so that their combined entry rows stay bounded. In fast mode,
 * doBatchCalculate counts each bill's rows in the main entity's direct entry tables. The caller
 * then fills the list returned by getBatchPks. Each getQueryPks call takes bills from the front of
 * that list until the running total would pass maxBatchEntrySize.
 */
package kd.bos.print.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.exception.PrintException;

/**
 * 合并主分录Pk查询方案：
 * <li>统计各单据的分录数</li>
 * <li>如果分录总数大于{@link #maxBatchEntrySize}值，则减小本批次的单据数</li>
 */
public class QueryPkBatcher {

    private static Log log = LogFactory.getLog(QueryPkBatcher.class);

    /**
     * 本次执行的单据pk
     */
    private List batchPks = new ArrayList<>();

    /**
     * 单批次最大分录总数
     */
    private int maxBatchEntrySize = 100000;
    /**
     * 单张单据最大分录数，超过则不支持打印
     */
    private int maxSingleEntrySize;

    /**
     * Entry row count per bill, keyed by the string form of the pk and summed over all entry
     * tables.
     */
    private Map<Object, Integer> pkMap = new HashMap<>();

    private void reset() {
        batchPks.clear();
        pkMap.clear();
    }

    public QueryPkBatcher(int maxSingleEntrySize) {
        this.maxSingleEntrySize = maxSingleEntrySize;
    }

    public void doBatchCalculate(MainDataSource mainDataSource, List pkIds) {
        if (!ExecuteContext.get().isRunFast()) {
            return;
        }
        reset();
        List<PrtDataSource> childrenDs = mainDataSource.getChildrenDs();
        for (PrtDataSource childDs : childrenDs) {
            EntityType entityType = getEntityType(mainDataSource, childDs.getDsName());
            // Sub-entries are skipped, so only rows of direct entry tables count toward a bill.
            if ((entityType instanceof EntryType) && (!(entityType instanceof SubEntryType))) {
                collectionPks((EntryType) entityType, pkIds);
            }
        }
    }

    /**
     * 需要查询的主数据单号，可以合并之后，这个才应该有值，否则为空
     *
     * @return  所有单据的pk
     */
    public List getQueryPks() {
        if (batchPks.isEmpty()) {
            return Collections.emptyList();
        }
        List usePks = new ArrayList<>();
        int count = 0;
        Iterator iterator = batchPks.iterator();
        while (iterator.hasNext()) {
            Object pk = iterator.next();
            // A bill with no entry rows counts as 0.
            Integer pkCount = pkMap.get(String.valueOf(pk));
            if (pkCount == null) {
                pkCount = 0;
            }
            count += pkCount;
            // A single bill above maxSingleEntrySize aborts the print. This check runs before the
            // batch limit check.
            if (pkCount > maxSingleEntrySize) {
                throw new PrintException("-1", ResManager.loadKDString("单张分录数据过大。暂不支持打印。请适当调整分录大小", "QueryPkBatcher_0", "bos-print-core"));
            }
            // The bill that would push the total past the limit stays for the next call. For
            // example, counts of 40000, 50000 and 30000 give 90000 for the first two, while the
            // third would make 120000, so two bills are returned. A first bill alone above the
            // limit yields an empty list.
            if (count > maxBatchEntrySize) {
                //避免分录过大，导致单次执行卡死
                log.info(String.format("分录总数太大(%s)，将减小批次，本次执行%s张单，共计分录%s条", count, usePks.size(), (count - pkCount)));
                break;
            }
            usePks.add(pk);
            pkMap.remove(String.valueOf(pk));
            iterator.remove();
        }
        return usePks;
    }

    private void collectionPks(EntryType entryType, List pks) {
        if (entryType instanceof SubEntryType) {
            return;
        }
        // An empty pk list returns early, so no empty IN clause is built.
        if (pks == null || pks.isEmpty()) {
            return;
        }
        String entityPk = entryType.getParent().getPrimaryKey().getAlias();
        String countSql = "select %s from %s where %s in (%s)";
        // One ? placeholder per pk, all bound in a single statement. The entry table is filtered
        // on a column named like the parent's primary key alias, and each returned row adds one to
        // that bill's count.
        String placeholders = String.join(",", Collections.nCopies(pks.size(), "?"));
        countSql = String.format(countSql, entityPk, entryType.getAlias(), entityPk, placeholders);
        DB.query(DBRoute.of(entryType.getDBRouteKey()), countSql, pks.toArray(), rSet -> {
            while (rSet.next()) {
                // Keyed by the pk's text, so pks given as strings find the counts of a BIGINT key.
                Object key = String.valueOf(rSet.getObject(1));
                Integer count = pkMap.get(key);
                if (count == null) {
                    count = 1;
                } else {
                    count++;
                }
                pkMap.put(key, count);
            }
            return null;
        });
    }

    private EntityType getEntityType(MainDataSource mainDataSource, String dsName) {
        Map<String, EntityType> allEntities = mainDataSource.getMainEntityType().getAllEntities();
        // Uses the part of dsName after the last character 46. If that character is absent,
        // lastIndexOf returns -1 and the whole name is used.
        String dsKey = dsName.substring(dsName.lastIndexOf(46) + 1);
        EntityType entityType = allEntities.get(dsKey);
        return entityType;
    }

    /**
     * Returns the live list, which the caller fills directly before calling getQueryPks.
     */
    public List getBatchPks() {
        return batchPks;
    }
}
