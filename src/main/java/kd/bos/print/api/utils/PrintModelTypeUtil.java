/*
 * Maps a model type name to one of four print model constants. BaseFormModel and BillFormModel
 * both map to billForm. Any unmatched name, null included, maps to dynamic.
 */
package kd.bos.print.api.utils;

public class PrintModelTypeUtil {

    public static final String MODEL_DYNAMIC = "dynamic";

    public static final String MODEL_BILLFORM = "billForm";

    public static final String MODEL_QUERYLIST = "querylist";

    public static final String MODEL_REPORT = "report";

	public static String bosModelType2Print(String modelType) {
		// The literals are the receivers of equals, so a null modelType matches nothing and
		// reaches the final return.
		if("BaseFormModel".equals(modelType)||"BillFormModel".equals(modelType)) {
			return MODEL_BILLFORM;
		}else if("QueryListModel".equals(modelType)) {
			return MODEL_QUERYLIST;
		}else if("ReportFormModel".equals(modelType)) {
			return MODEL_REPORT;
		}else if("DynamicFormModel".equals(modelType)) {
			return MODEL_DYNAMIC;
		}
		return MODEL_DYNAMIC;
	}
        
}
