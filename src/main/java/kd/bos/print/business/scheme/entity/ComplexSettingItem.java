/*
 * A plain holder for one print-condition row, with getters and setters and no logic: each setter
 * only stores its argument, so a reader gets back exactly what was set, including null.
 */
package kd.bos.print.business.scheme.entity;

/**
 * 打印条件（打印方案高级设置）的一行：过滤类型 1 为条件过滤、2 为“其它”，
 * 满足条件的单据用该行的模板打印。Read back from the stored condition JSON.
 */
public class ComplexSettingItem {

    /**
     * Rows with enable set to false are still held here; this type never skips them.
     */
    private boolean enable;

    private int filtertype;

    private String filtername;

    /**
     * 过滤条件：JSON字符串，或已解析的对象
     */
    private Object filtercondition;

    /**
     * Id of the print template for documents that match this row.
     */
    private String filtertemplateid;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getFiltertype() {
        return filtertype;
    }

    public void setFiltertype(int filtertype) {
        this.filtertype = filtertype;
    }

    public String getFiltername() {
        return filtername;
    }

    public void setFiltername(String filtername) {
        this.filtername = filtername;
    }

    public Object getFiltercondition() {
        return filtercondition;
    }

    public void setFiltercondition(Object filtercondition) {
        this.filtercondition = filtercondition;
    }

    public String getFiltertemplateid() {
        return filtertemplateid;
    }

    public void setFiltertemplateid(String filtertemplateid) {
        this.filtertemplateid = filtertemplateid;
    }
}
