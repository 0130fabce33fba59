/*
 * Saves a DesignMetadata through PrintTplService.save and reads it back with
 * PrintConditionDao.getPrintTemplateById. The check is that saving also registers a managed
 * template row with the same id, number, zh_CN name and an enable flag of "1".
 */
package kd.bos.print.business.metedata.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.scheme.dao.PrintConditionDao;

class PrintTplServiceTest {

    @Test
    void savedTemplateIsReadBackAsManagedTemplateWithItsNumberAndName() {
        DesignMetadata meta = new DesignMetadata();
        meta.setId("tpl-save-1");
        meta.setNumber("demo_tpl_save");
        meta.setFormId("demo_salesorder");
        // An empty JSON object is enough data for this save, because only the managed row is
        // asserted.
        meta.setData("{}");
        LocaleString name = new LocaleString();
        name.put("zh_CN", "销售订单模板");
        meta.setlName(name);

        new PrintTplService().save(meta);

        // The lookup takes a list of template ids and must return exactly one row for tpl-save-1.
        List<Map<String, Object>> managed = PrintConditionDao.getPrintTemplateById(Collections.singletonList("tpl-save-1"));
        assertEquals(1, managed.size());
        assertEquals("tpl-save-1", managed.get(0).get("metaId"));
        assertEquals("demo_tpl_save", managed.get(0).get("number"));
        assertEquals("销售订单模板", managed.get(0).get("name"));
        // The enable flag comes back as the string "1", not as a boolean.
        assertEquals("1", managed.get(0).get("enable"));
    }
}
