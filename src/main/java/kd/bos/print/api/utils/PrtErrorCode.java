package kd.bos.print.api.utils;

/**
 * 打印异常编码
 */
public interface PrtErrorCode {
	
	/**
	 * Codes are strings and are compared as strings, not numbers.
	 */
	String PRINT_ERROR = "-1";
	
	String DESIGN_TPL_ERROR = "0"; //模板问题
	
	String GRID_RUN_ERROR = "1"; //网格运行时异常
	
	String PAGE_OVER_LIMIT = "2";//页数超过限制
	
	String DS_NOTFOUND_ERROR = "3";//数据源不存在错误
	
	String IMPT_TPL_ERROR = "4";//模板导入异常
}
