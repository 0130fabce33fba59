/*
 * Reads old-style print templates, which are stored as form metadata in bos_formmeta. One method
 * loads a template's print metadata by id, and the other loads a single template record that
 * matches filters through the business-data cache.
 */
package kd.bos.print.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 旧版（表单元数据形式的）打印模板：模板是一张表单元数据，存在 bos_formmeta 中。
 */
public class OldPrintTemplateUtil {

    private static final String FORM_META = "bos_formmeta";

    /**
     * 读取旧模板的打印元数据
     */
    public static PrintMetadata findOldPrintMetadata(String tplId) {
        // The cast assumes the form metadata read for this id is a PrintMetadata; any other kind
        // throws ClassCastException.
        return (PrintMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
    }

    /**
     * 按条件从缓存读取一个旧模板（表单元数据）
     */
    public static DynamicObject loadSingleFromCache(String selectFields, QFilter[] filters) {
        // Only the fields named in selectFields are loaded, from the entity bos_formmeta.
        return BusinessDataServiceHelper.loadSingleFromCache(FORM_META, selectFields, filters);
    }
}
