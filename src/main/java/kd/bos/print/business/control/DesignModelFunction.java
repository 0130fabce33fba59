/*
 * Resolves Function-typed model nodes by name, through reflection, to one of the static getters
 * below, each of which only forwards to a format or function helper.
 */
package kd.bos.print.business.control;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.print.business.control.model.FormatModel;
import kd.bos.print.business.designer.function.FunctionBuilder;
import kd.bos.print.business.designer.function.InitFunctionUtil;

/**
 * 设计器控件模型XML中 DataType="Function" 的节点取值：Method 属性为本类的一个公共静态无参方法名。
 */
public class DesignModelFunction {

    public static Object executeMethod(String method) {
        try {
            // getMethod finds only public methods without parameters, and invoke with a null
            // target suits static ones. An unknown name, or an exception thrown inside the method,
            // becomes a KDBizException that carries the reflection exception's message.
            Method m = DesignModelFunction.class.getMethod(method);
            return m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("design model function " + method + ": " + e.getMessage());
        }
    }

    /** 日期格式 */
    public static List<Map<String, String>> getDateFormats() {
        return FormatModel.getDateFormats();
    }

    /** 时间格式 */
    public static List<Map<String, String>> getTimeFormats() {
        return FormatModel.getTimeFormats();
    }

    /** 公式函数 */
    public static List<FunctionBuilder> getFunctions() {
        return InitFunctionUtil.getFun();
    }
}
