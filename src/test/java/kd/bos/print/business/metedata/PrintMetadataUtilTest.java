/*
 * Checks a designer template's round trip through PrintMetadataUtil: parsing a content map for one
 * language, merging its localized values with stored ones, and parsing the metadata's toString
 * output again. Stored values are keyed as "controlId.property", for example t1.name, with one
 * value per locale.
 */
package kd.bos.print.business.metedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;

class PrintMetadataUtilTest {

    /**
     * A template saved from the designer in English: its language values are merged with the stored
     * ones (the English value wins), and the stored template keeps every language.
     */
    @Test
    void designerTemplateIsParsedAndMergedWithStoredLanguages() {
        // The template has no top-level key, yet getKey is expected to return tpl_key, which is
        // the paper's key.
        String content = "{\"type\":\"PrintMetadata\",\"id\":\"tpl1\","
                + "\"paper\":{\"type\":\"Paper\",\"id\":\"p1\",\"key\":\"tpl_key\",\"name\":\"Order\"},"
                + "\"pages\":[[{\"type\":\"Text\",\"id\":\"t1\",\"parentId\":\"p1\",\"name\":\"Amount\"}]]}";
        // This overload of parseMetadata takes a Map plus the designer's language, so the JSON is
        // first parsed into a plain map.
        Map<String, Object> contentMap = JSON.parseObject(content, Map.class);

        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(contentMap, "en_US");
        assertEquals("tpl_key", metadata.getKey());

        // The stored name has both zh_CN and en_US. After the merge, en_US must come from the
        // designer (Sum becomes Amount) and zh_CN must be kept (金额).
        Map<String, Map<String, Object>> stored = new HashMap<>();
        Map<String, Object> storedName = new HashMap<>();
        storedName.put("zh_CN", "金额");
        storedName.put("en_US", "Sum");
        stored.put("t1.name", storedName);
        Map<String, LocaleValue> merged = PrintMetadataUtil.mergeMetedata(metadata, stored, "en_US");

        assertEquals("Amount", merged.get("t1.name").get("en_US"));
        assertEquals("金额", merged.get("t1.name").get("zh_CN"));

        // Parsing toString's output again shows that the merge also wrote both languages back into
        // the metadata's control, not only into the returned map.
        PrintMetadata reloaded = PrintMetadataUtil.parseMetadata(metadata.toString());
        Control text = reloaded.getPages().get(0).get(0);
        assertEquals("金额", text.getName().get("zh_CN"));
        assertEquals("Amount", text.getName().get("en_US"));
    }
}
