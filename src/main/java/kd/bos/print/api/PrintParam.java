/*
 * Print request sent to the service: the PrintWork settings plus the id of the bill form that
 * triggered the print.
 */
package kd.bos.print.api;

import java.io.Serializable;

/**
 * 打印传递给服务的数据
 **/
public final class PrintParam extends PrintWork implements Serializable {

	// 当前在哪个单据操作的打印
	private String billFormId;

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}
}
