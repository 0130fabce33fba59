/*
 * Supplies the choice lists for date and time display formats, each entry a map with a "Name"
 * shown to the user and a "Value" holding the format pattern. Both public methods delegate to a
 * builder that puts a "no format" entry with value "-" first. The builder then pairs a pattern
 * array with a sample-text array by index. The samples all render one fixed moment, so the user
 * picks a format by example; several are localized through ResManager. Each call builds new lists
 * and maps.
 */
package kd.bos.print.business.control.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class FormatModel {
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Returns 27 entries: the "-" entry followed by the 26 date patterns in array order.
     */
    public static List<Map<String,String>> getDateFormats(){
       return getDateFormatsInner();
    }

    /**
     * Returns 8 entries: the "-" entry followed by the 7 time patterns in array order.
     */
    public static List<Map<String,String>> getTimeFormats(){
        return getTimeFormatsInner();
    }

    private static List<Map<String,String>> getDateFormatsInner() {
        List<Map<String,String>> dateFormats = new ArrayList<>(10);

        Map<String,String> item = new HashMap<>(16);
        // The date list loads this label under FormatModel_14 and the time list under
        // FormatModel_21, so the two can be translated separately.
        item.put("Name", ResManager.loadKDString("不格式化", "FormatModel_14", PROJECT_NAME));
        item.put("Value", "-");
        dateFormats.add(item);

        String[] datePatterns = getDatePatterns();
        String[] dateTexts = getDateTexts();
        // The loop is bounded by the pattern array but reads the text array at the same index, so
        // both arrays must keep the same length and order. A shorter text array throws
        // ArrayIndexOutOfBoundsException, and a reordered one labels a pattern with another
        // pattern's sample. For example, index 1 pairs "yyyy-mm-dd" with "2001-03-14".
        for(int i = 0; i< datePatterns.length; i++){
            item = new HashMap<>(16);
            item.put("Name",dateTexts[i]);
            item.put("Value", datePatterns[i]);
            dateFormats.add(item);
        }
        return dateFormats;
    }

    private static List<Map<String,String>> getTimeFormatsInner() {
        List<Map<String,String>> timeFormats = new ArrayList<>(10);
        Map<String,String> item = new HashMap<>(16);
        item.put("Name", ResManager.loadKDString("不格式化", "FormatModel_21", PROJECT_NAME));
        item.put("Value", "-");
        timeFormats.add(item);

        String[] timePatterns = getTimePatterns();
        String[] timeTexts = getTimeTexts();
        // Same pairing rule as the date loop; for example, index 3 pairs "h:mm:ss;@" with
        // "18:55:10".
        for(int i = 0; i< timePatterns.length; i++){
            item = new HashMap<>(16);
            item.put("Name",timeTexts[i]);
            item.put("Value", timePatterns[i]);
            timeFormats.add(item);
        }

        return timeFormats;
    }

    private static String[] getTimeTexts() {
        // Sample renderings of one time; entry i belongs to getTimePatterns()[i], and the last
        // three are localized.
        String[] displayValue = new String[]  {
                "8:55:10 AM",
                "18:55",
                "8:55 AM",
                "18:55:10",
                ResManager.loadKDString("18时55分", "FormatModel_18", PROJECT_NAME),
                ResManager.loadKDString("18时55分10秒", "FormatModel_19", PROJECT_NAME),
                ResManager.loadKDString("十八时五十五分", "FormatModel_20", PROJECT_NAME)};
        return displayValue;
    }

    private static String[] getTimePatterns() {

        // The order here fixes the order of the choice list, and entry i must stay aligned with
        // getTimeTexts()[i].
        String[] values = new String[]  {
                "h:mm:ss AM/PM;@",
                "h:mm;@",
                "h:mm AM/PM;@",
                "h:mm:ss;@",
                "h时mm分;@",
                "h时mm分ss秒;@",
                "[DBNum1]h时mm分;@"  };

        return values;
    }


    private static String[] getDateTexts() {
        // Twenty-six samples of the same date so the choices can be compared side by side; the
        // localized ones use resource keys FormatModel_6 to FormatModel_13.
        String[] displayValue = new String[]  {
                "2001-3-14",
                "2001-03-14",
                "2001/3/14",
                "2001/03/14 14:34:11",
                ResManager.loadKDString("二〇〇一年三月十四日", "FormatModel_6", PROJECT_NAME),
                ResManager.loadKDString("二〇〇一年三月", "FormatModel_7", PROJECT_NAME),
                ResManager.loadKDString("三月十四日", "FormatModel_8", PROJECT_NAME),
                ResManager.loadKDString("2001年3月14日", "FormatModel_9", PROJECT_NAME),
                ResManager.loadKDString("2001年3月", "FormatModel_10", PROJECT_NAME),
                ResManager.loadKDString("3月14日", "FormatModel_11", PROJECT_NAME),
                ResManager.loadKDString("星期四", "FormatModel_12", PROJECT_NAME),
                ResManager.loadKDString("四", "FormatModel_13", PROJECT_NAME),
                "2001-3-14 8:55 AM",
                "2001-3-14 18:55",
                "01-3-14",
                "3-14",
                "3-14-01",
                "03-14-01",
                "14-Mar",
                "14-Mar-01",
                "Mar-01",
                "14-Mar-2001",
                "March-01",
                "M",
                "M-01",
                "20010314"};
        return displayValue;
    }

    private static String[] getDatePatterns() {

        // In Java source "\\/" is a backslash followed by a slash, so the third pattern reaches
        // the caller as yyyy\/m\/d. Entry i must stay aligned with getDateTexts()[i].
        String[] values = new String[]  {
                "yyyy-m-d",
                "yyyy-mm-dd",
                "yyyy\\/m\\/d",
                "yyyy\\/mm\\/dd HH:mm:ss",
                "[DBNum1]yyyy年m月d日;@",
                "[DBNum1]yyyy年m月;@",
                "[DBNum1]m月d日;@",
                "yyyy年m月d日;@",
                "yyyy年m月;@",
                "m月d日;@",
                "aaaa;@",
                "aaa;@",
                "yyyy-m-d h:mm AM/PM;@",
                "yyyy-m-d h:mm;@",
                "yy-m-d;@",
                "m-d;@",
                "m-d-yy;@",
                "mm-dd-yy;@",
                "d-mmm;@",
                "dd-mmm-yy;@",
                "mmm-yy;@",
                "dd-mmm-yyyy;@",
                "mmmm-yy;@",
                "mmmmm;@",
                "mmmmm-yy;@",
                "yyyymmdd"};

        return values;
    }
}
