/*
 * Fixes the drawing order of print widgets so it follows their order on the design pages.
 * recordPageWidgetLayer and initPageWidgetLayer read the designer pages once: the first gives each
 * widget id an index counted across all pages, and the second gives each page id its list of
 * widget ids. sortPWPageChild then reorders paginated pages using the indices, and sortWidget
 * reorders image-mode painter lists using the per-page lists. Both sorting methods catch and log
 * any exception, so a failed sort does not stop the print.
 */
package kd.bos.print.core.execute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.ui.component.BasicPainter;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.util.StringUtils;

/**
 *
 *
 * 排序元素的工具类
 *
 */
public class WidgetLayerHelpUtils {
  private static final Log log = LogFactory.getLog(WidgetLayerHelpUtils.class);

  private WidgetLayerHelpUtils(){
  }

  /**
   * 记录页面和控件的层次关系
   *
   *
   * @param designPages
   * @return
   */
  public static Map<String,Integer> recordPageWidgetLayer(List<IR1Page> designPages){
    Map<String,Integer> widgetLayerMap = new HashMap<>(16);
    // 此处投机取巧，直接使用一个全局计数器来辅助记录 层级的逻辑
    // 如果后续要支持子容器 则需要修改算法
    int layer = 0;
    // The counter keeps running from page to page, so ids on later pages always get higher
    // numbers. For example, pages with 2 and 3 children give indices 0-1 and 2-4. A repeated id
    // keeps the index of its last occurrence.
    for(IR1Page designPage : designPages){
      List<AbstractElement> widgets = designPage.getChildren();
      for(AbstractElement widget : widgets){
        widgetLayerMap.put(widget.getId(),layer);
        layer ++;
      }
    }
    return widgetLayerMap;
  }

  /**
   * 通过页面层级计算的控件层级 来对分页后的打印元素做排序
   *
   * @param widgetLayerMap
   * @param pwPages
   */
  public static void sortPWPageChild(final Map<String,Integer> widgetLayerMap,List<PWPage> pwPages){
    try{
      for(PWPage pwPage : pwPages){
        String pageId = pwPage.getId();
        List<AbstractPrintWidget> children = pwPage.getChildren();
        // Pages with a blank id or with no children are left untouched.
        if(!StringUtils.isBlank(pageId) && (children != null && !children.isEmpty())){
          children.sort((o1, o2) -> {
            // Ids missing from the map fall back to 0 and sort with the first design widget.
            // List.sort is stable, so widgets with equal indices keep their paginated order.
            int indexOne = widgetLayerMap.getOrDefault(o1.getId(),0);
            int indexTwo = widgetLayerMap.getOrDefault(o2.getId(),0);
            return indexOne - indexTwo;
          });
        }
      }
    }catch (Exception ignore){
      log.error("控件绘制前进行排序出现异常",ignore);
    }
  }

  /**
   * 通过页面层级计算的控件层级 来对图片模式下的控件进行排序
   *
   * @param designPages 设计页面
   * @return key -> 页面id value -> 元素id
   */
  public static Map<String,List<String>> initPageWidgetLayer(List<IR1Page> designPages){
    Map<String,List<String>> pageWidgetsMap = new HashMap<>(16);
    for(IR1Page designPage : designPages){
      List<String> widgetIds = new ArrayList<>(10);
      String pageId = designPage.getId();
      List<AbstractElement> widgets = designPage.getChildren();
      for(AbstractElement widget : widgets){
        widgetIds.add(widget.getId());
      }
      // If the same page id appears on two design pages, the later list replaces the earlier one.
      pageWidgetsMap.put(pageId,widgetIds);
    }
    return pageWidgetsMap;
  }

  /**
   * 图片绘制对控件进行排序
   *
   * @param pageWidgetsMap
   * @param viewPage
   * @param pageId
   */
  public static void sortWidget(final Map<String,List<String>> pageWidgetsMap,IPainter viewPage, String pageId){
    try{
      // Any viewPage that is not a Page throws here, and the exception is only logged by the catch
      // below.
      Page page = (Page) viewPage;
      Map<Integer,Object> children = page.getChildrenMap();

      final List<String> orderRule = pageWidgetsMap.get(pageId);
      if(orderRule == null || orderRule.isEmpty() || children == null || children.isEmpty()){
        return;
      }
      for(Map.Entry<Integer,Object> entry: children.entrySet()){
        // Each value of the children map is treated as its own list of painters and is sorted on
        // its own.
        List<BasicPainter> widgets = (List<BasicPainter>) entry.getValue();
        if(CollectionUtils.isEmpty(widgets)){
          continue;
        }
        Collections.sort(widgets, new Comparator<BasicPainter>() {
          @Override
          public int compare(BasicPainter o1, BasicPainter o2) {
            // indexOf returns -1 for ids not in the page's list, so unknown painters move ahead of
            // the listed ones. For example, positions 3 and -1 compare to 4, which places the
            // unknown painter first.
            int indexOne = orderRule.indexOf(o1.getId());
            int indexTwo = orderRule.indexOf(o2.getId());
            return indexOne - indexTwo;
          }
        });
      }

    }catch (Exception ignore){
      log.error("控件绘制前进行排序出现异常",ignore);
    }
  }

}
