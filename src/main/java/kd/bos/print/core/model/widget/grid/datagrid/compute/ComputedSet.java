/*
 * Collects the expression of every compute cell in a data grid and drives those expressions
 * through a print run. The constructor scans all rows and cells and stores each compute cell's
 * expression keyed by the cell id. computing feeds the current data row to every stored
 * expression. mark clones an expression for an output widget, stores the clone keyed by that
 * widget and counts it as unsure on the widget's page. fill clears template statistics at a level,
 * confirms each clone, and releases a clone once its value is settled. reset clears template
 * statistics and drops every pending clone.
 */
package kd.bos.print.core.model.widget.grid.datagrid.compute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueCompute;

/**
 * 一个计算集合，它将表格中的所有计算体装入自身，从而实现：
 * <ul>
 * <li>遍历执行所有计算体</li>
 * <li>根据计算体的执行情况克隆计算体</li>
 * <li>根据每个计算体的是否运行结束，将其输出到页面</li>
 * </Ul>
 */
public class ComputedSet
{
	/**
	 * 插件包ID
	 */
	private static final String BOS_PRINT_CORE = "bos-print-core";
	/**
	 * 标头单元格中的”不统计“属性
	 */
	private static final String FIELD_NONSTAT = "r1-print.non-statistic";
	/**
	 * Holds two kinds of entries: String keys are treated as template expressions, and any other
	 * key is an output widget with its runtime clone still waiting for a final value; reset and
	 * fill tell the two apart only by key type.
	 */
	private HashMap<Object, AbstractExpr> exprs = new HashMap<Object, AbstractExpr>(16);

	public ComputedSet(PWDataGrid grid, int levels)
	{
		initStatsRuntimeValue(grid, levels);
	}

	public void reset()
	{
		Iterator<Map.Entry<Object, AbstractExpr>> itKeys = exprs.entrySet().iterator();
		while( itKeys.hasNext() )
		{
			Map.Entry<Object, AbstractExpr> entryPair = itKeys.next();
			Object key = entryPair.getKey();
			if( key instanceof String )
			{
				AbstractExpr expr = entryPair.getValue();
				// Template statistics are cleared at level 0, while non-String entries (pending
				// clones) are removed outright.
				expr.clearStat(0);
			}
			else
				itKeys.remove();
		}
	}

	private void initStatsRuntimeValue(PWDataGrid grid, int levelCount)
	{
		int rc = grid.getRowsCount();
		for( int i = 0; i < rc; i++ )
		{
			AbstractPWDataGridRow row = grid.getRow(i);
			int cc = row.getCellCount();
			for( int j = 0; j < cc; j++ )
			{
				PWDataGridCell cell = row.getCell(j);
				ACellValue cv = cell.getCellValue();
				// 单元格类型 4 为计算单元格
				if( cv != null && cv.getCellType() == 4 )
					exprs.put(cell.getId(), ((CellValueCompute) cv).getExpr());
			}
		}
	}

	public void computing(IWidgetExecuteHelper helper, String ds) throws R1PrintException
	{
		// When the data source's non-statistic field reads "true" (case-insensitive), the whole
		// row is skipped for every expression.
		if( StringUtil.equalsIgnoreCase("true", helper.getDataHelper().getFieldValue(ds, FIELD_NONSTAT).toString()) )
			return;

		// Template and clone entries are both visited, so each pending clone keeps accumulating
		// rows until fill confirms it.
		Iterator it = allExprs();
		while( it.hasNext() )
		{
			AbstractExpr expr = (AbstractExpr) it.next();
			try
			{
				expr.computing(helper, ds);
			}
			catch( SyntaxErrorException e )
			{
				// A syntax error from any expression stops the pass and is rethrown as
				// R1PrintException with a localized message.
				throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。", "ComputedSet_0", BOS_PRINT_CORE, new Object[0]), e);
			}
		}
	}

	public void mark(AbstractPrintWidgetText outputWidget)
	{
		// Precondition: the widget's id must equal the id of a compute cell registered by the
		// constructor, because the template is looked up by that id.
		AbstractExpr expr = exprs.get(outputWidget.getId());
		AbstractExpr newExpr = expr.runtimeClone();
		exprs.put(outputWidget, newExpr);
		PWPage ownerOutputPage = outputWidget.getOwnerOutputPage();
		if( ownerOutputPage == null )
			return;
		// Pairs with unsureReduce in fill, so the page counts the widgets whose value is not yet
		// settled.
		ownerOutputPage.unsureIncrease();
	}

	public void fill(int level) throws R1PrintException
	{
		Iterator<Map.Entry<Object, AbstractExpr>> itKeys = exprs.entrySet().iterator();
		while( itKeys.hasNext() )
		{
			Map.Entry<Object, AbstractExpr> pair = itKeys.next();
			Object key = pair.getKey();
			AbstractExpr expr = pair.getValue();
			// Template entries only have their statistics cleared at the level whose group ended;
			// the other entries are output clones to confirm.
			if( key instanceof String )
				expr.clearStat(level);
			else
			{
				try
				{
					expr.confirmReturnValue(level);
				}
				catch( SyntaxErrorException ex )
				{
					throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。", "ComputedSet_0", BOS_PRINT_CORE, new Object[0]), ex);
				}
				// Clones that are still unsure stay in the map and are checked again on a later
				// fill call.
				if( !expr.isReturnValueUnsure() )
				{
					AbstractPrintWidgetText outputWidget = (AbstractPrintWidgetText) key;
					outputWidget.runLastScript();
					PWPage ownerOutputPage = outputWidget.getOwnerOutputPage();
					if( ownerOutputPage != null )
						ownerOutputPage.unsureReduce();
					// Removing through the entry iterator keeps the ongoing iteration valid.
					itKeys.remove();
				}
			}
		}
	}

	/**
	 * Yields the map's values in key order; remove is rejected so callers cannot change the map
	 * through it.
	 */
	private Iterator allExprs()
	{
		return new Iterator()
		{
			Iterator itKey = exprs.keySet().iterator();

			@Override
			public boolean hasNext()
			{
				return itKey.hasNext();
			}

			@Override
			public Object next()
			{
				return exprs.get(itKey.next());
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException(ResManager.loadKDString("不支持", "ComputedSet_1", BOS_PRINT_CORE, new Object[0]));
			}
		};
	}
}
