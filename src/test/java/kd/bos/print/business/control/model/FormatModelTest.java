/*
 * Checks the time and date format lists that FormatModel gives the designer: each entry is a map
 * whose Value is a format pattern and whose Name is the sample text shown, and the first entry's
 * Value is a dash.
 */
package kd.bos.print.business.control.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormatModelTest {

    /** The designer's pickers start with "no formatting" and pair each sample text with its own pattern. */
    @Test
    void formatPickersPairSampleTextsWithTheirPatterns() {
        List<Map<String, String>> times = FormatModel.getTimeFormats();
        assertEquals("-", times.get(0).get("Value"));
        assertEquals("不格式化", times.get(0).get("Name"));
        assertEquals("18:55", find(times, "h:mm;@"));

        List<Map<String, String>> dates = FormatModel.getDateFormats();
        assertEquals("-", dates.get(0).get("Value"));
        assertEquals("2001/3/14", find(dates, "yyyy\\/m\\/d"));
    }

    /**
     * Searches linearly on Value and returns the Name of the first match, or null, which then
     * fails the assertEquals.
     */
    private static String find(List<Map<String, String>> items, String pattern) {
        for (Map<String, String> item : items) {
            if (pattern.equals(item.get("Value"))) {
                return item.get("Name");
            }
        }
        return null;
    }
}
