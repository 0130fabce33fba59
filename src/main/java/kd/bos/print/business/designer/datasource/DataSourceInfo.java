/*
 * Carries one form's designer data-source tree, together with the entity id, form id, form name,
 * version and minimum version it was built for. The six-argument constructor fills every field
 * except containWf, which stays false until setContainWf is called. Apart from those two setters,
 * the fields are fixed after construction. The no-argument constructor leaves them all null.
 */
package kd.bos.print.business.designer.datasource;

import java.util.List;
import java.util.Map;

/**
 * 设计器数据源：表单的数据源树（系统字段、单据字段……）及其版本。
 */
public class DataSourceInfo {

    private String entityId;

    private String formId;

    private String formName;

    private List<Map<String, Object>> dataSource;

    private String version;

    private String minVersion;

    private boolean containWf;

    public DataSourceInfo() {
    }

    public DataSourceInfo(String entityId, String formId, String formName, List<Map<String, Object>> dataSource,
            String version, String minVersion) {
        this.entityId = entityId;
        this.formId = formId;
        this.formName = formName;
        // The list is kept as passed in, so later changes to it show through getDataSource.
        this.dataSource = dataSource;
        this.version = version;
        this.minVersion = minVersion;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getVersion() {
        return version;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public List<Map<String, Object>> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<Map<String, Object>> dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isContainWf() {
        return containWf;
    }

    public void setContainWf(boolean containWf) {
        this.containWf = containWf;
    }
}
