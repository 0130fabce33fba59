/*
 * Maps the upper-case setting for amounts to the string codes held in NO_UPPER, ZH_UPPER and
 * EN_UPPER, using static helpers only. toObject also accepts the older boolean-style values: null
 * and "false" become NO_UPPER, "true" becomes ZH_UPPER, and any other value passes through as its
 * toString.
 */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

/**
 *  大写金额
 *
 */
public class UpperCase implements Serializable {
    private static final String NO_UPPER = "1";
    private static final String ZH_UPPER = "2";
    private static final String EN_UPPER = "3";
    private static final String NO_UPPER_OLD = "false";
    private static final String ZH_UPPER_OLD = "true";

    /**
     * @param object json 对象
     * @return 大写类型编码
     */
    public static Object toObject(Object object) {
        if (object == null){
            return NO_UPPER;
        }if (ZH_UPPER_OLD.equals(object.toString())){
            return ZH_UPPER;
        }else if (NO_UPPER_OLD.equals(object.toString())){
            return NO_UPPER;
        }
        return object.toString();
    }

    /**
     * true gives ZH_UPPER and false gives NO_UPPER, so EN_UPPER can never come from this boolean
     * form.
     */
    public static String convert(boolean uppercase){
        if (uppercase){
            return getZhUpper();
        }
        return getNoUpper();
    }

    /**
     * True only for ZH_UPPER or EN_UPPER, so null, NO_UPPER or any unknown code count as no upper
     * case.
     */
    public static boolean judgeUpperCase(String uppercase) {
        return ZH_UPPER.equals(uppercase) || EN_UPPER.equals(uppercase);
    }

    public static String getNoUpper() {
        return NO_UPPER;
    }

    public static String getZhUpper() {
        return ZH_UPPER;
    }

    public static String getEnUpper() {
        return EN_UPPER;
    }
}
