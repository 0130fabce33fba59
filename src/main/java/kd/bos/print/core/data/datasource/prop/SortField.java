/*
 * Turns a list of sort settings into one row comparator for DataRowSet rows. Each SortField reads
 * its bound field from a row through fetchValue, compares the two values with valueComparator and
 * applies the direction held in orderBy. buildComparators chains one comparator per setting in
 * list order, so a later setting only breaks ties left by earlier ones. Null, NullField and
 * empty-string values all count as the smallest value.
 */
package kd.bos.print.core.data.datasource.prop;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class SortField {

    /**
     * Compared case-insensitively, so any other orderBy, including null, sorts ascending.
     */
    private static final String DEFAULT_ORDER_BY = "DESC";

    private static final String BLANK = "";

    /**
     * 数据源（为主数据，则为空；为子报表，为子报表数据源名称）
     */
    private String dataSource;

    /**
     * 字段id
     */
    private String bindField;
    
    /**
     * 字段名称
     */
    private String bindName;

    /**
     * 排序方式,asc升序,desc降序
     */
    private String orderBy;

    private Comparator<DataRowSet> buildFieldComparator(){
        // Missing or blank values sort as the smallest: with "asc" a blank o1 yields -1 and goes
        // first, with "desc" it yields 1 and goes last.
        final int nullFactory = (DEFAULT_ORDER_BY.equalsIgnoreCase(orderBy)) ? -1 : 1;
        return (row1, row2) -> {

            if (row1 == row2)
                return 0;

            Object o1 = fetchValue(row1);
            Object o2 = fetchValue(row2);

            if (o1 == null || BLANK.equals(o1))
            {
                if (o2 == null || BLANK.equals(o2)) {
                    return 0;
                }

                return -nullFactory;
            }

            if (o2 == null || BLANK.equals(o2)) {
                return nullFactory;
            }

            // Direction is applied by reversing valueComparator only for non-blank pairs, so the
            // blank placement above is not flipped a second time.
            return DEFAULT_ORDER_BY.equalsIgnoreCase(orderBy)
                    ? valueComparator().reversed().compare(o1, o2)
                    : valueComparator().compare(o1, o2);

        };
    }

    /**
    * 构建比较器
    */
    private Comparator<Object> valueComparator(){
        // Dispatches on the runtime type of o1 and casts o2 to that same type, so both rows must
        // hold the same value type for this field. Types not listed, such as Double, compare as
        // equal and leave the order to the next comparator in the chain.
        return (Object o1, Object o2) ->{

            if (o1 == null) {
                return -1;
            }

            if (o2 == null) {
                return 1;
            }

            if (o1 instanceof BigDecimal)
            {
                return (((BigDecimal) o1).compareTo((BigDecimal) o2));
            }
            else if (o1 instanceof Date)
            {
                return (((Date) o1).compareTo((Date) o2));
            }
            else if (o1 instanceof Integer)
            {
                return ((Integer) o1).compareTo((Integer) o2);
            }
            else if (o1 instanceof Long)
            {
                return ((Long) o1).compareTo((Long) o2);
            }
            else if (o1 instanceof String)
            {
                return ((String)o1).compareTo((String)o2);
            }
            else if (o1 instanceof BigInteger)
            {
                return ((BigInteger)o1).compareTo((BigInteger)o2);
            }

            return 0;
        };
    }


    /**
    * 取值
    */
    private Object fetchValue(DataRowSet sortedObj){
        // A missing field and a NullField both become null, so the blank rule in
        // buildFieldComparator handles them.
        Field field = sortedObj.getField(getBindField());
        if(field != null && !(field instanceof NullField)){
            return field.getValue();
        }
        return null;
    }

    /**
    * 生成比较生成器
    */
    public static <T> Comparator<T> buildComparators(List<SortField> sortFieldList){
        // A null list and an empty list both return null, so callers must handle a null
        // comparator.
        if(sortFieldList == null){
            return null;
        }
        List<Comparator> comparators = sortFieldList.stream().map(SortField::buildFieldComparator).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(comparators)){
            // The first setting is the primary key. For example, settings [date desc, code asc]
            // become dateDesc.thenComparing(codeAsc), which compares code only when the dates are
            // equal or both blank.
            Comparator filedComparator = comparators.remove(0);
            for(Comparator comparator : comparators){
                filedComparator = filedComparator.thenComparing(comparator);
            }
            return filedComparator;
        }
        return null;
    }


    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public static String getDefaultOrderBy() {
        return DEFAULT_ORDER_BY;
    }


    public String getDataSource() {
        return dataSource;
    }

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
    
    
}
