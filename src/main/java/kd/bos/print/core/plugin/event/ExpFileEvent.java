package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired before a result file is written; a plugin may rename it. The index counts the files of
 * the task from 1.
 */
@SdkPublic
public class ExpFileEvent implements Serializable {

	private String fileName;

	/**
	 * Fixed at construction. Only the file name has a setter that plugins can use.
	 */
	private int fileIndex;

	@SdkInternal
	public ExpFileEvent(String fileName, int fileIndex) {
		this.fileName = fileName;
		this.fileIndex = fileIndex;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileIndex() {
		return fileIndex;
	}
}
