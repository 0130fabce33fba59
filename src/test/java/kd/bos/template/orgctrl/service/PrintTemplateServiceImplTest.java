/*
 * Checks that the PRINT_TPL_ORG_ISOLATED system property makes the print template service hide
 * templates made by another organisation. The test writes two enabled templates for demo_j15
 * straight into the basedata tables, one for the request's org and one for org 999. It sets the
 * property and checks the map, the list and checkUserHaveTemplate. After the property is cleared,
 * the other org's template counts as the user's again.
 */
package kd.bos.template.orgctrl.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class PrintTemplateServiceImplTest {

    /** With templates kept apart per organisation, a template made by another organisation is left out, from the map and the list alike. */
    @Test
    void orgIsolatedTemplatesOfAnotherOrgAreLeftOut() {
        addTemplate(15001L, "j15_own", "自己组织", RequestContext.get().getOrgId());
        addTemplate(15002L, "j15_other", "其他组织", 999L);
        // Set after the rows are written and cleared in finally, so a failed assertion does not
        // leave isolation on for later tests.
        System.setProperty("PRINT_TPL_ORG_ISOLATED", "true");
        try {
            IPrintTemplateService service = PrintTemplateServiceFactory.getService();

            Map<String, String> templates = service.getUserPermPrintTemplateMap("demo_j15", null);

            assertEquals(Collections.singletonMap("j15_own", "自己组织"), templates);
            List<Map<String, String>> list = service.getUserPermPrintTemplates("demo_j15");
            assertEquals(1, list.size());
            assertEquals("j15_own", list.get(0).get("templateId"));
            assertFalse(service.checkUserHaveTemplate("demo_j15", "j15_other"));
        } finally {
            System.clearProperty("PRINT_TPL_ORG_ISOLATED");
        }
        assertTrue(PrintTemplateServiceFactory.getService().checkUserHaveTemplate("demo_j15", "j15_other"));
    }

    /**
     * Writes three rows per template: the print metadata with its org, keyed by metaId; the
     * template info linking id to that metadata with fenable "1"; and a zh_CN name. The merge
     * statements key on fid or fpkid, so reruns update rows instead of adding duplicates.
     */
    private static void addTemplate(long id, String metaId, String name, long orgId) {
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, forgid) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { metaId, metaId, "demo_j15", "B", orgId });
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid, fnumber, ftype, fenable)"
                + " key (fid) values (?, ?, ?, ?, ?, ?)", new Object[] { id, metaId, "demo_j15", metaId, "B", "1" });
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo_l (fpkid, fid, flocaleid, fname) key (fpkid)"
                + " values (?, ?, ?, ?)", new Object[] { metaId + "_l", id, "zh_CN", name });
    }
}
