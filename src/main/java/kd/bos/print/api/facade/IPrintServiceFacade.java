/*
 * Hooks around the print service; each default is pass-through: both operate hooks return true,
 * and exceptionProcess returns the same exception it receives.
 */
package kd.bos.print.api.facade;

import java.util.Map;

/**
 * 聚合打印种执行打印方法定制接口
 *
 */
public interface IPrintServiceFacade {

    /**
     * 执行打印操作前
     */
    default void beforeDoPrint(Map<String, Object> params) {
    }

    /**
     * 执行打印服务之前，你可以在此处接管打印并直接返回
     */
    default boolean beforeDoOperate(Map<String, Object> params) {
        return true;
    }

    /**
     * 执行打印服务之后
     */
    default boolean afterDoOperate(Map<String, Object> params) {
        return true;
    }

    /**
     * 处理打印服务异常
     */
    default Exception exceptionProcess(Exception exception) {
        return exception;
    }

}
