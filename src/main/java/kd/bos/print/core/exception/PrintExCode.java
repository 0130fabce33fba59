/*
 * String error codes carried by print exceptions, separating a general print failure from
 * template, report-run, page-limit, plugin and missing-template errors.
 */
package kd.bos.print.core.exception;

public interface PrintExCode {

    /**
     * 打印错误标识码
     */
    String PRINT_ERROR = "-1";

    /**
     * 设计模板错误
     */
    String DESIGN_TPL_ERROR = "0";

    /**
     * 运行报表错误
     */
    String GRID_RUN_ERROR = "1";
    
    /**
     * 超过界面限制页数
     */
    String PAGE_OVER_LIMIT = "2";

    /**
     * 插件操作错误
     */
    String PLUGIN_OP_ERROR = "3";
    
    /**
     * 模板不存在
     */
    String TPL_NOT_EXIST = "4";
}
