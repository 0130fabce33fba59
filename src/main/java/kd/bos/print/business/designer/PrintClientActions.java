/*
 * Names client actions as string constants; interface fields are implicitly public static final.
 */
package kd.bos.print.business.designer;

public interface PrintClientActions {

    public static final String UPDATE_META="updateMeta";

    public static final String UPDATE_DS = "updateDs";
    public static final String UPDATE_SORT_FIELDS = "updateSortFields";

    String UPDATE_FILTER_SETTING = "updateFilterSetting";
}
