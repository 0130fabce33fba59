/*
 * Builds the fixed catalogue of formula functions offered to templates, grouped as string, time
 * and set functions. Each group is a FunctionBuilder holding a group key, a localized group label
 * and its list of FunctionItem entries. Each entry carries a function name plus three localized
 * texts: display name, signature with return type, and a multi-line description with examples. All
 * text is fetched through ResManager.loadKDString with a resource key and the shared project name,
 * and the Chinese literal serves as the default text. No state is kept between calls, so every
 * call to getFun builds new lists.
 */
package kd.bos.print.business.designer.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description: 初始化模板函数
 **/
public class InitFunctionUtil {

    /**
     * Every lookup in getFun passes this as the project argument, so changing it changes where all
     * the InitFunctionUtil_* keys are resolved.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * The constructor throws so that no instance can be made, not even through reflection, and
     * only the static getFun is used.
     */
    private InitFunctionUtil() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Returns a new mutable list of exactly three groups in the order string, time, set. Resource
     * keys run from InitFunctionUtil_0 to InitFunctionUtil_38 but do not follow list position; the
     * string group uses 29 to 38 while the time group starts at 0. Each key must stay unique to
     * one text, so a new entry needs an unused key.
     */
    public static List<FunctionBuilder> getFun() {
        // The capacity of 10 is only an initial size; three builders are added below.
        List<FunctionBuilder> functionBuilders = new ArrayList<>(10);
        List<FunctionItem> stringItems = new ArrayList<>(10);
        // FunctionItem takes, in order, the function name, display name, signature text and
        // description text. Names are passed exactly as written: uppercase in the string and time
        // groups, lowercase in the set group.
        stringItems.add(new FunctionItem("LEFT", ResManager.loadKDString("左截取", "InitFunctionUtil_29", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("LEFT(str, len)\r\n返回值：String", "InitFunctionUtil_30", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：截取字符串的左边\r\n2.函数格式：LEFT(str, len)\r\n3.函数参数：str，原始字符串；len，从左边开始截取的字符串长度\r\n4.举例：LEFT('abc', 1) 返回'a'", "InitFunctionUtil_31", PROJECT_NAME, new Object[0])));
        stringItems.add(new FunctionItem("RIGHT", ResManager.loadKDString("右截取", "InitFunctionUtil_32", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("RIGHT(str, len)\r\n返回值：String", "InitFunctionUtil_33", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：截取字符串的右边\r\n2.函数格式：RIGHT(str, len)\r\n3.函数参数：str，原始字符串；len，从右边开始截取的字符串长度\r\n4.举例：RIGHT('abc', 1) 返回'c'", "InitFunctionUtil_34", PROJECT_NAME, new Object[0])));
        stringItems.add(new FunctionItem("SUBSTRING", ResManager.loadKDString("截取字符串", "InitFunctionUtil_35", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("SUBSTRING(str, start_num, len)\r\n返回值：String", "InitFunctionUtil_36", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：从指定位置截取字符串\r\n2.函数格式：SUBSTRING(str, start_num, len)\r\n3.函数参数：str，原始字符串；start_num，开始位置，从0开始；len，截取长度\r\n4.举例：SUBSTRING('abc', 1, 1) 返回'b'", "InitFunctionUtil_37", PROJECT_NAME, new Object[0])));
        // The group key "string" is a plain literal and is not localized, unlike the label beside
        // it.
        FunctionBuilder textBuilder = new FunctionBuilder("string", ResManager.loadKDString("字符串函数", "InitFunctionUtil_38", PROJECT_NAME, new Object[0]), stringItems);

        List<FunctionItem> timeItems = new ArrayList<>(10);
        // The time entries pair keys by offset: display name n, signature n + 11 and description n
        // + 20, so YEAR uses 0, 11 and 20.
        timeItems.add(new FunctionItem("YEAR", ResManager.loadKDString("获取年份", "InitFunctionUtil_0", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("YEAR(dateTime)\r\n返回值：int", "InitFunctionUtil_11", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：获取日期的年份\r\n2.函数格式：YEAR(dateTime)\r\n3.函数参数：dateTime 日期\r\n4.举例：YEAR('2018-08-08') 返回2018; YEAR(NOW()) 返回2019",
                        "InitFunctionUtil_20",
                PROJECT_NAME, new Object[0])));
        timeItems.add(new FunctionItem("MONTH", ResManager.loadKDString("获取月份", "InitFunctionUtil_1", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("MONTH(dateTime)\r\n返回值：int", "InitFunctionUtil_12", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：获取日期的月份\r\n2.函数格式：MONTH(dateTime)\r\n3.函数参数：dateTime 日期\r\n4.举例：MONTH('2018-08-09') 返回8; MONTH(NOW()) 返回10",
                        "InitFunctionUtil_21",
                PROJECT_NAME, new Object[0])));
        timeItems.add(new FunctionItem("DAY", ResManager.loadKDString("获取日", "InitFunctionUtil_2", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("DAY(dateTime)\r\n返回值：int", "InitFunctionUtil_13", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：获取日期的日\r\n2.函数格式：DAY(dateTime)\r\n3.函数参数：dateTime 日期\r\n4.举例：DAY('2018-08-09') 返回9; DAY(NOW()) 返回18",
                        "InitFunctionUtil_22",
                PROJECT_NAME, new Object[0])));
        FunctionBuilder timeBuilder = new FunctionBuilder("time", ResManager.loadKDString("时间函数", "InitFunctionUtil_3", PROJECT_NAME, new Object[0]), timeItems);

        // Set group entries take a variable list of values, as their descriptions show, for
        // example sum(1,2) giving 3 and count() giving 0.
        List<FunctionItem> setItems = new ArrayList<>(10);
        setItems.add(new FunctionItem("sum", ResManager.loadKDString("合计", "InitFunctionUtil_4", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("sum(number[])\r\n返回值：number", "InitFunctionUtil_14", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：合计传入的数值数组\r\n2.函数格式：sum(number[])\r\n3.函数参数：number[], 需合计的数值数组\r\n4.举例：sum(1,2) 返回 3",
                        "InitFunctionUtil_23",
                PROJECT_NAME, new Object[0])));
        setItems.add(new FunctionItem("min", ResManager.loadKDString("最小", "InitFunctionUtil_5", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("min(number[])\r\n返回值：number", "InitFunctionUtil_15", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：从传入的数值数组中，取最小值返回\r\n2.函数格式：min(number[])\r\n3.函数参数：number[], 数值数组\r\n4.举例：min(1,2) 返回 1",
                        "InitFunctionUtil_24",
                PROJECT_NAME, new Object[0])));
        setItems.add(new FunctionItem("max", ResManager.loadKDString("最大", "InitFunctionUtil_6", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("max(number[])\r\n返回值：number", "InitFunctionUtil_16", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：从传入的数值数组中，取最大值返回\r\n2.函数格式：max(number[])\r\n3.函数参数：number[], 数值数组\r\n4.举例：max(1,2) 返回2",
                        "InitFunctionUtil_25",
                PROJECT_NAME, new Object[0])));
        setItems.add(new FunctionItem("count", ResManager.loadKDString("计数", "InitFunctionUtil_7", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("count(obj[])\r\n返回值：int", "InitFunctionUtil_17", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：对传入的数组计数\r\n2.函数格式：count(obj[])\r\n3.函数参数：obj[], 传入数组\r\n4.举例：count(1,2) 返回2; count() 返回0",
                        "InitFunctionUtil_26",
                PROJECT_NAME, new Object[0])));
        // The description tells users that the result type follows the argument type, so avg(1, 2)
        // yields the integer 1 while avg(1.0, 2.0) yields 1.5.
        setItems.add(new FunctionItem("avg", ResManager.loadKDString("平均", "InitFunctionUtil_8", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("avg(number[])\r\n返回值：number", "InitFunctionUtil_18", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：对传入的数值数组求和后取平均值\r\n2.函数格式：avg(number[])\r\n3.函数参数：number[], 数值数组\r\n4.举例：avg(1.0, 2.0) 返回1.5\r\n注意，返回值和传入的参数值类型有关，如avg(1, 2) 传入整数，返回结果也是整数1",
                        "InitFunctionUtil_27",
                PROJECT_NAME, new Object[0])));
        // The if entry takes three arguments, a condition and two values, and is filed under the
        // set group key.
        setItems.add(new FunctionItem("if", ResManager.loadKDString("按条件取数", "InitFunctionUtil_9", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("if(condition, true_val, false_val)\r\n返回值：Object", "InitFunctionUtil_19", PROJECT_NAME, new Object[0]),
                ResManager.loadKDString("1.函数描述：执行条件判断，根据条件判断结果分别输出不同的值\r\n2.函数格式：if(condition, true_val, false_val)\r\n3.函数参数：condition 条件表达式; true_val, 条件成立时返回的值; false_val 条件不成立时返回的值\r\n4.举例：if(a > b, a, b) 如果a大于b，返回a，否则返回b",
                        "InitFunctionUtil_28",
                PROJECT_NAME, new Object[0])));
        FunctionBuilder setBuilder = new FunctionBuilder("set", ResManager.loadKDString("集合函数", "InitFunctionUtil_10", PROJECT_NAME, new Object[0]), setItems);

        // The order of these adds fixes the order of groups in the returned list.
        functionBuilders.add(textBuilder);
        functionBuilders.add(timeBuilder);
        functionBuilders.add(setBuilder);
        return functionBuilders;
    }

}
