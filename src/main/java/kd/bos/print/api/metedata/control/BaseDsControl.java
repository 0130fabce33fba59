/*
 * Adds data binding to the base layout: the data-source key and its type, the bound field key, a
 * per-locale label for the binding, and a list of formula data. The text, image and code controls
 * inherit these, and the accessors store and return values as given, with no checks.
 */
package kd.bos.print.api.metedata.control;

import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * 可绑定数据源
 */
public class BaseDsControl extends BaseControl {

    /**
     * 绑定的字段Key
     */
    private String bindField;

    /**
     * 控件绑定的标注显示
     */
    private LocaleValue<String> bindText;

    /**
     * 数据源key
     */
    private String dataSource;

    /**
     * 数据源类型
     */
    private String dsType;

    /**
     * 公式数据
     */
    private List<Object> formulaData;

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public LocaleValue<String> getBindText() {
        return bindText;
    }

    public void setBindText(LocaleValue<String> bindText) {
        this.bindText = bindText;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * control's formula data.
     */
    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }
}
