/*
 * Holds the per-grid state of a data-grid execution: the row iterator, the row cursor, the
 * printable height left when a row is split across pages, group values, merge flags, and the
 * row-type and pagination flags. Most members are plain getters and setters. The merge map is
 * created lazily, and the grid-first-output accessors are deprecated no-ops.
 */
package kd.bos.print.core.model.widget.grid.datagrid.context;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.execute.ExecuteContext;

/**
 * 表格中上下文环境
 */
public class GridExecuteContext extends ExecuteContext
{
	/**
	 * 表格行迭代器
	 */
	private PdIterator gridIterator;
	/**
	 * 行游标位置
	 */
	private int rowCursor;
	/**
	 * 明细行是否有一个子行已经打印在页面上了
	 */
	private boolean detailRowHasOutput;
	private boolean rowPagination;
	private int rowType;
	private Map<String, Boolean> mergeTypeMap;
	/**
	 * 在分割行时使用
	 * 将行打印到当前页面中时，剩余可打印部分
	 */
	private int remainRowHeight;
	private Map<String, Object> groupValue;
	
	
	/**
	 * @return the mergeTypeMap
	 */
	public Map<String, Boolean> getMergeTypeMap()
	{
		// Created on first access so callers can put into it without a null check; after
		// setMergeTypeMap(null), the next call returns a fresh empty map.
		if (mergeTypeMap == null){
			mergeTypeMap = new HashMap<String, Boolean>(16);
		}
		return mergeTypeMap;
	}

	/**
	 * @param mergeTypeMap the mergeTypeMap to set
	 */
	public void setMergeTypeMap(Map<String, Boolean> mergeTypeMap)
	{
		this.mergeTypeMap = mergeTypeMap;
	}

	/**
	 * 得到行游标
	 */
	public int getRowCursor()
	{
		return rowCursor;
	}

	/**
	 * 设置行游标
	 */
	public void setRowCursor(int curIndex)
	{
		this.rowCursor = curIndex;
	}
	
	/**
	 * 得到table待渲染高度 
	 */
	public int getRemainRowHeight()
	{
		return remainRowHeight;
	}

	/**
	 * 设置table待渲染高度 
	 */
	public void setRemainRowHeight(int remainRowHeight)
	{
		this.remainRowHeight = remainRowHeight;
	}
	
	/**
	 * 得到table分组值 
	 */
	public Map<String, Object> getGroupValue()
	{
		return groupValue;
	}

	/**
	 * 设置table分组值 
	 */
	public void setGroupValue(Map<String, Object> groupValue)
	{
		this.groupValue = groupValue;
	}

	/**
	 * @return the gridIterator
	 */
	public PdIterator getGridIterator()
	{
		return gridIterator;
	}

	/**
	 * @param gridIterator the gridIterator to set
	 */
	public void setGridIterator(PdIterator gridIterator)
	{
		this.gridIterator = gridIterator;
	}

	public boolean isDetailRowHasOutput()
	{
		return detailRowHasOutput;
	}

	public void setDetailRowHasOutput(boolean detailRowHasOutput)
	{
		this.detailRowHasOutput = detailRowHasOutput;
	}

	/**
	 * Always returns false, whatever was passed to the setter.
	 */
	@Deprecated
	public boolean isGridFirstOutput()
	{
		return false;
	}

	/**
	 * Ignores its argument and stores nothing.
	 */
	@Deprecated
	public void setGridFirstOutput(boolean gridFirstOutput)
	{
		return;
	}

	public boolean isRowPagination()
	{
		return rowPagination;
	}

	public void setRowPagination(boolean rowPagination)
	{
		this.rowPagination = rowPagination;
	}

	/**
	 * 得到行的类型
	 */
	public int getRowType()
	{
		return rowType;
	}

	/**
	 * 设置行的类型。
	 */
	public void setRowType(int rowType)
	{
		this.rowType = rowType;
	}
}
