/*
 * Element that stores and returns a data source name.
 */
package kd.bos.print.core.model;

/**
 * 是否支持绑定数据源
 */
public interface IDatasourceSupport {

    void setDatasource(String datasource);

    String getDatasource();
}
