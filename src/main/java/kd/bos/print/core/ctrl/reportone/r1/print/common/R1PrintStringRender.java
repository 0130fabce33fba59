/*
 * Draws one cell's text by choosing among three renderers based on what the target object
 * supports. When the target opts into adjust-height rendering and the text is not blank, a
 * positive divide-character count selects DivideCharacterRenderer and any other count selects
 * AdjustHeightRenderer. Otherwise a positive count still selects DivideCharacterRenderer, and only
 * non-empty text reaches the shared ComplexTextRenderer. That renderer is created together with
 * the singleton in getInstance.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ComplexTextRenderer;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideCharacterRenderer;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.component.IRender;

public class R1PrintStringRender
  implements IRender
{
  private static final Log log = LogFactory.getLog(R1PrintStringRender.class);
  private static R1PrintStringRender shareInst;
  private ComplexTextRenderer complexTextRenderer;

  /**
   * The class lock makes concurrent first calls create one instance, and complexTextRenderer is
   * set only here, so the last branch of drawText relies on the instance coming from this method.
   */
  public static synchronized R1PrintStringRender getInstance() {
    if (shareInst == null) {
      shareInst = new R1PrintStringRender();
      shareInst.complexTextRenderer = new ComplexTextRenderer();
    }
    return shareInst;
  }

  public void drawText(Graphics g, Rectangle rect, String text, Style style, Object targetObj)
  {
    // This path needs all three: the target opts in, the flag is on, and the text has
    // non-whitespace characters; it returns early so the plain path below is skipped.
    if (((targetObj instanceof IAdjustHeightRenderSupport)) && (((IAdjustHeightRenderSupport)targetObj).isUseAdjustHeightRender()) && (StringUtils.isNotBlank(text))) {
      // -1 means no splitting; only a positive count from IDivideCharacterSupport selects the
      // divided renderer.
      int divideCharNums = -1;
      if ((targetObj instanceof IDivideCharacterSupport)) {
        divideCharNums = ((IDivideCharacterSupport)targetObj).getDivideCharNums();
      }
      if (divideCharNums > 0) {
        boolean isDrawBorder = false;
        if (style != null) {
          // A non-null left border on the style makes the divided renderer draw borders; a null
          // style means no borders.
          isDrawBorder = style.getBorderLineStyle(Styles.Position.LEFT).isNullBorder() ? false : true;
        }
        DivideCharacterRenderer renderer = DivideCharacterRenderer.shareInstance(divideCharNums, isDrawBorder);
        String drawText = "";
        if (text != null) {
          drawText = text;
        }
        renderer.draw(g, rect, drawText, style, targetObj);
      } else {
        // A count of zero or less, or a target without IDivideCharacterSupport, falls through to
        // height-adjusted drawing.
        AdjustHeightRenderer.draw(g, rect, text, style);
      }
      return;
    }
    // The same choice is repeated for targets not using adjust-height and for blank text, so blank
    // text such as three spaces is still passed to the divided renderer when the count is
    // positive.
    int divideCharNums = -1;
    if ((targetObj instanceof IDivideCharacterSupport)) {
      divideCharNums = ((IDivideCharacterSupport)targetObj).getDivideCharNums();
    }
    if (divideCharNums > 0) {
      boolean isDrawBorder = false;
      if (style != null) {
        isDrawBorder = style.getBorderLineStyle(Styles.Position.LEFT).isNullBorder() ? false : true;
      }
      DivideCharacterRenderer renderer = DivideCharacterRenderer.shareInstance(divideCharNums, isDrawBorder);
      String drawText = "";
      if (text != null) {
        drawText = text;
      }
      // Null text is replaced with an empty string first, so the divided renderer never receives
      // null.
      renderer.draw(g, rect, drawText, style, targetObj);
    }
    else if (!StringUtil.isEmptyString(text))
      this.complexTextRenderer.draw(g, rect, text, style);
  }
}
