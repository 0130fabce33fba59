/*
 * Three message kinds a caller can report: success, tip and error.
 */
package kd.bos.print.api.facade.param;

public enum ShowMsgEnum {
	SUCCESS,
	TIP,
	ERROR;
}
