/*
 * Writes buffered print papers into sheets of a POI workbook. handPaper queues each XlsPaper while
 * merging its vertical lines into one shared column set and counting its horizontal lines. When
 * the columns cannot be merged or the row budget is reached, it flushes the queue. outputOnce
 * creates a fresh sheet, converts each paper to an APaper through PaperHelper, and has XlsHelper
 * lay out rows, columns and cells at a running row offset. endOutput must run last: it flushes
 * what remains, then rewrites the page-total cells recorded in the shared XlsContext once the
 * final page count is known.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class OutputHelper
{
	/**
	 * 含义：一个Sheet页缓存的最大行数。 其中：超过的话先输出已缓存的页。
	 */
	private final static int MAXROW = 20000;

    /**
     * 含义：标注哪个坐标位置被占用的信息的MAP。<br>
     * 组成格式：boolean[横行值][竖列值]
     */
	boolean[][] _takenMap; 

    /**
     * 含义：当前页的输出类。<br>
     * 组成格式：<code>APaper</code>
     */
	private APaper _outputPaper;

    /**
     * 含义：截止到目前为止,总共输出的行数偏移量。
     */
	private int _offset=0;

    /**
     * 含义：缓存的要输出坐标数组的对象。<br>
     * 组成格式：有序的数组。从小打到排的坐标值
     */
	private LinesList _verticalLines;
	
	private Workbook _book;
	private Sheet _sheet;
	private HashMap _styleMap;
	
	private Logger _log=Logger.getLogger(OutputHelper.class);
    /**
     * 含义：缓存的要输出的页对象<br>
     * 组成格式：<code>XlsPaper</code>
     */
	private XlsNodeContainer _container=new XlsNodeContainer(20);

    /**
     * 含义：页转换辅助类<br>
     */
	private PaperHelper _paperHelper;
    
    /**
     * Print setup of the sheet currently being written. setPaperType changes it for each paper, so
     * the last paper written decides the sheet's paper size.
     */
    private PrintSetup _sp;

    private XlsHelper _xlsHelper;
    
    /**
     * Bottom margin used whenever doIndent falls back to a fixed value.
     */
    private final  float minMarginBottom = 15f;
    
    // 自定义的样式
    private Map conStyleMap;

	private Map<String, Object> para = new HashMap<>(16);
	
	/**
	 * Shared with every XlsHelper this instance creates, so page-total cell positions collected
	 * across several sheets are still available to endOutput.
	 */
	private XlsContext xlsContext = new XlsContext();
    
    /**
     * 含义：构造函数
     * @param wb
     *            Excel工作簿
     */
	public OutputHelper(Workbook wb)
	{
		this._book=wb;
		_verticalLines=new LinesList(255);
		_styleMap = new HashMap();
		this.conStyleMap = new HashMap();
		// Seeds the style cache with one centered CellStyle under a fixed key. The same map is
		// later passed to every PaperHelper.
		CellStyle cellstyle = _book.createCellStyle();
		cellstyle.setAlignment(HorizontalAlignment.CENTER);
		cellstyle.setVerticalAlignment(VerticalAlignment.CENTER);
		_styleMap.put("cellstyleisnull!!!", cellstyle);
		// Replaces the empty map with the extension parameters of the current ExecuteContext.
		// These are forwarded to each XlsHelper in beforeOutputPapers.
		para = ExecuteContext.get().getExtParam();
	}

    /**
     * 含义：添加一个一页数据<br>
     * 执行过程：1.将一页的数据加入垂直坐标集合缓存中。 2.将数据缓存；
     * @param Paper
     *            <code>XlsPaper</code>
     */
	public void handPaper(XlsPaper Paper, int heightIndention, int widthIndention)
	{
		boolean isSuccess=false;
		_log.info(String.format(ResManager.loadKDString("添加新页面：%s", "OutputHelper_0", "bos-print-core", new Object[0]),Paper.getId()));
		try
		{
			LinesList lines=Paper.getVerticalLines();
			// With no vertical lines, isSuccess stays false, so the paper is never queued
			// directly.
			if(lines!=null)
			  isSuccess=_verticalLines.add(lines);
			else
			{
				lines=null;
			}
            _offset+=Paper.getHorizonLines().size();
            // Queue only if the columns merged and the row count is still below MAXROW. Example:
            // with 19,990 lines already counted, a paper with 15 lines reaches 20,005 and triggers
            // a flush instead.
            if(isSuccess&&_offset<MAXROW)//没有超过256列并且没有超过最大行限制，将PAPER数据缓存到容器中
            {
                _container.add(Paper);
            }
            else if (_container.size()==0)//超过256列并且没有缓存的PAPER数据，不能输出;
            {
            	// Nothing is queued to flush, so the paper is dropped and its line count is taken
            	// back out of the offset.
            	_offset-=Paper.getHorizonLines().size();
            	_log.error(ResManager.loadKDString("一页的列数已经超过256列！！！无法导出", "OutputHelper_1", "bos-print-core", new Object[0]));
			}
			else //输出数据,重新添加数据
			{
				// Flushes the queue to a new sheet, which also resets the shared columns and
				// offset. The paper is then retried. Because the queue is empty on the retry, it
				// is either queued or dropped, and the recursion stops.
				outputOnce(heightIndention, widthIndention);
				//再处理
				handPaper(Paper, heightIndention, widthIndention);
			}
		}
		catch (OutOfSizeException e)
		{
			// The whole paper is skipped when merging its lines overflows the LinesList.
			_log.error(ResManager.loadKDString("批量添加一个页面的边框时出错！！！", "OutputHelper_2", "bos-print-core", new Object[0]));	 
		}
	}
	
	public void endOutput(int heightIndention, int widthIndention) {
		// Flushes any queued papers, creating a sheet even when the queue is empty.
		outputOnce(heightIndention, widthIndention);
		Map<String, List<Point>> pageTotalIndexs = xlsContext.getPageTotalIndxMap();
		for (Map.Entry<String, List<Point>> entry : pageTotalIndexs.entrySet()) {
			String sheetName = entry.getKey();
			Sheet sheet = _book.getSheet(sheetName);
			if (sheet == null) continue;
			List<Point> pointList = entry.getValue();
			for (Point point : pointList) {
				// Each recorded point holds the row in x and the column in y. Rows or cells that
				// no longer exist are skipped.
				Row row = sheet.getRow(point.x);
				if (row == null) continue;
				Cell cell = row.getCell(point.y);
				if (cell == null) continue;
				cell.setCellValue(KPrintUtil.parsePageVariant(cell.getStringCellValue(), xlsContext.getPageTotal()));
			}
		}
		// Clears the recorded positions so that a later endOutput does not rewrite these cells a
		// second time.
		xlsContext.getPageTotalIdSet().clear();
		pageTotalIndexs.clear();
	}
	
    /**
     * 含义：输出缓存数组中的内容 执行过程：
     * 1.处理Paper里的每一行数据。 2.处理Paper里的每一个Cell 3.将Paper里的每一个Cell输出到POI的API中。 注：XlsPaper直接转化为APaper
     */
	public void outputOnce(int heightIndention, int widthIndention) 
	{
		beforeOutputPapers();
		this._offset = 0;
		Iterator iter = _container.iterator();
		// This local XlsPaper hides the _outputPaper field, which is an APaper set inside process.
		// Only the field is seen by drawSheet and drawEmptyPage.
		XlsPaper _outputPaper=null;
		while (iter.hasNext())
		{
			_outputPaper =(XlsPaper) iter.next();
			
	        // Orientation and paper size come from PaintPaperInfo when present. Otherwise a print
	        // attribute set is fetched by calling the painter info's getPrintRequestAttributeSet
	        // by name.
	        if(_outputPaper.getPaintPaperInfo() != null){
	        	setPaperType(_outputPaper.getPaintPaperInfo());
	        }else{
        	   setPaperType((PrintRequestAttributeSet)_outputPaper.getPainterInfo().invokeGet("getPrintRequestAttributeSet"));
	        }
	        
	        this.process(_outputPaper, heightIndention, widthIndention);
		    // Removing each paper as it is written leaves the queue empty for the next handPaper
		    // cycle.
		    iter.remove();
		} 
		afterOutputPapers();
	}
	
	private void beforeOutputPapers() {
	    // Columns must be in ascending order before PaperHelper and XlsHelper map positions onto
	    // them.
	    Collections.sort(this._verticalLines);
	    // Each flush writes to a new sheet, so papers queued together always share one sheet.
	    this._sheet = this._book.createSheet();
	    
	    this._paperHelper = new PaperHelper(this._book, this._verticalLines, this._styleMap);
	    this._xlsHelper = new XlsHelper(this.xlsContext);
	    this._xlsHelper.setPara(para);
	    this._xlsHelper.updateSheet(this._sheet, this.conStyleMap);//更新Sheet页的视图操作。
	    this._sp = this._sheet.getPrintSetup();
	    this._sp.setHeaderMargin(0.0);
	    this._sp.setFooterMargin(0.0);
	    this._sheet.setMargin((short) 2, 0.0);
	    this._sheet.setMargin((short) 3, 0.0);
	    this._sheet.setMargin((short) 0, 0.0);
	    this._sheet.setMargin((short) 1, 0.0);
	    this._sheet.setDisplayGridlines(false); //隐藏表格的网格线
	}
	
	private void afterOutputPapers() {
	    this._offset = 0;

	    // The next batch starts with no columns, so its papers can use up to the full LinesList
	    // capacity again.
	    this._verticalLines = new LinesList(255);

	    this._paperHelper = null;
	    this._sheet = null;

	    this._takenMap = null;

	    this._container.clear();
	}
	
    /**
     * 含义：准备处理参数
     * @param paper
     */
	private void process(XlsPaper paper, int heightIndention, int widthIndention)
	{
		// The rows this paper writes are measured by comparing XlsHelper's last row before and
		// after output.
		int preLastRow = this._xlsHelper.getLastRow();
        if(paper.getChildren() == null || paper.getChildren().size() == 0)
        {
            // A paper without children becomes one fixed-height row, and the offset advances by
            // exactly one.
            drawEmptyPage();
            return;
        }
		initMap(paper);
        // Horizontal lines are sorted only now, after their count has sized _takenMap, so the rows
        // come out in ascending order.
        Collections.sort(paper.getHorizonLines());
        
        this._outputPaper = this.exprotPaper(paper);

		init(paper, heightIndention, widthIndention);
        
		this.drawSheet();
        
        int lastRow = this._xlsHelper.getLastRow();
        this._offset += (lastRow - preLastRow);
	}
	
    /**
     * 含义：将XlsPaper对象转化为APaper对象
     * @param paper
     *            <code>XlsPaper</code>
     * @return <code>APaper</code>
     */
    private APaper exprotPaper(XlsPaper paper)
    {
        APaper returnPaper = this._paperHelper.exportPaper(paper);
        return returnPaper;
    }

    /**
     * 含义：初始化数据<br>
     *       执行过程：1.初始化边距数据。
     *       2.初始化行数据。
     *       3.初始化列数据。
     * @param paper
     *            <code>XlsPaper</code>
     */
    private void init(XlsPaper paper, int heightIndetion, int widthIndection)
    {
    	float[] margins = doIndent(paper, heightIndetion, widthIndection);
    	// Passes the top and bottom margins, then the height factor (indices 0, 1, 4), to the
    	// rows. The left and right margins and the width factor (indices 2, 3, 5) go to the
    	// columns.
    	_xlsHelper.initRows(_offset, margins[0], margins[1], margins[4],
    			_outputPaper, paper.getHorizonLines());
        _xlsHelper.initCols(margins[2], margins[3], margins[5], _verticalLines);
    }
    
    /**
     * 含义：处理数据<br>
     * 执行过程：构造POI需要的Workbook对象
     * @see kd.bos.print.core.ctrl.print.xls.exobject.BasicCell
     */
    private void drawSheet()
    {
    	Map children = this._outputPaper.getChildren();

        List keys = new ArrayList(children.keySet());
        // Child lists are keyed by Integer and written in ascending key order, so lower keys are
        // output first.
        Collections.sort(keys);
        
        Iterator iter = keys.iterator();
        while (iter.hasNext())
        {
            Integer key = (Integer)iter.next();
            List childArray = (List) this._outputPaper.getChildren().get(key);
            for (int i = 0; i < childArray.size(); i++)
            {
                BasicCell toOutput = (BasicCell) childArray.get(i);

                this._xlsHelper.outputCell(toOutput, this._takenMap, this._offset, 0, 0);
            }
        }
        // Only the first paper written by this XlsHelper runs with the first-page flag set.
        this._xlsHelper.setFirstPage(false);
    }

    /**
     * 含义：初始化数据
     * @param paper
     */
    private void initMap(XlsPaper paper)
    {
    	this._takenMap = new boolean[paper.getHorizonLines().size()][this._verticalLines.size()];
		for (int i = 0; i < this._takenMap.length; i++)
		{
			boolean[] row = this._takenMap[i];
			for (int j = 0; j < row.length; j++)
			{
				this._takenMap[i][j] = false;
			}
		}
    }
    
    /**
     * 含义：对当前页进行边界控制。
     * @param paper
     * @return float[6] 依次表示上、下、左、右边界及高、宽缩放比例
     */
    private float[] doIndent(XlsPaper paper, int heightIndention, int widthIndection){
    	LinesList horizonLines = paper.getHorizonLines();
		// Requires at least one horizontal line on the paper and one shared vertical line. The
		// first lines give the top and left margins, and the distance from the last lines to the
		// paper edge gives the bottom and right margins.
		float height = heightIndention, width = widthIndection;
		float contentHeight = horizonLines.getChild(0).getValue();
		float contentWidth = _verticalLines.getChild(0).getValue();
		float topMargin = contentHeight, bottomMargin = paper.getHeight()
				- horizonLines.getChild(horizonLines.size() - 1).getValue();
		float leftMargin = contentWidth, rightMargin = paper.getWidth()
				- _verticalLines.getChild(_verticalLines.size() - 1).getValue();
		contentHeight = horizonLines.getChild(horizonLines.size() - 1)
				.getValue();
		contentWidth = _verticalLines.getChild(_verticalLines.size() - 1)
				.getValue();

		// If the margins already fill the allowance, they are trimmed instead of scaled. Example:
		// height 40, top 30, bottom 25 gives reduce 20, so top becomes 10, bottom 5, and the
		// factor is 1. With height 30, top 30 and bottom 10, only top reaches 15, so top becomes
		// 30-(30-10)=10 and bottom becomes 15.
		if (topMargin + bottomMargin >= height) {
			float reduce = height / 2;

			if (topMargin >= reduce && bottomMargin >= reduce) {
				topMargin = topMargin - reduce;
				bottomMargin = bottomMargin - reduce;
			} else {
				if (topMargin >= reduce) {
					topMargin = topMargin - (height - bottomMargin);
					bottomMargin = minMarginBottom;
				} else {
					bottomMargin = bottomMargin - (height - topMargin);
					topMargin = 0;
				}
			}
			height = 1f;
		} else {
			// Otherwise the content is scaled. Example: height 100, top 20, bottom 30 leaves 50.
			// If the last line is at 500, the factor is (500-50)/500=0.9, top becomes 0 and bottom
			// becomes 15.
			height = height - (topMargin + bottomMargin);
			height = (contentHeight - height) / contentHeight;
			topMargin = 0f;
			bottomMargin = minMarginBottom;
		}

		// Same rules as for height, except a trimmed or scaled right margin becomes 0 rather than
		// minMarginBottom.
		if (leftMargin + rightMargin >= width) {
			float reduce = width / 2;
			if (leftMargin >= reduce && rightMargin >= reduce) {
				leftMargin = leftMargin - reduce;
				rightMargin = rightMargin - reduce;
			} else {
				if (leftMargin >= reduce) {
					leftMargin = leftMargin - (width - rightMargin);
					rightMargin = 0f;
				} else {
					rightMargin = rightMargin - (width - leftMargin);
					leftMargin = 0f;
				}
			}
			width = 1f;
		} else {
			width = width - (leftMargin + rightMargin);
			width = (contentWidth - width) / contentWidth;
			leftMargin = 0f;
			rightMargin = 0f;
		}
		
		return new float[]{topMargin, bottomMargin, leftMargin, rightMargin, height, width};
    }
    
    
    /**
     * 含义：空白页的打印
     */
    private void drawEmptyPage()
    {
        LinesList hLines = new LinesList(2);
        try
        {
            hLines.add(new Location(10));
            hLines.add(new Location(30));
        }
        catch (OutOfSizeException e)
        {
        }
        // Two lines at 10 and 30 give one row spanning 20 units, written at the current offset
        // with a 0.9 height factor.
        this._xlsHelper.initRows(this._offset, 0, 0, 0.9f, _outputPaper, hLines);
        this._offset++;
    }

    /**
     * 含义：清除样式的缓存
     */
	public void clearStyleMap()
	{
		this._styleMap.clear();
		// Requires outputOnce to have run at least once, since _xlsHelper is first created in
		// beforeOutputPapers.
		this._xlsHelper.conStyleMap.clear();
	}
    
    private void setPaperType(PaintPaperInfo paperInfo)
    {
    	R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
		// Once any paper on a sheet sets landscape, the sheet stays landscape, since nothing here
		// sets portrait.
		if ("LANDSCAPE".equalsIgnoreCase(r1PrintInfo.getOrientation())) {
			_sp.setLandscape(true); 
		}
    	
		try {
			// Only sizes that match ISO A3, A4, A5, B4 or B5 change the paper size; any other size
			// leaves the setup as it was. Lookup failures are logged and ignored.
			MediaSizeName media = MediaSize.findMedia(r1PrintInfo.getPaperSize().width / 10,
					r1PrintInfo.getPaperSize().height / 10, MediaSize.MM);
			if (media == MediaSizeName.ISO_A3) {
				_sp.setPaperSize((short) 8);
			} else if (media == MediaSizeName.ISO_A4) {
				_sp.setPaperSize(PrintSetup.A4_PAPERSIZE);
			} else if (media == MediaSizeName.ISO_A5) {
				_sp.setPaperSize((short) 11);
			} else if (media == MediaSizeName.ISO_B4) {
				_sp.setPaperSize((short) 12);
			} else if (media == MediaSizeName.ISO_B5) {
				_sp.setPaperSize((short) 13);
			}
		} catch (Exception e) {
			_log.error(
					ResManager.loadKDString("获取纸张类型失败", "XlsExport_4", "bos-print-core", new Object[0]), e);
		}
    }
    
    private void setPaperType(PrintRequestAttributeSet printRequestAttribute){
    	
    	 try {
			
    		// The attribute string is compared as is; a missing attribute is read as "null" and
    		// matches nothing.
    		if("landscape".equals(String.valueOf(printRequestAttribute.get(Class.forName("javax.print.attribute.standard.OrientationRequested"))))){
				_sp.setLandscape(true); 
			}
			// The media attribute's string form is searched in the order a3, a4, a5, b4, b5, and
			// the first match wins. A missing attribute becomes "null" and sets nothing.
			String type = String.valueOf(printRequestAttribute.get(Class.forName("javax.print.attribute.standard.Media")));
			if(type.contains("a3")){
				_sp.setPaperSize((short) PrintSetup.A3_PAPERSIZE);
			}else if (type.contains("a4")){
				_sp.setPaperSize((short) PrintSetup.A4_PAPERSIZE);
			}else if (type.contains("a5")){
				_sp.setPaperSize((short) PrintSetup.A5_PAPERSIZE);
			}else if (type.contains("b4")){
				_sp.setPaperSize((short) PrintSetup.B4_PAPERSIZE);
			}else if (type.contains("b5")){
				_sp.setPaperSize((short) PrintSetup.B5_PAPERSIZE);
			}

		} catch (ClassNotFoundException e) {
        	_log.error(ResManager.loadKDString("类加载异常"
					, "OutputHelper_5", "bos-print-core", new Object[0]), e);
		}
    }

	public XlsContext getXlsContext() {
		return xlsContext;
	}
}
