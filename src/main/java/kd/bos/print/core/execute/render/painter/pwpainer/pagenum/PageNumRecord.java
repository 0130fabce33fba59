package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What is needed to draw the total page numbers after output: per file index, the removed
 * total-page widgets of its pages (page count over all files -> items), and the widgets by id.
 */
public class PageNumRecord {

	/**
	 * Page keys count across all files. With files of 3 and 2 pages, the second file's pages are
	 * keys 4 and 5.
	 */
	private Map<Integer, Map<Integer, List<PageNumItem>>> pageNumItems = new HashMap<>();

	private Map<String, PageNumWidget> pageNumWidgetMap = new HashMap<>();

	public void putPageNumItems(int fileIndex, Map<Integer, List<PageNumItem>> items) {
		// A second put for the same file index replaces the earlier items.
		pageNumItems.put(fileIndex, items);
	}

	/**
	 * The items of the pages of one file, or null when none of its pages has one.
	 */
	public Map<Integer, List<PageNumItem>> getPageNumItems(int fileIndex) {
		return pageNumItems.get(fileIndex);
	}

	public void setPageNumWidgetMap(Map<String, PageNumWidget> pageNumWidgetMap) {
		// Keeps the given map itself, so release() also clears the caller's map.
		this.pageNumWidgetMap = pageNumWidgetMap;
	}

	public PageNumWidget getPageNumWidget(String key) {
		return pageNumWidgetMap.get(key);
	}

	public void release() {
		pageNumItems.clear();
		pageNumWidgetMap.clear();
	}
}
