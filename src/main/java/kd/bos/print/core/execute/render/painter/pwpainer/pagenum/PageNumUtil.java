/*
 * Finds the widgets that show the total page count, in both the designer element tree and the
 * printed page widgets. A widget counts as one when its datasource equals the System key and its
 * bind field contains getPageTotal(). modifyDesignTotalWidgetId prefixes their ids in the design
 * tree, and recoreTotalWidget collects them into a map keyed by id. removeTotalPageWidget strips
 * those that have output text from a page and returns their page positions as PageNumItem entries.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IElement;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

import org.apache.commons.lang3.StringUtils;

public class PageNumUtil {

	/**
	 * 判断是否总页数text对象，可反复调用
	 */
	private static boolean isTotalTextObj(IElement widget) {
		// TextObject and AbstractCell are both read through IBindFieldSupport; any other element
		// type is never a total.
		if (!((widget instanceof TextObject) || (widget instanceof AbstractCell))) {
			return false;
		}
		IBindFieldSupport pwText = (IBindFieldSupport) widget;
		String datasource = pwText.getDatasource();
		String bindField = pwText.getBindField();
		// DsKey=System并且包含化解式getPageTotal()才认为是总页数元素对象
		if (StringUtil.equals(datasource, "$DsKey=[System]") && StringUtils.isNotBlank(bindField)
				&& bindField.contains("getPageTotal()")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否需要绘制的总页数text widget
	 */
	private static boolean totalWidgetNeedToDraw(IPrintWidget widget) {
		if (!isTotalWidget(widget)) {
			return false;
		}
		PWText pwText = (PWText) widget;
		// Besides being a total widget, a PWText must already carry non-blank output text to be
		// drawn; blank or null text returns false.
		if (StringUtils.isNotBlank(pwText.getOutputText())) {
			// 有值才会绘制总页数
			return true;
		}
		return false;
	}

	public static boolean isTotalWidget(IPrintWidget widget) {
		// Only PWText widgets qualify, which is what lets callers cast to PWText once this returns
		// true.
		if (!(widget instanceof PWText)) {
			return false;
		}
		PWText pwText = (PWText) widget;
		String datasource = pwText.getDatasource();
		String bindField = pwText.getBindField();
		// DsKey=System并且包含化解式getPageTotal()才认为是总页数元素对象
		if (StringUtil.equals(datasource, "$DsKey=[System]") && StringUtils.isNotBlank(bindField)
				&& bindField.contains("getPageTotal()")) {
			return true;
		}
		return false;
	}

	/**
	 * 修改设计器中总页数控件ID
	 * 
	 * 返回是否有总页数水印
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IElement> boolean modifyDesignTotalWidgetId(int prefix,
			List<T> designPages) {
		// 遍历所有元素，然后找到总页数元素对象
		boolean hasTotalWidget = false;
		// A null or empty list returns false without changing any id.
		if (designPages == null || designPages.isEmpty()) {
			return hasTotalWidget;
		}
		for (IElement reportObject : designPages) {
			// Containers are checked first, so an element that is a container is searched through
			// its children and is never treated as a total itself.
			if (reportObject instanceof IContainer) {
				List<T> children = (List<T>) ((IContainer) reportObject).getChildren();
				boolean childHasTotalWidget = modifyDesignTotalWidgetId(prefix, children);
				// This keeps a true result once it is set: if hasTotalWidget is already true it
				// stays true, otherwise it takes the child's result.
				hasTotalWidget = hasTotalWidget ? hasTotalWidget : childHasTotalWidget;
			} else if (isTotalTextObj(reportObject)) {
				// 是总页数元素对象
				reportObject.setId(prefix + reportObject.getId());
				hasTotalWidget = true;
			} else if (reportObject instanceof AbstractGrid) {
				AbstractGrid layoutGrid = (AbstractGrid) reportObject;
				int rowsCount = layoutGrid.getRowsCount();
				int columnsCount = layoutGrid.getColumnsCount();
				for (int i = 0; i < rowsCount; i++) {
					AbstractRow row = layoutGrid.getRow(i);
					for (int j = 0; j < columnsCount; j++) {
						AbstractCell cell = row.getCell(j);
						if (cell != null) {
							List<T> children = (List<T>) cell.getChildren();
							// A cell with no children may itself be a total; a cell with children
							// is searched through them instead, and its own binding is ignored.
							if (children == null || children.size() <= 0) {
								if (isTotalTextObj(cell)) {
									cell.setId(prefix + cell.getId());
									hasTotalWidget = true;
								}
							} else {
								boolean childHasTotalWidget = modifyDesignTotalWidgetId(prefix, children);
								hasTotalWidget = hasTotalWidget ? hasTotalWidget : childHasTotalWidget;
							}
						}
					}
				}
			}
		}
		return hasTotalWidget;
	}

	/**
	 * 递归查找总页数元素对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IPrintWidget> void recoreTotalWidget(List<T> widgets, int marginLeft, int marginTop,
			int pageWidth, int pageHeight, Map<String, PageNumWidget> totalWidgetMap) {
		// Nothing is added for a null or empty list.
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		for (IPrintWidget widget : widgets) {
			if (widget instanceof IPrintWidgetContainer) {
				IPrintWidgetContainer container = (IPrintWidgetContainer) widget;
				List<T> children = (List<T>) container.getChildren();
				// Container children are searched recursively with the same margins and page size.
				recoreTotalWidget(children, marginLeft, marginTop, pageWidth, pageHeight, totalWidgetMap);
			} else if (isTotalWidget(widget)) {
				PWText target = (PWText) widget;
				// Entries are keyed by widget id, so a later widget with the same id replaces an
				// earlier one.
				totalWidgetMap.put(target.getId(),
						new PageNumWidget(target, marginLeft, marginTop, pageWidth, pageHeight));
			} else if (widget instanceof AbstractPWGrid) {
				AbstractPWGrid layoutGrid = (AbstractPWGrid) widget;
				int rowsCount = layoutGrid.getRowsCount();
				int columnsCount = layoutGrid.getColumnCount();
				for (int i = 0; i < rowsCount; i++) {
					AbstractPWGridRow row = layoutGrid.getRow(i);
					for (int j = 0; j < columnsCount; j++) {
						AbstractPWGridCell cell = row.getCell(j);
						if (cell != null) {
							List<IPrintWidget> cellChildren = cell.getChildren();
							// 单元格存在子元素时，记录其中的总页数控件
							if (cellChildren != null && !cellChildren.isEmpty()) {
								Iterator<IPrintWidget> childrenIter = cellChildren.iterator();
								while (childrenIter.hasNext()) {
									IPrintWidget cellChild = childrenIter.next();
									if (isTotalWidget(cellChild)) {
										totalWidgetMap.put(cellChild.getId(), new PageNumWidget(
												(PWText) cellChild, marginLeft, marginTop, pageWidth, pageHeight));
									}
								}
							} else if (isTotalWidget(cell)) {
								// 是总页数对象
								PWText pwText = cellCopy(cell, layoutGrid.getColumn(j).getWidth(), row.getHeight());
								totalWidgetMap.put(pwText.getId(), new PageNumWidget(pwText, marginLeft, marginTop,
										pageWidth, pageHeight));
							}
						}
					}
				}
			}
		}
	}

	private static PWText cellCopy(AbstractPWGridCell cell, int width, int height) {
		// The new PWText carries the cell's id, binding, datasource, printable flag, and font
		// size, font, font name and colour; no other style attributes are copied.
		PWText copy = new PWText();
		copy.setId(cell.getId());
		Style cellStyle = cell.getStyle();
		StyleAttributes sa = Styles.getEmptySA();
		sa.setFontSize(cellStyle.getFontSize());
		sa.setFont(cellStyle.getFont());
		sa.setFontName(cellStyle.getFontName());
		sa.setFontColor(cellStyle.getFontColor());
		copy.setStyle(Styles.getStyle(sa));
		copy.setBindField(cell.getBindField());
		copy.setDatasource(cell.getDatasource());
		copy.setPrintable(cell.isPrintable());
		copy.setType("Text");
		Rectangle rectangle = copy.getRectangle();
		// When the new PWText has no rectangle, one is created at x 0, y 0; only the width and
		// height are set.
		if (rectangle == null) {
			rectangle = new Rectangle();
		}
		// 尺寸取单元格所在的列宽和行高
		rectangle.width = width;
		rectangle.height = height;
		copy.setRectangle(rectangle);
		return copy;
	}

	/**
	 * 移除总页数widget
	 *  
	 */
	public static List<PageNumItem> removeTotalPageWidget(PWPage pwPage) {
		// Positions are built up as page coordinates: a top-level widget uses its own x and y, a
		// container child adds the container's x and y, and a grid cell adds the running column
		// and row offsets.
		List<PageNumItem> pageNumItems = new ArrayList<>();
		List<AbstractPrintWidget> pageChildren = pwPage.getChildren();
		Iterator<AbstractPrintWidget> iterator = pageChildren.iterator();
		while (iterator.hasNext()) {
			AbstractPrintWidget widget = iterator.next();
			// Removal goes through the iterator so the page's child list can shrink while it is
			// being walked.
			if (totalWidgetNeedToDraw(widget)) {
				pageNumItems.add(new PageNumItem(widget.getId(), widget.getRectangle().x, widget.getRectangle().y));
				iterator.remove();
			} else if (widget instanceof IPrintWidgetContainer) {
				IPrintWidgetContainer container = (IPrintWidgetContainer) widget;
				List<AbstractPrintWidget> children = container.getChildren();
				// Only the direct children of the container are checked and removed; deeper levels
				// are not visited.
				if (children != null && !children.isEmpty()) {
					Iterator<AbstractPrintWidget> childrenIter = children.iterator();
					while (childrenIter.hasNext()) {
						AbstractPrintWidget child = childrenIter.next();
						if (totalWidgetNeedToDraw(child)) {
							pageNumItems.add(new PageNumItem(child.getId(),
									container.getRectangle().x + child.getRectangle().x,
									container.getRectangle().y + child.getRectangle().y));
							childrenIter.remove();
						}
					}
				}
			} else if (widget instanceof AbstractPWGrid) {
				AbstractPWGrid layoutGrid = (AbstractPWGrid) widget;
				List outputRows = layoutGrid.getOutputRows();
				int columnCount = layoutGrid.getColumnCount();
				int startY = layoutGrid.getRectangle().y;
				for (int i = 0; i < outputRows.size(); i++) {
					// startX resets to the grid's left edge on each row, while startY starts at
					// the grid's top and grows by each row's height.
					int startX = layoutGrid.getRectangle().x;
					AbstractPWGridRow row = (AbstractPWGridRow) outputRows.get(i);
					for (int j = 0; j < columnCount; j++) {
						AbstractPWGridCell cell = row.getCell(j);
						if (cell == null) {
							// A null cell still advances startX by its column width so later
							// columns keep their offsets; for example, with the grid at x 100 and
							// column widths 50 and 80, the second column starts at 150 and the
							// third at 230.
							startX += layoutGrid.getColumn(j).getWidth();
							continue;
						}
						List<IPrintWidget> children = cell.getChildren();
						if (children != null && !children.isEmpty()) {
							Iterator<IPrintWidget> childrenIter = children.iterator();
							while (childrenIter.hasNext()) {
								IPrintWidget child = childrenIter.next();
								if (totalWidgetNeedToDraw(child)) {
									PWText target = (PWText) child;
									pageNumItems.add(new PageNumItem(target.getId(), startX + target.getRectangle().x,
											startY + target.getRectangle().y));
									childrenIter.remove();
								}
							}
						} else {
							if (totalWidgetNeedToDraw(cell)) {
								// The cell is not removed from the grid: its output text is set to
								// empty, and the item records the copy's id at the cell's top-left
								// corner.
								PWText copy = (PWText)cell.copy();
								cell.setOutputText("");
								pageNumItems.add(new PageNumItem(copy.getId(), startX, startY));
							}
						}
						startX += layoutGrid.getColumn(j).getWidth();
					}
					startY += row.getHeight();
				}
			}
		}
		// The list is empty when the page has no total widget with output text.
		return pageNumItems;
	}
}
