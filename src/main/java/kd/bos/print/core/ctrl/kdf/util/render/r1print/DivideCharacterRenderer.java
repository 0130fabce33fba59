/*
 * Draws a cell's text one character per equal-width box and draws vertical dividers between the
 * boxes, using separate strokes for thousands positions and the decimal point. One shared instance
 * holds the box count and a border flag. When the count is not positive, draw hands the whole text
 * to NoteTextRender. Otherwise, for currency columns, draw strips the decimal point, places the
 * text by horizontal alignment, works out where the decimal divider falls, and marks cut-off ends
 * with an ellipsis. drawLine picks the stroke and color for each divider from the DivideModel
 * supplied by the caller's object.
 */
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import kd.bos.print.core.ctrl.kdf.util.render.NoteTextRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * DivideCharacterRenderer.java
 * 
 * 本类实现单元格栏位内容的分格输出
 */
public class DivideCharacterRenderer {
    /**
     * Lazily created shared instance: every caller of shareInstance gets the same object, and so
     * the same box count and border flag.
     */
    private static DivideCharacterRenderer instance = null;
    
    // -------
    // static method
        /**
         * 本方法返回本类的实例
         */
    public static DivideCharacterRenderer shareInstance() {
        if(instance == null) {
            instance = new DivideCharacterRenderer();
        }
        return instance;
    }
    
    /**
     * 获取实例，并指定分格数
     */
    public static DivideCharacterRenderer shareInstance(int dividedCharNums, boolean drawBorder) {
        // Changes the shared instance, so this count and flag stay in effect for later callers of
        // the no-argument shareInstance until they are set again.
        DivideCharacterRenderer renderer = shareInstance();
        renderer.setDividedCharNums(dividedCharNums);
        renderer.setDrawCharBorder(drawBorder);
        return renderer;
    }
    
    // -------
    // attributes
    private int charNums = 0;
    private boolean isDrawCharBorderField = true;
    
    // -------
    // methods
    
    public boolean isDivided() {
        // A zero or negative count means no division, and draw then renders the text normally.
        return charNums > 0;
    }
    
    public void setDividedCharNums(int nums){
        charNums = nums;
    }
    
    public int getDividedCharNums(){
        return charNums;
    }
    
    /**
     * 设置是否描画分格线
     * @param isDrawBorder boolean
     */
    public void setDrawCharBorder(boolean isDrawBorder) {
        isDrawCharBorderField = isDrawBorder;
    }
    
    /**
     * 是否进行分格线的描画
     * @return boolean
     */
    public boolean isDrawCharBorder() {
        return isDrawCharBorderField;
    }
    
    /**
     * 描画
     * @param g Graphics
     * @param rect Rectangle
     * @param text String
     * @param style Style
     * @param obj 提供分格模型的对象
     */
    public void draw(Graphics g,Rectangle rect,String text,Style style, Object obj) {
        NoteTextRender ctr = NoteTextRender.shareInstance();
        if(!isDivided()) {
            ctr.draw(g,rect,text,style);
            return;
        }
        // Applies only to currency columns whose text ends in a digit. The first '.' is removed so
        // the digits fill consecutive boxes, e.g. "123.45" becomes "12345". A trailing space or a
        // non-digit ending leaves the text unchanged.
        if(obj instanceof ICurrencySupport && text.length() > 0 && !text.endsWith(" ") && isNumber(text.charAt(text.length() - 1)) && ((ICurrencySupport)obj).isCurrencyColumnSupport()) {
            int docIdx = text.indexOf('.');
            if(docIdx != -1) {
                String integer = text.substring(0,docIdx);
                String decimal = text.substring(docIdx + 1);
                
                text = integer + decimal;
            }
        }
        int textLength = text.length();
        int divideNums = getDividedCharNums();
        int startCell = 0; //从第几个单元格开始显示字符
        int startCharIndex = 0; //从第几个字符开始显示
        
        // Index of the box whose left divider marks the decimal point, two boxes before the last
        // digit. -1 means there is no decimal divider, because drawLine is only called for indexes
        // of 1 and up.
        int decimalLineIndex = -1;
        if(style.getHorizontalAlign() == Styles.HorizontalAlignment.LEFT) {
            startCell = 0;
            if(divideNums >= textLength) {
                decimalLineIndex = textLength - 2;
            }
        }else if(style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) { 
            // Right alignment: with 10 boxes, "12345" gives startCell 5 and decimalLineIndex 8, so
            // boxes 8 and 9 hold the last two digits and box 5 gets a thousands divider.
            startCell = divideNums - textLength;
            decimalLineIndex = divideNums - 2;
        }else {
            // Centered: with 10 boxes and 5 characters, startCell is 2 and the decimal divider is
            // at 5. When the text is longer than the box count, startCell goes negative and no
            // decimal divider is set.
            startCell = (divideNums - textLength) / 2;
            if(divideNums > textLength) {
                decimalLineIndex = startCell + textLength - 2;
            }else if(divideNums == textLength) {
                decimalLineIndex = divideNums - 2;
            }
        }
        boolean isLeftOutSide = false;
        // When the text is wider than the boxes, leading characters are skipped. E.g. 4 boxes with
        // right-aligned "123456" gives startCharIndex 2 and shows "3456". For currency columns the
        // left ellipsis appears only if a skipped character is a digit.
        if(startCell < 0) { 
            startCharIndex = -startCell;
            startCell = 0;
            
            //如果是金额样式的情况下，特别处理一下，只有当左侧外部有数字时才显示省略号
            if(obj instanceof ICurrencySupport && ((ICurrencySupport)obj).isCurrencyColumnSupport()) {
                for(int i = 0; i < startCharIndex; i++) {
                    if(isNumber(text.charAt(i))) {
                        isLeftOutSide = true;
                        break;
                    }
                }
            }else {
                isLeftOutSide = true;
            }
        }
        //左右都居中
        StyleAttributes sa = Styles.getSA(style);
        // Each character is centered in its own box whatever the cell's alignment.
        sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        Style charStyle = Styles.getStyle(sa);
        Graphics2D gg = (Graphics2D)g;
        int charIndex = startCharIndex;
        // The +1 spreads the full width including the right edge pixel, e.g. width 99 and 10 boxes
        // gives 10.0 per box.
        float cellWidth = (float)(rect.width + 1) / divideNums;
        
        // obj must implement IDivideCharacterSupport whenever the count is positive, or this cast
        // throws ClassCastException.
        DivideModel model = ((IDivideCharacterSupport)obj).getDivideModel();
        for(int i = 0; i < divideNums; i ++) { 
            Rectangle charRect = new Rectangle(rect);
            double x = rect.getX() + cellWidth*i;
            charRect.x = (int)x;
            charRect.width = (int)cellWidth + 1; //每个单元格的宽度，+1保证跟左右两个单元格接在一起
            
            // No divider is drawn before the first box. Dividers run from 2 pixels above to 1
            // below the cell, and they appear even in empty boxes because they are drawn before
            // the skip below.
            if(model.isShowLine() && i > 0) {
                //分格竖线
                Line2D.Double line = new Line2D.Double(x,rect.y - 2,x,rect.y + rect.height + 1);
                drawLine(gg,i,decimalLineIndex,model,line);
            }
            if(i < startCell || charIndex >= textLength) { //如果小于起始单元格或字符已显示完，则不描画字符
                continue;
            }
            String aChar = String.valueOf(text.charAt(charIndex++));
            // The first shown box becomes an ellipsis when text was cut on the left. The last box
            // becomes one when characters are still left after it.
            if((i == startCell && isLeftOutSide) || (i == divideNums -1 && charIndex < textLength)) {
                aChar = "...";
            }
            ctr.draw(g,charRect,aChar,charStyle);
        }
    }
    
    /**
     * 画分格竖线
     * @param g2 Graphics2D
     * @param nowIndex int
     * @param decimalIndex int
     * @param model DivideModel
     * @param line Line2D.Double
     */
    private void drawLine(Graphics2D g2,int nowIndex,int decimalIndex,DivideModel model,Line2D.Double line) {
        StyleAttributes ssa = model.getSSA();
                    
        //描画分格线
        Color tempColor = g2.getColor();
        Stroke stroke = g2.getStroke(); 
        // A divider is a thousands line when it lies left of the decimal divider at a distance
        // that is a multiple of 3, e.g. decimal index 8 gives thousands lines at 5 and 2.
        // Otherwise it is either the decimal line or an ordinary line.
        int which = (decimalIndex - nowIndex) % 3; 
        if(decimalIndex > nowIndex  && which == 0) {
            //如果是千分位置，则进行描画

            g2.setStroke(model.getThousandStroke());
            g2.setColor(ssa.getBorderColor(model.showThousandLine()));
            g2.draw(line);
            
            // Each branch restores the caller's color and stroke, so later drawing on the same
            // Graphics is unaffected.
            g2.setColor(tempColor);
            g2.setStroke(stroke);
                        
        } else if(decimalIndex == nowIndex) { 
            //如果是小数点的位置，则进行描画
            g2.setStroke(model.getDecimalStroke());
            g2.setColor(ssa.getBorderColor(model.showDecimalLine()));
            g2.draw(line);
                        
            g2.setColor(tempColor);
            g2.setStroke(stroke);             
        } else {
            //如果其他位置，则进行描画
          g2.setStroke(model.getOtherStroke());
          g2.setColor(ssa.getBorderColor(model.showOtherLine()));
          g2.draw(line);
                        
          g2.setColor(tempColor);
          g2.setStroke(stroke);             
        }
    }
    
    /**
     * 判断是否为数字
     * @param c
     * @return
     */
    private boolean isNumber(char c) {
        // Only ASCII digits count; other Unicode digits are not treated as numbers here.
        return '0' <= c && c <= '9';
    }
}
