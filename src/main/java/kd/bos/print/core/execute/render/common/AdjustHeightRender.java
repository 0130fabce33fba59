/*
 * Draws a cell's text into a rectangle using one of three painters: a divided-character renderer
 * when the target reports a positive divide count, the adjust-height path in
 * AdjustHeightRenderUtil when the target opts into it and the text is not blank, and the
 * instance's ComplexTextRenderer otherwise. For R1PLabelCell targets, drawText first rebuilds the
 * rectangle and converts the cell's LineWrapParam sizes to print points, so every later branch
 * sees those values. The private adjustHeight helper re-wraps the text when the cell carries no
 * precomputed text height.
 */
package kd.bos.print.core.execute.render.common;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ComplexTextRenderer;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideCharacterRenderer;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.model.ui.component.IRender;
import kd.bos.print.core.model.ui.component.R1PLabelCell;

public class AdjustHeightRender implements IRender
{
    /**
     * Used only by the fallback branch; getInstance returns a new object on each call, so each
     * renderer has its own copy.
     */
    private ComplexTextRenderer complexTextRenderer = new ComplexTextRenderer();

    /**
     * 获取一个新的渲染器实例
     *     
     * @return AdjustHeightRender
     *     <pre>
     *      返回渲染器实例
     *     </pre>
     */
    public final static AdjustHeightRender getInstance()
    {
        return new AdjustHeightRender();
    }

    @Override
    public void drawText(Graphics g, Rectangle rect, String text, Style style, Object targetObj)
    {
    	// Stays null for targets that are not R1PLabelCell, and ComplexTextRenderer then receives
    	// null.
    	LineWrapParam lineWrapParam = null;
    	float[] flexOffset = null;
    	//套打字段多行时，重置rect，完全按照desinger逻辑
    	if(targetObj instanceof R1PLabelCell) {
    		//单行或有最小高度时，用rect给的默认高度
    		R1PLabelCell r1PLabelCell = (R1PLabelCell) targetObj;
    		lineWrapParam = r1PLabelCell.getLineWrapParam();
    		if (lineWrapParam.isWordFlex()) {
    	    	flexOffset = r1PLabelCell.getFlexOffset();
    	    }
        	int minW2 = (int) KPrintUtil.lomToPrintPoint(lineWrapParam.getMinW());
    		int maxW2 = (int) KPrintUtil.lomToPrintPoint(lineWrapParam.getMaxW());
    		// NoWrap keeps text on one line, so the widest allowed box is used; every other rule
    		// wraps at the minimum width.
    		int w = lineWrapParam.getRule() == LineWrapRule.NoWrap ? maxW2 : minW2;
    		int minH2 = (int) KPrintUtil.lomToPrintPoint(lineWrapParam.getMinH());
    		int borderLeft = (int) (2 * style.getBorderLineStyle(Styles.Position.LEFT).getWidth());
    		int borderTop = (int) (2 * style.getBorderLineStyle(Styles.Position.TOP).getWidth());
    		// The rectangle is overwritten, not offset: the origin moves in by one border width
    		// and the size shrinks by two, e.g. a 1pt top border and minH2 of 40 give y=1 and
    		// height 38.
    		rect.x = (int) style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
    		rect.y = (int) style.getBorderLineStyle(Styles.Position.TOP).getWidth();
    		rect.height = minH2 - borderTop;
        	rect.width = w - borderLeft;
        	// Writes the converted print-point sizes back into the cell's param, so later
        	// renderers work in the same units as rect.
        	lineWrapParam.minW(minW2).maxW(maxW2).minH(minH2);
    	}
        if (targetObj instanceof IAdjustHeightRenderSupport && ((IAdjustHeightRenderSupport)targetObj).isUseAdjustHeightRender()
                && StringUtils.isNotBlank(text))
        {
            int divideCharNums = -1;
            if (targetObj instanceof IDivideCharacterSupport)
            {
                divideCharNums = ((IDivideCharacterSupport)targetObj).getDivideCharNums();
            }
            // A positive divide count takes priority over adjust-height drawing; only the left
            // border decides whether the divided renderer draws borders.
            if (divideCharNums > 0)
            {
                boolean isDrawBorder = false;
                if (style != null)
                {
                    isDrawBorder = !style.getBorderLineStyle(Styles.Position.LEFT).isNullBorder();
                }
                DivideCharacterRenderer renderer = DivideCharacterRenderer.shareInstance(divideCharNums, isDrawBorder);
                String drawText = "";
                if (text != null)
                {
                    drawText = text;
                }
                renderer.draw(g, rect, drawText, style, targetObj);
            }
            else
            {

                //根据垂直对齐方式计算Y方向偏移
                float offsetY = 0;
                if(targetObj instanceof R1PLabelCell) {
                    R1PLabelCell labelCell = (R1PLabelCell)targetObj;
                    float textHeight = labelCell.getTextHeight();
                    Rect paddingRect = style.getPadding();
                    int padding = paddingRect.getTop() + paddingRect.getBottom();
                    float unUseHeight = 0f;
                    // With no precomputed height, the text is wrapped again into the current box
                    // height minus 2, and only the text that fits is kept, so a cell whose row
                    // count was reduced draws its truncated lines.
                    if (textHeight <= 0){
                        //单独处理下，当重置行数导致字段高度不足
                        //如：三行，重置两行，则需要最小高度根据设置了两行来计算出。
                        int calHeight = rect.height - 2;
                        //R1Print已经处理了左右边框
                        int calWidth = rect.width;
                        AdjustHeightInfo adjustHeightInfo = adjustHeight(text, style, calHeight, calHeight, calWidth);
                        unUseHeight = (float) (rect.getHeight() - padding - adjustHeightInfo.getTextHeight());
                        text = adjustHeightInfo.getUsedText();
                    }else{
                        //再次计算高度偏移用lom 转为pixel可能导致计算出现偏差 
                        unUseHeight = (float) (rect.getHeight() - padding - Util.lom2Pixel((int) textHeight));
                    }
                    // The offset comes only from leftover height; e.g. rect height 100, padding 10
                    // and text 60 leave 30, giving 0 for TOP, 15 for MIDDLE and 30 for any other
                    // alignment. Overflowing text keeps offset 0.
                    if (unUseHeight > 0) {
                        if (style.getVerticalAlign() == Styles.VerticalAlignment.TOP) {
                            offsetY = 0;
                        } else if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
                            offsetY = unUseHeight / 2;
                        } else {
                            offsetY = unUseHeight;
                        }
                    }
                }
                // Targets that are not label cells always draw here with offsetY 0 and no flex
                // offsets.
                AdjustHeightRenderUtil.draw(g, rect, text, style, offsetY, flexOffset);
            }
        }
        else
        {
        	// Repeats the divided-character check for targets that skip adjust-height drawing or
        	// whose text is blank.
        	int divideCharNums = -1;
            if (targetObj instanceof IDivideCharacterSupport)
            {
                divideCharNums = ((IDivideCharacterSupport)targetObj).getDivideCharNums();
            }
            if (divideCharNums > 0)
            {
                boolean isDrawBorder = false;
                if (style != null)
                {
                    isDrawBorder = !style.getBorderLineStyle(Styles.Position.LEFT).isNullBorder();
                }
                DivideCharacterRenderer renderer = DivideCharacterRenderer.shareInstance(divideCharNums, isDrawBorder);
                String drawText = "";
                if (text != null)
                {
                    drawText = text;
                }
                renderer.draw(g, rect, drawText, style, targetObj);
            }
            else if (!StringUtil.isEmptyString(text))
            {
            	complexTextRenderer.draw(g, rect, text, style, lineWrapParam);
            }
        }
    }

    /**
     * Wraps with offsetY 0, then adds top and bottom padding and border widths to the used height
     * only; drawText reads the text height and used text, which stay as adjustCal returned them.
     */
    private static AdjustHeightInfo adjustHeight(String text, Style style, int minH, int maxH, int width)
    {
        AdjustHeightInfo result = AdjustHeightRenderUtil.adjustCal(text, style, minH, maxH, width, 0);
        Rect padding = style.getPadding();
        int top = padding.getTop();
        int bottom = padding.getBottom();
        if (style != null)
        {
            top += style.getBorderLineStyle(Styles.Position.TOP).getWidth();
            bottom += style.getBorderLineStyle(Styles.Position.BOTTOM).getWidth();
        }
        result.setUsedHeight(result.getUsedHeight() + top + bottom);
        return result;
    }
}
