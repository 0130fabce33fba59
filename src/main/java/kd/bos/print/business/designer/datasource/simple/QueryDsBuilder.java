package kd.bos.print.business.designer.datasource.simple;

/**
 * 查询数据源：查询实体的字段按单据数据源的方式组织（表头字段、单据体）。
 */
public class QueryDsBuilder extends BillDsBuilder {
}
