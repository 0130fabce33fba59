/*
 * Print-template lookup hooks whose defaults all read the "bos_formmeta" entity through the
 * platform query and business-data helpers. An implementation can override any method to redirect
 * where template metadata and rows come from. beforeSearchPrintMetadata reads full form metadata
 * by id; the rest fetch selected fields by filters or primary key, directly or from cache.
 */
package kd.bos.print.api.facade;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 打印模板查找定制接口
 *
 */
public interface IPrintTemplateFacade {

    default PrintMetadata beforeSearchPrintMetadata(String templateId) {
        // The cast expects the id to name print metadata; metadata of another type raises
        // ClassCastException here.
        return (PrintMetadata) MetadataDao.readMeta(templateId, MetaCategory.Form);
    }

    /** 查询打印模板 **/
    default DynamicObject queryOne(String selectFields, QFilter[] qFilters) {
        // Returns one matching row of the selected fields, whereas query returns every matching
        // row.
        return QueryServiceHelper.queryOne("bos_formmeta", selectFields, qFilters);
    }

    /** 查询打印模板 **/
    default DynamicObjectCollection query(String selectFields, QFilter[] qFilters) {
        return QueryServiceHelper.query("bos_formmeta", selectFields, qFilters);
    }

    /** 从缓存中加载指定属性 **/
    default DynamicObject loadSingleFromCache(String selectProperties, QFilter[] qFilters) {
        // Three cache overloads: by filters with chosen properties, by primary key with chosen
        // properties, or by primary key with the whole object.
        return BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", selectProperties, qFilters);
    }

    /** 从缓存中加载指定属性 **/
    default DynamicObject loadSingleFromCache(Object pk, String selectProperties) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_formmeta", selectProperties);
    }

    /** 从缓存中加载单据数据 **/
    default DynamicObject loadSingleFromCache(Object pk) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_formmeta");
    }

    /** 加载单据对象 **/
    default DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy) {
        // Uncached load of full objects matching the filters, sorted by the orderBy expression.
        return BusinessDataServiceHelper.load("bos_formmeta", selectProperties, filters,
            orderBy);
    }

    /**
     * <p>
     * 加载缓存中数据
     * </p>
     *
     * @param selectProperties 选择字段
     * @param filters QFilter类型的过滤器
     */
    default Map<Object, DynamicObject> loadFromCache(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache("bos_formmeta", selectProperties, filters);
    }

    /**
     * Checks presence by primary key only, without loading the template.
     */
    default boolean exists(Object templateId) {
        return QueryServiceHelper.exists("bos_formmeta", templateId);
    }
}
