/*
 * Hooks used while building a print data source tree from entity metadata. The defaults keep every
 * field node, leave nodes unchanged, give no containment display name and return the data source
 * list untouched. entityTypeFilter supplies the predicate that decides which entity types are
 * included.
 */
package kd.bos.print.api.facade;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;

/**
 * 数据源构建接口
 *
 */
public interface IPrtDataSourceFacade {

    /**
     * 用于过滤子实体分类节点
     *
     * @param dataEntityType 构造的节点属性所属实体类型
     * @param property 构造的节点属性
     */
    @Deprecated
    default boolean isShowFieldNode(IDataEntityType dataEntityType, IDataEntityProperty property) {
        return true;
    }

    /**
     * 用于过滤子实体分类节点
     *
     * @param dataEntityType 构造的节点属性所属实体类型
     * @param property 构造的节点属性
     * @param parentKey 父节点标识
     */
    default boolean isShowFieldNode(IDataEntityType dataEntityType, IDataEntityProperty property, String parentKey) {
        // Both the deprecated two-argument form and this three-argument form default to true, so
        // an override must target the form its caller uses.
        return true;
    }

    /**
     * 修改数据源构造的节点显示
     * 
     * @param node 节点Map
     * @param property 字段或属性
     */
    default void modifyFieldNode(Map<String, Object> node, IDataEntityProperty property, IDataEntityType dataEntityType) {
    }

    /**
     * 返回一个包含关系的对应关系
     */
    default String getContainDisplayName(IDataEntityProperty property, IDataEntityType dataEntityType) {
        return null;
    }

    /**
     * 构造自定义的数据源
     */
    default List buildCustomDs(String entityId, List dataSource) {
        return dataSource;
    }

    /**
     * 单据数据源中，实体筛选器
     *
     * 默认过滤带别名的EntryType实体类型
     */
    default Predicate<EntityType> entityTypeFilter() {
        // Keeps a type unless it is an EntryType with a non-blank alias: an EntryType aliased "x"
        // gives false, an EntryType with a blank alias gives true, and a plain EntityType gives
        // true whatever its alias.
        return entityType -> StringUtils.isBlank(entityType.getAlias()) || !(entityType instanceof EntryType);
    }

}
