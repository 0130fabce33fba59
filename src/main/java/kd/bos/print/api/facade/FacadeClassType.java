/*
 * Categories under which PrtFacadeFactory registers and looks up extension classes.
 */
package kd.bos.print.api.facade;

public enum FacadeClassType {
    /**
     * 数据源定制
     */
    DATASOURCE,
    /**
     * 模板升级定制
     */
    TEMPLATE_UPGRADE,
    /**
     * 打印服务
     */
    PRINT_SERVICE,
    /**
     * 控件模型定制
     */
    PRINT_CONTROL,
    /**
     * 模板查找修改
     */
    PRINT_TEMPLATE
}
