/*
 * Serializable holder of approve-line settings: a line type and a sort as strings, and three
 * include flags for user nodes, images and calls, each false unless set. PrintMetadata keeps one
 * in its wfParam field.
 */
package kd.bos.print.api.metedata;

import java.io.Serializable;

public class WFParam implements Serializable {
	private String approveLineType;
	private String approveLineSort;
	private boolean includeUserNode;
	private boolean includeImg;
	private boolean includeCall;

	public String getApproveLineType() {
		return approveLineType;
	}

	public void setApproveLineType(String approveLineType) {
		this.approveLineType = approveLineType;
	}

	public String getApproveLineSort() {
		return approveLineSort;
	}

	public void setApproveLineSort(String approveLineSort) {
		this.approveLineSort = approveLineSort;
	}

	public boolean isIncludeUserNode() {
		return includeUserNode;
	}

	public void setIncludeUserNode(boolean includeUserNode) {
		this.includeUserNode = includeUserNode;
	}

	public boolean isIncludeImg() {
		return includeImg;
	}

	public void setIncludeImg(boolean includeImg) {
		this.includeImg = includeImg;
	}

	public boolean isIncludeCall() {
		return includeCall;
	}

	public void setIncludeCall(boolean includeCall) {
		this.includeCall = includeCall;
	}
}
