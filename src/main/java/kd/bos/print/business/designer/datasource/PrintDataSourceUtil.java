/*
 * Entry point for the designer's data-source trees. It picks a builder by node kind, passes bill
 * and reference trees through to PrtDataSourceUtil, and turns user-defined source definitions into
 * nodes.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.print.business.designer.datasource.simple.BillDsBuilder;

/**
 * 数据源树的入口（非简单数据源模式）：单据、引入与自定义数据源，以及按类型取构建器。
 * The query data provider loads the same field keys as the simple one, so the form trees are
 * the ones PrtDataSourceUtil builds.
 */
public class PrintDataSourceUtil {

    /**
     * Each call returns a new builder. Every kind without its own case here, such as Main, Entry,
     * Ref or the two approval kinds, falls to BillDsBuilder.
     */
    public static BaseDsBuilder getBuilder(DsType dsType) {
        switch (dsType) {
            case Sys:
                return new SystemDsBuilder();
            case Custom:
                return new CustomDsBuilder();
            case Attach:
                return new AttachDsBuilder();
            case Workflow:
                return new WorkflowDsBuilder();
            default:
                return new BillDsBuilder();
        }
    }

    public static DataSourceInfo buildDataSource(String entityId) {
        return PrtDataSourceUtil.buildDataSource(entityId);
    }

    public static List buildRefDataSource(String entityId) {
        return PrtDataSourceUtil.buildRefDataSource(entityId).getDataSource();
    }

    /**
     * 每项自定义数据源（key、name、fielditems）生成一个数据源节点。
     */
    public static List buildCustomDataSource(List<Map> customDsList) {
        // Output order follows the input list, and an empty list gives an empty result.
        List<Object> dataSources = new ArrayList<>(customDsList.size());
        for (Map customDs : customDsList) {
            dataSources.add(new CustomDsBuilder().build(customDs));
        }
        return dataSources;
    }
}
