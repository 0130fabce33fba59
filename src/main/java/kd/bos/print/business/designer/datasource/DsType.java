/*
 * Lists the node kinds of the designer data-source tree. Each constant's code equals its name, and
 * the builders write its icon string into a node's "Icon" entry.
 */
package kd.bos.print.business.designer.datasource;

/**
 * 设计器数据源树中节点的数据源类型；code 写入模板控件的 dsType。
 */
public enum DsType {

    Sys("Sys", "xitong"),
    Main("Main", "danju"),
    Entry("Entry", "fenlu"),
    Subentry("Subentry", "zifenlu"),
    Ref("Ref", "guanlian"),
    Custom("Custom", "zidingyi"),
    Attach("Attach", "fujian"),
    Workflow("Workflow", "gongzuoliu"),
    Approveline("Approveline", "shenpiyijian"),
    Approveactivity("Approveactivity", "shenpijiedian");

    private final String code;

    private final String icon;

    DsType(String code, String icon) {
        this.code = code;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }
}
