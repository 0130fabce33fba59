/*
 * Pagination context for a layout grid: it remembers the row at which the last page break was
 * requested, and a row whose output is deferred. setRowCursorMemo, when asked to check, throws if
 * the same row requests a break again, which stops an endless paging loop. resetState clears the
 * memo. The dead and relive hooks do nothing and always report not dead and no relive request.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid.context;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;

/**
 * 版面表格执行上下文环境
 */
public class LayoutGridExecuteContext extends ExecuteContext implements IPaginationSupport.IPaginationContext
{
	/**
	 * 行分页标识
	 */
	private int _rowCursorMemo = -1;
	/**
	 * 延时输出的行
	 */
	private PWLayoutGridRow _rowDelayOutput;

	@Override
	public void resetState()
	{
		_rowCursorMemo = -1;
	}

	/**
	 * E.g. with the memo at -1, (5, true) stores 5; a second (5, true) throws with row 5 in the
	 * message; (5, false) just stores 5.
	 */
	public void setRowCursorMemo(int rowIndex, boolean toCheck) throws R1PrintException
	{
		// -1 means no break has been recorded since the last reset, so the first request is never
		// rejected.
		if( toCheck && _rowCursorMemo != -1 && _rowCursorMemo == rowIndex )
		{
			StringBuilder sb = new StringBuilder();
			sb.append(ResManager.loadKDString("不可能总是这一行要求分页，会死循环的！", "LayoutGridExecuteContext_0", "bos-print-core", new Object[0]));
			sb.append(ResManager.loadKDString("这可能是模板设计不合理造成的，也可能是打印引擎的问题。", "LayoutGridExecuteContext_1", "bos-print-core", new Object[0]));
			sb.append(ResManager.loadKDString(" 行：", "LayoutGridExecuteContext_2", "bos-print-core", new Object[0]));
			sb.append(rowIndex);
			throw new R1PrintException(sb.toString());
		}
		_rowCursorMemo = rowIndex;
	}

	public int getRowCursorMemo()
	{
		return _rowCursorMemo;
	}

	public void setRowDelayOutput(PWLayoutGridRow outputRow)
	{
		_rowDelayOutput = outputRow;
	}

	public PWLayoutGridRow getRowDelayOutput()
	{
		return _rowDelayOutput;
	}

	@Override
	public void dead()
	{
	}

	@Override
	public void relive()
	{
	}

	@Override
	public boolean isDead()
	{
		return false;
	}

	@Override
	public boolean isRequestRelive()
	{
		return false;
	}
}
