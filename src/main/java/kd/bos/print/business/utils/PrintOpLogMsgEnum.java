/*
 * Pairs each print template operation with the operation name and success text that
 * PrintOpLogUtils writes to the operation log.
 */
package kd.bos.print.business.utils;

public enum PrintOpLogMsgEnum {

    
    TPL_ADD("新增", "新增成功。"),
    TPL_COPY("复制", "复制成功。"),
    TPL_SAVE("保存", "保存成功。"),
    TPL_DELETE("删除", "删除成功。"),
    TPL_SET_DEFAULT("设为默认模板", "设为默认模板成功。"),
    TPL_SET_UN_DEFAULT("撤销默认模板", "撤销默认模板成功。"),
    TPL_DISABLE("禁用", "禁用成功。"),
    TPL_ENABLE("启用", "启用成功。"),
    TPL_IMPORT("导入", "导入成功。"),
    TPL_EXPORT("导出", "导出成功。"),
    TPL_ALLOCATE("分配", "分配成功。"),
    TPL_ALLOCATE_QUERY("分配查询", "分配查询成功。"),
    TPL_CANSEL_ALLOCATE("取消分配", "取消分配成功。"),
    TPL_CHANGE_STRATEGY("控制策略变更", "控制策略变更成功。"),
    TPL_CHANGE_ORG("变更创建组织", "变更创建组织成功。"),
    TPL_UPDATE("模板升级", "模板升级成功。");

    /**
     * Becomes the log entry's operation name.
     */
    private String opName;
    /**
     * Appended after a caller-supplied prefix such as a template number to form the log
     * description.
     */
    private String description;

    PrintOpLogMsgEnum(String opName, String description) {
        this.opName = opName;
        this.description = description;
    }

    public String getOpName() {
        return opName;
    }

    public String getDescription() {
        return description;
    }
}
