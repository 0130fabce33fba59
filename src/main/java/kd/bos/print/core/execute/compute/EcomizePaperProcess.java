/*
 * Packs several paginated pages onto one sheet to save paper. addPage keeps one open sheet: the
 * first page with children becomes that sheet. Each later page has its widgets copied onto the
 * sheet, either to the right of the used area (horizontal saving) or below it (vertical saving),
 * as long as its bounds still fit. When neither fits, the open sheet is numbered and handed to the
 * render captain, and the page starts a fresh sheet. endProcess flushes the last open sheet, so it
 * must be called after the final addPage.
 */
package kd.bos.print.core.execute.compute;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 节约纸张的页面分页处理
 */
public class EcomizePaperProcess extends PaperProcess{

  /**
   * Holds the open sheet and startY, the top of the row that later horizontal placements join.
   */
  private  EcomizePaper ecomizePaper = new EcomizePaper();

  // 已提交绘制的页数
  private  int pageNum;

  /**
   * Only the two-argument constructor sets these flags. With both false, every page with children
   * ends up on its own sheet.
   */
  private  boolean  isVerEconomizePaperValue;

  private  boolean  isHorEconomizePaperValue;

  public EcomizePaperProcess() {
    super();
  }

  public EcomizePaperProcess(boolean  isHorEconomizePaperValue,boolean  isVerEconomizePaperValue){
    this.isHorEconomizePaperValue = isHorEconomizePaperValue;
    this.isVerEconomizePaperValue = isVerEconomizePaperValue;
  }

  @Override
  public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
    // Pages without children are dropped and never printed.
    if(pwPage.getChildren() == null || pwPage.getChildren().isEmpty()){
      return;
    }
    if(ecomizePaper.getPaperPainter() == null){
      // 目标页面
      APaperPainter lastPaperPainter = createPaperPainter(renderCaptain, paperInfo);
      // The first page object itself becomes the sheet, and later pages add their widgets to its
      // child list.
      lastPaperPainter.addPaintObj(pwPage);
      ecomizePaper.setPaperPainter(lastPaperPainter);
      return;
    }

    // 计算页面坐标
    Rect curRect = new Rect(0,0,0,0);
    // curRect receives this page's extent measured from the origin. headerY is the bottom of its
    // header, or 0 if there is none.
    int headerY = injectRectAndGetHeaderY(pwPage,curRect,0);

    // The used area starts at startY, so a horizontal check only counts widgets in the current
    // row.
    Rect prevRect = ecomizePaper.getContentArea();

    // 打印纸张大小
    Rectangle pageRectangle = ecomizePaper.getPageRectangle();


    // 当前空白页面足够 并且布局有节约纸张
    // 水平方向上进行节约纸张
    if(isHorEconomizePaperValue
            && pageRectangle.width - prevRect.getX2() >= curRect.getX2()
            && pageRectangle.height - ecomizePaper.getStartY() >= curRect.getY2()){
      // The page is placed at the right edge of the used area with its top at startY. For example,
      // a sheet 1000 wide with a used x2 of 400 fits a page whose content ends at x 600 or less.
      addPage2LastPage(pwPage,prevRect.getX2(),ecomizePaper.startY,0);

    }
    // 垂直方向上节约纸张
    else if(isVerEconomizePaperValue
            && pageRectangle.height - prevRect.getY2() >= curRect.getY2()
            && (pageRectangle.width >= curRect.getX2()
    )){
      // The page is shifted up by its header height and down by the used bottom. For example, a
      // used bottom of 500 and a header bottom of 80 move a widget at y 100 to y 520, and startY
      // becomes 420.
      addPage2LastPage(pwPage,0,prevRect.getY2(),headerY);
      ecomizePaper.startY = prevRect.getY2() - headerY;
    }
    // 页面无法排列
    else{
      // Neither direction fits, so the open sheet is flushed and the state cleared. The retry then
      // finds no sheet and opens a new one from this page, so the recursion ends there.
      addPageToConsume(renderCaptain,ecomizePaper.getPaperPainter());
      reset();
      addPage(renderCaptain,pwPage,paperInfo);
    }

  }

  private void addPageToConsume(RenderCaptain renderCaptain, APaperPainter<PWPage> paperPainter) throws InterruptedException {
    // pageNum counts flushed sheets from 1 and is written into the page-number texts just before
    // the handoff.
    pageNum ++;
    PWPage paintObj = paperPainter.getPaintObj();
    fillPageNum(paintObj.getChildren(),pageNum);

    PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
    if (pluginProxy != null) {
      pluginProxy.fireUnitestPlugin(PrintUntiTestPluginProxy.Method.BeforeDrawPage, paperPainter);
    }
    // put declares InterruptedException, which addPage and endProcess pass on.
    renderCaptain.put(paperPainter);
  }

  @Override
  public void endProcess(RenderCaptain renderCaptain) throws InterruptedException {
    APaperPainter<PWPage> paperPainter = ecomizePaper.getPaperPainter();
    // This is null when no page with children was ever added, in which case nothing is flushed.
    if(paperPainter != null){
      addPageToConsume(renderCaptain,paperPainter);
    }
  }

  /**
   * True only for a PWText bound to the System datasource whose bind field contains
   * getPageNumber().
   */
  private static boolean isPageNumWidget(IPrintWidget widget){
    if(!(widget instanceof PWText)){
      return false;
    }
    PWText pwText = (PWText) widget;
    String datasource = pwText.getDatasource();
    String bindField = pwText.getBindField();
    if(StringUtil.equals(datasource, "$DsKey=[System]") && StringUtils.isNotBlank(bindField)){
      if(bindField.contains("getPageNumber()")){
        return true;
      }
      return  false;
    }
    return false;
  }

  /**
   * Walks the widgets recursively, into containers and into each cell of every grid output row. It
   * replaces the pageNumber delay-var sign in the output text with the sheet number and leaves
   * blank output texts as they are.
   */
  private static void fillPageNum(List<IPrintWidget> widgets, int pageNum){
    if(widgets == null || widgets.isEmpty()){
      return;
    }
    Iterator<IPrintWidget> iterator = widgets.iterator();
    while (iterator.hasNext()){
      IPrintWidget widget = iterator.next();
      if(isPageNumWidget(widget)){
        PWText pwText = (PWText) widget;
        if(StringUtils.isNotBlank(pwText.getOutputText())){
          pwText.setOutputText(pwText.getOutputText().replace(DelayVarProvider.makeVarSign("pageNumber")
                  ,String.valueOf(pageNum)));
        }
      }else if(widget instanceof IPrintWidgetContainer){
        IPrintWidgetContainer container = (IPrintWidgetContainer) widget;
        List<IPrintWidget> children = container.getChildren();
        fillPageNum(children,pageNum);
      }else if(widget instanceof AbstractPWGrid){
        AbstractPWGrid layoutGrid = (AbstractPWGrid) widget;
        List outputRows = layoutGrid.getOutputRows();
        int columnCount = layoutGrid.getColumnCount();

        for(int i = 0;i < outputRows.size();i++){
          AbstractPWGridRow row = (AbstractPWGridRow)outputRows.get(i);
          for(int j = 0;j < columnCount;j++){
            AbstractPWGridCell cell = row.getCell(j);
            // Null cells are skipped. A cell that is not a page-number text has its children
            // walked instead.
            if(cell != null){
              if(isPageNumWidget(cell)){
                PWText pwText = cell;
                if(StringUtils.isNotBlank(cell.getOutputText())){
                  pwText.setOutputText(cell.getOutputText()
                          .replace(DelayVarProvider.makeVarSign("pageNumber")
                          ,String.valueOf(pageNum)));
                }
              }else{
                List<IPrintWidget> children = cell.getChildren();
                fillPageNum(children,pageNum);
              }
            }
          }
        }
      }
    }
  }

  /**
   * pageNum is left untouched, so numbering continues across sheets.
   */
  private void reset(){
    ecomizePaper.setPaperPainter(null);
    ecomizePaper.setStartY(0);
  }

  /**
   * Headers and footers are both PWFooter and are skipped, so only the page that opened the sheet
   * keeps them. Every other widget is moved by xScare horizontally and by yScare minus headerY
   * vertically.
   */
  private void addPage2LastPage(PWPage curPage,int xScare,int yScare,int headerY){
    List<AbstractPrintWidget> children = curPage.getChildren();
    for(AbstractPrintWidget  widget : children){
      // 对于页眉页脚而言 直接进行跳过
      if(widget instanceof PWFooter){
        continue;
      }
      // Widgets printed on every page are replaced by a copy before being shifted and added.
      if(widget.getPrintAtPage() == PrintAtPage.All){
        widget = PWidgetUtil.widgetCopyWithOutputValue(widget);
      }
      Rectangle widgetRectangle = widget.getRectangle();
      widgetRectangle.x += xScare;
      widgetRectangle.y = widgetRectangle.y - headerY + yScare;
      ecomizePaper.addChild(widget);
    }
  }

  /**
   * 注入坐标以及返回页眉的下边界坐标
   *
   * @param pwPage
   * @param rect
   * @return
   */
  private static int injectRectAndGetHeaderY(PWPage pwPage, Rect rect,int startY){
    // Fills rect with the bounding box, measured from the origin, of widgets whose top is at or
    // below startY. Footers are left out. Headers count for height but not width, and a data grid
    // is widened by its first sub grid when that sub grid sits on the right. Returns the bottom of
    // the last header seen, or 0.
    int maxX = 0;
    int maxY = 0;
    List<AbstractPrintWidget> children = pwPage.getChildren();
    int headerY = 0;
    for(AbstractPrintWidget widget :children){
      Rectangle rectangle = widget.getRectangle();
      if(rectangle.y < startY ){
        continue;
      }
      if(widget instanceof PWFooter){
        // 页脚不参与计算
        if("Footer".equals(widget.getType())){
          continue;
        }else if("Header".equals(widget.getType())){
          // 记录页眉的下边界
          headerY = rectangle.y + rectangle.height;
        }
      }

      int x = rectangle.x +rectangle.width;
      if(widget instanceof PWDataGrid){
        PWDataGrid grid = (PWDataGrid) widget;
        PWDataGrid rightGrid = null;
        if(!CollectionUtils.isEmpty(grid.getSubDataGrids())
                && (rightGrid = (PWDataGrid) grid.getSubDataGrids().get(0)) != null
                && "right".equals(rightGrid.getSubGridDirection())){
          // 加上右侧子表的宽度
          x += rightGrid.getRectangle().width;
        }
      }
      int y = getRY2(widget);
      // 需要排除掉页脚的最大值
      if(maxX < x && !(widget instanceof PWFooter)){
        maxX = x;
      }
      if(maxY < y){
        maxY = y;
      }
    }
    rect.x1 = 0;
    rect.x2 = maxX;
    rect.y1 = 0;
    rect.y2 = maxY;
    return headerY;
  }


  /**
   * Grids measure down from their top by the sum of their output row heights rather than by the
   * rectangle height. For example, a top of 100 with rows of 20 and 30 gives 150.
   */
  private static int getRY2(AbstractPrintWidget widget){
    Rectangle rectangle = widget.getRectangle();
    if(!(widget instanceof AbstractPWGrid)){
      return rectangle.y + rectangle.height;
    }
    // 表格需要加上所有的高度
    AbstractPWGrid pwGrid = (AbstractPWGrid) widget;
    List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
    int y2 = rectangle.y;
    for(AbstractPWGridRow row : outputRows){
      y2 += row.getHeight();
    }
    return y2;
  }



  private static class EcomizePaper {
    // 已有页面的绘制器
    private APaperPainter<PWPage> paperPainter;

    private int startY;

    public APaperPainter getPaperPainter() {
      return paperPainter;
    }

    public void setPaperPainter(APaperPainter<PWPage> paperPainter) {
      this.paperPainter = paperPainter;
    }

    public void addChild(AbstractPrintWidget widget){
      PWPage paintObj = paperPainter.getPaintObj();
      paintObj.getChildren().add(widget);
    }

    /**
     * The sheet size is the rectangle of the page that opened the sheet.
     */
    public Rectangle getPageRectangle(){
      PWPage paintObj = paperPainter.getPaintObj();
      Rectangle rectangle = paintObj.getRectangle();
      return rectangle;
    }

    /**
     * The used area of the current row is the bounding box of the widgets starting at or below
     * startY, with y1 set to startY.
     */
    public Rect getContentArea(){
      PWPage paintObj = paperPainter.getPaintObj();
      Rect rect = new Rect(0,0,0,0);
      injectRectAndGetHeaderY(paintObj,rect,startY);
      rect.setY1(startY);
      return rect;
    }

    public int getStartY() {
      return startY;
    }

    public void setStartY(int startY) {
      this.startY = startY;
    }
  }

  private static class Rect{
    private int x1 ;

    private int y1 ;

    private int x2 ;

    private int y2 ;

    /**
     * The arguments are taken in the order x1, x2, y1, y2, not x1, y1.
     */
    public Rect(int x1,int x2, int y1, int y2) {
       this.x1 = x1;
       this.y1 = y1;
       this.x2 = x2;
       this.y2 = y2;
    }

    public int getX1() {
      return x1;
    }

    public void setX1(int x1) {
      this.x1 = x1;
    }

    public int getY1() {
      return y1;
    }

    public void setY1(int y1) {
      this.y1 = y1;
    }

    public int getX2() {
      return x2;
    }

    public void setX2(int x2) {
      this.x2 = x2;
    }

    public int getY2() {
      return y2;
    }

    public void setY2(int y2) {
      this.y2 = y2;
    }
  }



}
