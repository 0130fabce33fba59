/*
 * Seeds one template metadata row with a Chinese and an English name, plus one management row that
 * points at it and has no number. The test then calls the upgrade hook directly and reads back the
 * management row's number and its localized names.
 */
package kd.bos.print.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class ManagePrintTplAddNameAndNumberUpgradeServiceTest {

    /** The upgrade copies each template's number and its names per language into the management tables. */
    @Test
    void upgradeFillsNumbersAndNamesOfManagedTemplates() {
        DB.execute(DBRoute.basedata, "insert into t_svc_printmeta (fid, fnumber) values (?, ?)", new Object[]{"tpl-up-1", "demo_tpl_up"});
        DB.execute(DBRoute.basedata, "insert into t_svc_printmeta_l (fpkid, fid, flocaleid, fname) values (?, ?, ?, ?)",
                new Object[]{"tpl-up-1-zh", "tpl-up-1", "zh_CN", "升级模板"});
        DB.execute(DBRoute.basedata, "insert into t_svc_printmeta_l (fpkid, fid, flocaleid, fname) values (?, ?, ?, ?)",
                new Object[]{"tpl-up-1-en", "tpl-up-1", "en_US", "Upgraded"});
        // fnumber is left unset here, so the only source for the number checked below is the
        // metadata row that fprinttplid points to.
        DB.execute(DBRoute.basedata, "insert into t_bas_printtplinfo (fid, fprinttplid) values (?, ?)", new Object[]{7001L, "tpl-up-1"});

        // The hook is called directly with fixed arguments instead of running any SQL script.
        new ManagePrintTplAddNameAndNumberUpgradeService().afterExecuteSqlWithResult("1", "1", "sys", "x.sql");

        String number = DB.query(DBRoute.basedata, "select fnumber from t_bas_printtplinfo where fid = ?", new Object[]{7001L},
                rs -> rs.next() ? rs.getString(1) : null);
        assertEquals("demo_tpl_up", number);
        // Collects locale to name from the language table; if a locale appeared twice, the last
        // row would win.
        Map<String, String> names = DB.query(DBRoute.basedata, "select flocaleid, fname from t_bas_printtplinfo_l where fid = ?",
                new Object[]{7001L}, rs -> {
                    Map<String, String> res = new HashMap<>();
                    while (rs.next()) {
                        res.put(rs.getString(1), rs.getString(2));
                    }
                    return res;
                });
        Map<String, String> expected = new HashMap<>();
        expected.put("zh_CN", "升级模板");
        expected.put("en_US", "Upgraded");
        assertEquals(expected, names);
    }
}
