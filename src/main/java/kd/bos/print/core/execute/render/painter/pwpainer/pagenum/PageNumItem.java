/*
 * Records the id and the page x and y of a total-page widget that PageNumUtil took out of a page.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

public class PageNumItem {
	private String key;

	private int rY1;

	private int rX1;

	PageNumItem(String key, int rX1, int rY1) {
		this.key = key;
		this.rY1 = rY1;
		this.rX1 = rX1;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getrY1() {
		return rY1;
	}

	public int getrX1() {
		return rX1;
	}

}
