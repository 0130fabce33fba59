/*
 * Hands out main data rows one batch of bills at a time. setPkIds must be called first: it stores
 * the ordered keys and, in fast mode, has a QueryPkBatcher count entry rows per key. Each init
 * takes the next batch, sets it as the sort order and an id IN filter, and then runs the parent
 * init. hasNext loads another batch whenever the rows are used up and keys remain.
 */
package kd.bos.print.core.data;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.DataVisitorEvent;

/**
 * <p>
 * 主数据源数据获取
 * </p>
 * <p>
 * 在这里实现对主数据源数据的分页以及分页数据的获取
 * </p>
 *
 */
public class MainDataVisitor extends FormDataVisitor {

    private List<Object> pkIds;

    /**
     * Index of the next key in pkIds that has not been queried yet. A value of 0 also tells
     * hasNext that init has never run.
     */
    private int pkIndex = 0;

    // 单批次查询主数据数量
    private int maxQuerySize = 100;

    private int maxEntrySize = 20000;

    private QueryPkBatcher queryPkBatcher = null;

    /**
     * Fast mode raises the batch size from 100 keys to 500.
     */
    public MainDataVisitor(PrtDataSource ds) {
        super(ds);
        if (ExecuteContext.get().isRunFast()) {
            maxQuerySize = 500;
        }
    }

    /**
     * With a plugin proxy present, both limits are taken from the event. maxEntrySize becomes the
     * per-bill entry limit of the batcher.
     */
    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            DataVisitorEvent evt = new DataVisitorEvent();
            pluginProxy.fireBeforeInitDataVisitor(evt);
            this.maxQuerySize = evt.getMaxQuerySize();
            this.maxEntrySize = evt.getMaxEntrySize();
        }
        queryPkBatcher = new QueryPkBatcher(maxEntrySize);
        queryPkBatcher.doBatchCalculate((MainDataSource) dataSource, pkIds);
    }

    /**
     * 获取主数据行
     *
     * @return 主数据行
     */
    public DataRowSet getDataRow() {
        int size = getRowsCount();
        if (size == 0)
            return new DataRowSet();
        return cacheRows.get(cursor);
    }

    /**
     * 分页查询数据
     *
     * @return 分页后的主数源需要查询的基础资料或者单据主键
     */
    private List<Object> getQueryPks() {
        // With no keys, the index still moves to 1, so hasNext does not run init again.
        if (pkIds == null || pkIds.isEmpty()) {
            pkIndex++;
            return Collections.emptyList();
        }
        if (ExecuteContext.get().isRunFast()) {
            // batchPks is refilled from pkIndex only when the batcher hands back nothing. For
            // example, with 250 keys and a limit of 100, keys 0 to 99 are loaded. If entry counts
            // cap the batch at 60 keys, pkIndex becomes 60, and the 40 keys left are served before
            // refilling from key 100.
            List queryPks = queryPkBatcher.getQueryPks();
            if (queryPks.isEmpty()) {
                List batchPks = queryPkBatcher.getBatchPks();
                for (int curIndex = pkIndex; curIndex < pkIds.size(); curIndex++) {
                    if (batchPks.size() < maxQuerySize) {
                        batchPks.add(pkIds.get(curIndex));
                    } else {
                        break;
                    }
                }
                queryPks = queryPkBatcher.getQueryPks();
            }
            pkIndex += queryPks.size();
            return queryPks;
        }
        // Outside fast mode, keys are taken in plain slices: 250 keys with a limit of 100 give
        // batches of 100, 100 and 50.
        List<Object> queryPks = new ArrayList<>();
        while (pkIndex < pkIds.size() && queryPks.size() < maxQuerySize) {
            queryPks.add(pkIds.get(pkIndex));
            pkIndex++;
        }
        return queryPks;
    }

    protected void init() {
        reset();
        List<Object> queryPks = getQueryPks();
        MainDataSource mainDataSource = (MainDataSource) getDataSource();
        mainDataSource.setSortPKIds(queryPks);
        MainEntityType mainEntityType = mainDataSource.getMainEntityType();
        ISimpleProperty primaryKey = mainEntityType.getPrimaryKey();
        // The filter is set only when keys were given. For a BIGINT key every value is parsed to
        // Long, so a non-numeric string throws NumberFormatException.
        if (primaryKey != null && pkIds != null && !pkIds.isEmpty()) {
            int bdType = primaryKey.getDbType();
            if (bdType == Types.BIGINT) {
                List list = queryPks.stream().map(p -> p instanceof Long ? p : Long.parseLong(String.valueOf(p)))
                    .collect(Collectors.toList());
                mainDataSource.setQFilter(new QFilter("id", "in", list));
            } else {
                mainDataSource.setQFilter(new QFilter("id", "in", queryPks));
            }
        }
        super.init();
    }

    public boolean hasNext() {
        if (pkIndex == 0) {
            init();
            return true;
        }
        // Once the current rows are used up, the next batch is loaded as long as unqueried keys
        // remain.
        if (cursor < this.getRows().size()) {
            return true;
        } else if (pkIds != null && !pkIds.isEmpty()) {
            if (pkIndex < pkIds.size()) {
                init();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
