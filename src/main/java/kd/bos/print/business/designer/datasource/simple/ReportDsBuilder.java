/*
 * Reuses the bill tree for reports, but keys the root by entityNum when that is set, otherwise by
 * entity name, and marks the root grid-bindable.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.Map;

/**
 * 报表数据源：报表（或其它非单据实体）的字段；根节点以报表表单标识为键，
 * 报表的数据按行输出，所以它本身可绑定到数据表格。
 */
public class ReportDsBuilder extends BillDsBuilder {

    @Override
    public void init() {
        super.init();
        if (entityNum != null) {
            this.key = entityNum;
        }
    }

    @Override
    public Map<String, Object> build() {
        Map<String, Object> ds = super.build();
        ds.put("IsDataGridDs", Boolean.TRUE);
        return ds;
    }
}
