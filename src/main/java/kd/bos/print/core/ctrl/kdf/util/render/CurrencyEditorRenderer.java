/*
 * Draws a money-amount cell as a row of one-digit grids, either as a header of unit labels (Title)
 * or as an amount (Body). Each draw call stores the cell bounds in fields, optionally widened to
 * cover table-cell borders. paintCloudAndLines then runs calculateAndInit, which derives the grid
 * widths and the alternating groups of three integer grids from those bounds and the digit counts.
 * The text pass, paintStrings or paintNumbers, reads the grid widths stored by that run, so it
 * must come after the grid pass. Title and Body share the same geometry code, so equal digit
 * counts and equal widths give identical grid lines.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

import kd.bos.print.core.ctrl.common.variant.Util;
import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * 按照不同风格设计的金额单元格的renderer
 */
public class CurrencyEditorRenderer {

    /**
     * 整行显示 格子 或 空格框 的 renderer
     */
    public static class Title implements IExtBasicRender {
        /**
         * 每个整数位格子的宽度
         */
        private int leftPerGrid;//「拆解」每个整数位宽度，由width/（decimalDigitCount+integerDigitCount)得到
        /**
         * Width of each decimal grid. It is taken from the pixels left after the integer grids, so
         * the decimal part absorbs any rounding in leftPerGrid.
         */
        private int rightPerGrid;
        /**
         * 断开的格子数
         * 取值可能为0/1/2
         */
        private int brokenGridCount;
        /**
         * 云矩形轮廓的数组
         */
        private Rectangle[] cloudyRects;
        /**
         * 空白矩形轮廓的数组
         */
        private Rectangle[] clearRects;

        /**
         * 云、空、云、空，这样的一个样式，在实现上，只能有一份，有可能云有两个，空只有一个;<br>
         * 所以要记录下，是哪种类型断开了；
         */
        private int brokenPosition = -1;
        //考虑表体和表头的格子对齐，分别记录左右两侧的宽度
        private int leftWidth;
        /**
         * Pixels left for the decimal grids (width minus leftWidth). It is only read inside
         * calculateAndInit.
         */
        private int rightWidth;

        /**
         * Marker values stored in brokenPosition. They tell which of the two alternating rectangle
         * lists holds the short leftmost group.
         */
        private static int CLOUDY_BROKEN_GRID = 0;

        private static int CLEAR_BROKEN_GRID = 1;

        /**
         * 整数位长度
         */
        private int integerDigitCount = 15;
        /**
         * 小数位长度
         */
        private int decimalDigitCount = 2;

        /**
         * Bounds for the current call. Each draw overwrites them, and every paint step reads them
         * rather than taking parameters.
         */
        private int x, y, width, height;
        //判断是否是在表格中的单元格，如果是就向上和向左位移1像素，宽和高各增加2像素
        private boolean needCompromiseForTableCell = true;

        public Title() {
            super();
        }

        /**
         * A Body built with the same counts lays out its grids with identical code, so its columns
         * line up under this header when the computed widths match.
         */
        public Title(int integerDigitCount, int decimalDigitCount) {
            this.integerDigitCount = integerDigitCount;
            this.decimalDigitCount = decimalDigitCount;
        }

        @Override
        public void draw(Graphics g, Shape cell, Object value, Style style) {
            Rectangle rectangle = cell.getBounds();
            // For a cell at x=10 of width 100, the grid is laid out from x=9 over width 102. The
            // left border then sits one pixel left of the cell.
            if (needCompromiseForTableCell) {
                this.x = rectangle.x - 1;
                this.y = rectangle.y - 1;
                this.width = rectangle.width + 2;
                this.height = rectangle.height + 2;

            } else {
                this.x = rectangle.x;
                this.y = rectangle.y;
                this.width = rectangle.width;
                this.height = rectangle.height;
            }

            Color oldColor = g.getColor();
            // paintCloudAndLines restores the colour it finds on entry, which is this black, so
            // the unit labels are drawn in black.
            g.setColor(Color.black);
            // Order matters: calculateAndInit, called inside this step, fills leftPerGrid and
            // rightPerGrid, which paintStrings uses to place each label.
            paintCloudAndLines(g);
            paintStrings(g);
            g.setColor(oldColor);
        }

        public void setCompromiseForTableCell(boolean needCompromiseForTableCell) {
            this.needCompromiseForTableCell = needCompromiseForTableCell;
        }

        public boolean isCompromiseForTableCell() {
            return needCompromiseForTableCell;
        }

        /**
         * 绘制云彩和分割线
         * @param g
         */
        protected void paintCloudAndLines(Graphics g) {
            // Geometry is recomputed from the current bounds and digit counts on every paint, so
            // values passed to the setters apply from the next draw on.
            calculateAndInit();
            Color old = g.getColor();

            //分割线边缘
            Color chiliarchBorderColor = UIManager.getColor("CurrencyEditor.chiliarchBorderColor");
            //分割线(普通)
            Color normalSeparatorColor = UIManager.getColor("CurrencyEditor.normalSeparatorColor");

            //边框，竖线
            g.setColor(chiliarchBorderColor);
            g.drawLine(x, y, x, y + height - 1);
            // Width was widened by 2 for table cells, so width-2 brings the right border back onto
            // the cell's last pixel column. With x=9 and width=102 that is 109 for a cell at 10 of
            // width 100; otherwise the last column is width-1.
            if (isCompromiseForTableCell()) {
                g.drawLine(x + width - 2, y, x + width - 2, y + height - 1);
            } else {
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            }
            //画图
            for (int i = cloudyRects.length - 1; i >= 0; i--) {
                Rectangle rectangle = cloudyRects[i];
                //画三格框
                g.setColor(chiliarchBorderColor);
                //竖线边缘
                g.drawLine(rectangle.x, rectangle.y - 1, rectangle.x, rectangle.y + rectangle.height);
                // Only index 0 ends at the decimal point, so only its right edge takes the radix
                // separator colour.
                if (i == 0) {//个位
                    Color radixSeparatorColor = UIManager.getColor("CurrencyEditor.radixSeparatorColor");
                    g.setColor(radixSeparatorColor);
                }
                g.drawLine(rectangle.x + rectangle.width, rectangle.y - 1, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
                g.setColor(normalSeparatorColor);
                // The last cloudy rectangle is the leftmost group. When it is the short group, it
                // spans only brokenGridCount grids: one grid needs no inner line, and two grids
                // need one line at leftPerGrid.
                if (i == cloudyRects.length - 1 && brokenGridCount != 0 && brokenPosition == CLOUDY_BROKEN_GRID) {
                    //第一个，并且，不是都不断开
                    switch (brokenGridCount) {
                        case 1:
                            break;
                        case 2:
                            g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                            break;

                    }
                } else {
                    g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                    g.drawLine(rectangle.x + leftPerGrid * 2, rectangle.y - 1, rectangle.x + leftPerGrid * 2, rectangle.y + rectangle.height);
                }

            }
            // Clear groups get no edges of their own. The edges of the neighbouring cloudy groups,
            // or the outer border when a clear group is leftmost, already bound them, so only
            // inner separators are drawn.
            for (int i = clearRects.length - 1; i >= 0; i--) {
                Rectangle rectangle = clearRects[i];
                g.setColor(normalSeparatorColor);
                // Same short-group rule as above, applied when calculateAndInit placed the
                // leftmost short group in the clear list.
                if (i == clearRects.length - 1 && brokenGridCount != 0 && brokenPosition == CLEAR_BROKEN_GRID) {
                    //第一个，并且，不是都不断开
                    switch (brokenGridCount) {
                        case 1:
                            break;
                        case 2:
                            g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                            break;

                    }
                } else {
                    g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                    g.drawLine(rectangle.x + leftPerGrid * 2, rectangle.y - 1, rectangle.x + leftPerGrid * 2, rectangle.y + rectangle.height);
                }
            }
            //在小数部分，画线
            for (int i = 1; i < decimalDigitCount; i++) {
                g.drawLine(x + leftWidth - 1 + rightPerGrid * i, y, x + leftWidth - 1 + rightPerGrid * i, y + height - 1);
            }
            g.setColor(old);
        }

        /**
         * 绘制金额位名称
         * @param g
         */
        protected void paintStrings(Graphics g) {
            // Clip and colour are saved because each label is drawn under its own clip set to its
            // grid.
            Shape oldShape = g.getClip();
            Color oldColor = g.getColor();
            //分割 整数和小数部分
            String original = "千百十亿千百十万千百十元.角分";
            String[] originals = original.split("\\.");
            String str = originals[0];
            String sub;
            if (originals.length == 2) {
                sub = originals[1];
            } else {
                sub = "";
            }
            String s;
            int width, height;
            // Labels are right-aligned to the integer grids with index = integerDigitCount - 12 +
            // i - 1. With 15 digits the last label lands in grid 14 and the first in grid 3,
            // leaving grids 0 to 2 empty. With 8 digits the first four labels get negative indexes
            // and are skipped.
            for (int i = str.length(); i > 0; i--) {
                int index = integerDigitCount - str.length() + i - 1;
                if (index >= 0) {
                    s = new String(new char[]{str.charAt(i - 1)});

                    int startX = leftPerGrid * index;
                    //y坐标
                    int startY = 0;
                    width = leftPerGrid;
                    height = this.height;

                    // Clipping to the grid stops a glyph from spilling into its neighbours. The
                    // text starts one sixth of a grid in, with its baseline placed below the
                    // vertical middle by leading plus descent.
                    g.setClip(x + startX, y + startY, width, height);
                    g.drawString(s, x + startX + (width / 6), y + startY + (height / 2) + g.getFontMetrics().getLeading() + g.getFontMetrics().getDescent());
                }
            }
            // The loop stops at the smaller of the decimal digit count and the two available
            // labels, so any extra decimal grids stay blank.
            for (int i = 0; i < decimalDigitCount && i < sub.length(); i++) {
                s = new String(new char[]{sub.charAt(i)});
                // leftPerGrid * integerDigitCount equals leftWidth, so decimal grid i starts right
                // after the integer part.
                int startX = leftPerGrid * integerDigitCount + rightPerGrid * i;
                //y坐标
                int startY = 0;
                width = rightPerGrid;
                height = this.height;
                g.setClip(x + startX, y + startY, width, height);
                g.drawString(s, x + startX + (width / 6), y + startY + (height / 2) + g.getFontMetrics().getLeading() + g.getFontMetrics().getDescent());
            }

            g.setColor(oldColor);
            g.setClip(oldShape);
        }

        public void setIntegerDigitCount(int integerDigitCount) {
            this.integerDigitCount = integerDigitCount;
        }

        public void setDecimalDigitCount(int decimalDigitCount) {
            this.decimalDigitCount = decimalDigitCount;
        }

        public int getIntegerDigitCount() {
            return this.integerDigitCount;
        }

        public int getDecimalDigitCount() {
            return this.decimalDigitCount;
        }

        /**
         * 计算使用的数量，初始化矩形轮廓信息
         */
        private void calculateAndInit() {
            // Example: width 100 with 15+2 digits gives leftPerGrid round(5.88)=6, leftWidth 90,
            // rightWidth 10 and rightPerGrid 5.
            leftPerGrid = Math.round(width * 1.0f / (integerDigitCount + decimalDigitCount));
            leftWidth = leftPerGrid*integerDigitCount;
            rightWidth = width - leftWidth;
            rightPerGrid = Math.round(rightWidth * 1.0f / decimalDigitCount);

            // Pixel width of a full three-digit group.
            int realCount = leftPerGrid * 3;
            //整数位按三位一组划分，不足三位的部分为断开的格子
            brokenGridCount = integerDigitCount % 3;
            // count includes the short group: 8 digits give brokenGridCount 2 and count 3, while
            // 15 digits give 0 and 5.
            int count = brokenGridCount == 0 ? integerDigitCount / 3 : (integerDigitCount / 3) + 1;
            List<Rectangle> cloudyCollector = new ArrayList<Rectangle>();
            List<Rectangle> clearCollector = new ArrayList<Rectangle>();
            Rectangle rectangle;
            // Rectangles alternate between cloudy and clear, starting with cloudy at i=count,
            // which is the group ending at leftWidth. For 15 digits, cloudy groups sit at 12, 6
            // and 0 grids and clear groups at 9 and 3. For 8 digits, cloudy sits at 5, clear at 2,
            // and the short cloudy group at 0 with width 2.
            boolean mark = true;
            for (int i = count; i > 0; i--) {
                if (mark) {
                    // The short group is always the last one built, anchored at the left edge x
                    // and spanning brokenGridCount grids. Its list is recorded in brokenPosition
                    // for paintCloudAndLines.
                    if (i == 1 && brokenGridCount != 0) {
                        rectangle = new Rectangle(x, y + 1, brokenGridCount * leftPerGrid, height - 2);
                        brokenPosition = CLOUDY_BROKEN_GRID;
                    } else {
                        rectangle = new Rectangle(x + leftWidth - realCount * (count - i + 1), y + 1, realCount, height - 2);
                    }
                    cloudyCollector.add(rectangle);
                    mark = false;
                } else {
                    if (i == 1 && brokenGridCount != 0) {
                        rectangle = new Rectangle(x, y + 1, brokenGridCount * leftPerGrid, height - 2);
                        brokenPosition = CLEAR_BROKEN_GRID;
                    } else {
                        rectangle = new Rectangle(x + leftWidth - realCount * (count - i + 1), y + 1, realCount, height - 2);
                    }
                    clearCollector.add(rectangle);
                    mark = true;
                }
            }
            // Lists are filled right to left, so index 0 holds the units group. paintCloudAndLines
            // relies on this for the radix colour and for finding the short group at the last
            // index.
            this.cloudyRects = new Rectangle[cloudyCollector.size()];
            for (int i = 0; i < cloudyCollector.size(); i++) {
                cloudyRects[i] = cloudyCollector.get(i);
            }
            this.clearRects = new Rectangle[clearCollector.size()];
            for (int i = 0; i < clearCollector.size(); i++) {
                clearRects[i] = clearCollector.get(i);
            }

        }

        @Override
        public void draw(Graphics g, Shape shape, Object o, Style style, Object o1) {
            // The extra argument is ignored; drawing is identical to the four-argument form.
            draw(g, shape, o, style);
        }

        @Override
        public boolean isClip() {
            return false;
        }

        @Override
        public boolean isDrawBorder() {
            return true;
        }

        @Override
        public boolean isFillBackground() {
            return false;
        }
    }

    /**
     * Draws an amount into the same grid layout as Title, one digit per grid, with the cloudy
     * groups shaded.
     */
    public static class Body implements IExtBasicRender {
        /**
         * 每个整数位格子的宽度
         */
        private int leftPerGrid;//「拆解」每个整数位宽度，由width/（decimalDigitCount+integerDigitCount)得到
        private int rightPerGrid;
        /**
         * 断开的格子数
         * 取值可能为0/1/2
         */
        private int brokenGridCount;
        /**
         * 云矩形轮廓的数组
         */
        private Rectangle[] cloudyRects;
        /**
         * 空白矩形轮廓的数组
         */
        private Rectangle[] clearRects;

        /**
         * 云、空、云、空，这样的一个样式，在实现上，只能有一份，有可能云有两个，空只有一个;<br>
         * 所以要记录下，是哪种类型断开了；
         */
        private int brokenPosition = -1;
        //考虑表体和表头的格子对齐，分别记录左右两侧的宽度
        private int leftWidth;
        private int rightWidth;

        private static int CLOUDY_BROKEN_GRID = 0;

        private static int CLEAR_BROKEN_GRID = 1;

        /**
         * 整数位长度
         */
        private int integerDigitCount = 15;
        /**
         * 小数位长度
         */
        private int decimalDigitCount = 2;

        private int x, y, width, height;

        /**
         * Amount for the current draw; null means only the grid is drawn.
         */
        private BigDecimal value;

        //判断是否是在表格中的单元格，如果是就向上和向左位移1像素，宽和高各增加1像素
        private boolean needCompromiseForTableCell = true;

        public Body() {
            super();
        }

        public Body(int integerDigitCount, int decimalDigitCount) {
            this.integerDigitCount = integerDigitCount;
            this.decimalDigitCount = decimalDigitCount;
        }

        @Override
        public void draw(Graphics g, Shape cell, Object value, Style style) {
            // Strings are parsed as BigDecimal, and any failure, such as "abc", leaves the value
            // null. Any other type, for example an Integer, also yields null, so no digits are
            // painted.
            if (value instanceof String) {
                try {
                    this.value = new BigDecimal((String) value);
                } catch (Throwable t) {
                    this.value = null;
                }
            } else if (value instanceof BigDecimal) {
                this.value = (BigDecimal) value;
            } else {
                this.value = null;
            }
            Rectangle rectangle = cell.getBounds();
            // Here width and height grow by 1. A cell at x=10 of width 100 gives a grid from 9
            // over 101, whose right border at x+width-1 lands on 109.
            if (needCompromiseForTableCell) {
                this.x = rectangle.x - 1;
                this.y = rectangle.y - 1;
                this.width = rectangle.width + 1;
                this.height = rectangle.height + 1;
            } else {
                this.x = rectangle.x;
                this.y = rectangle.y;
                this.width = rectangle.width;
                this.height = rectangle.height;
            }

            Color oldColor = g.getColor();
            g.setColor(Color.black);
            paintCloudAndLines(g);
            // Digits are skipped for a null value, but the grid and shading above are always
            // painted.
            if (this.value != null) {
                paintNumbers(g);
            }
            g.setColor(oldColor);
        }

        public void setCompromiseForTableCell(boolean needCompromiseForTableCell) {
            this.needCompromiseForTableCell = needCompromiseForTableCell;
        }

        public boolean isCompromiseForTableCell() {
            return needCompromiseForTableCell;
        }

        /**
         * 绘制云彩和分割线
         * @param g
         */
        protected void paintCloudAndLines(Graphics g) {
            calculateAndInit();
            Color old = g.getColor();
            //云（半透明）
            Color temp = UIManager.getColor("CurrencyEditor.lightGrayCloudColor");
            Color cloudColor = new Color(temp.getRed(), temp.getGreen(), temp.getBlue(), 200);
            //分割线边缘
            Color chiliarchBorderColor = UIManager.getColor("CurrencyEditor.chiliarchBorderColor");
            //分割线(普通)
            Color normalSeparatorColor = UIManager.getColor("CurrencyEditor.normalSeparatorColor");
            //边框，横线
            Color horizontalBorderColor = UIManager.getColor("CurrencyEditor.horizontalBorderColor");
            // Unlike Title, Body also draws top and bottom borders across the full width.
            g.setColor(horizontalBorderColor);
            g.drawLine(x, y, x + width, y);
            g.drawLine(x, y + height - 1, x + width, y + height - 1);

            //边框，竖线
            g.setColor(chiliarchBorderColor);
            g.drawLine(x, y, x, y + height - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            //画图
            for (int i = cloudyRects.length - 1; i >= 0; i--) {
                Rectangle rectangle = cloudyRects[i];
                //云彩
                g.setColor(cloudColor);
                // Fill comes before the edges so the group lines stay visible on top of the
                // shading.
                g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                //画三格框
                g.setColor(chiliarchBorderColor);
                //竖线边缘
                g.drawLine(rectangle.x, rectangle.y - 1, rectangle.x, rectangle.y + rectangle.height);
                if (i == 0) {//个位
                    Color radixSeparatorColor = UIManager.getColor("CurrencyEditor.radixSeparatorColor");
                    g.setColor(radixSeparatorColor);
                }
                g.drawLine(rectangle.x + rectangle.width, rectangle.y - 1, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
                g.setColor(normalSeparatorColor);
                if (i == cloudyRects.length - 1 && brokenGridCount != 0 && brokenPosition == CLOUDY_BROKEN_GRID) {
                    //第一个，并且，不是都不断开
                    switch (brokenGridCount) {
                        case 1:
                            break;
                        case 2:
                            g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                            break;

                    }
                } else {
                    g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                    g.drawLine(rectangle.x + leftPerGrid * 2, rectangle.y - 1, rectangle.x + leftPerGrid * 2, rectangle.y + rectangle.height);
                }

            }
            for (int i = clearRects.length - 1; i >= 0; i--) {
                Rectangle rectangle = clearRects[i];
                g.setColor(normalSeparatorColor);
                if (i == clearRects.length - 1 && brokenGridCount != 0 && brokenPosition == CLEAR_BROKEN_GRID) {
                    //第一个，并且，不是都不断开
                    switch (brokenGridCount) {
                        case 1:
                            break;
                        case 2:
                            g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                            break;

                    }
                } else {
                    g.drawLine(rectangle.x + leftPerGrid, rectangle.y - 1, rectangle.x + leftPerGrid, rectangle.y + rectangle.height);
                    g.drawLine(rectangle.x + leftPerGrid * 2, rectangle.y - 1, rectangle.x + leftPerGrid * 2, rectangle.y + rectangle.height);
                }
            }
            //在小数部分，画线
            for (int i = 1; i < decimalDigitCount; i++) {
                g.drawLine(x + leftWidth - 1 + rightPerGrid * i, y, x + leftWidth - 1 + rightPerGrid * i, y + height - 1);
            }
            g.setColor(old);
        }

        /**
         * 绘制数字
         * @param g
         */
        protected void paintNumbers(Graphics g) {
            Shape oldShape = g.getClip();
            Color oldColor = g.getColor();
            //负数，设定颜色
            int sign = value.signum();
            if (sign < 0) {
                g.setColor(UIManager.getColor("CurrencyEditor.negativeColor"));
            }
            // If the text is "-1234.5", the integer part is "-1234" and the decimal part is "5".
            // Without a '.', the decimal part is empty and the decimal grids show only padding
            // zeros.
            String orginal = Util.bigDecimalToPlainString(value);
            String[] originals = orginal.split("\\.");
            String str = originals[0];
            String sub;
            if (originals.length == 2) {
                sub = originals[1];
            } else {
                sub = "";
            }
            String s;
            int width, height;

            Font oldFont = g.getFont();
            // Fixed bold font for digits; the caller's font is restored at the end.
            g.setFont(new Font("DIALOG", Font.BOLD, 14));

            // Digits are right-aligned into the integer grids. For "-1234" with 15 digits, '4'
            // goes to grid 14 and '1' to grid 11, and the first character is skipped as the minus
            // sign. Leading digits beyond integerDigitCount get negative indexes and are not
            // drawn.
            for (int i = str.length(); i > 0; i--) {
                //负数时跳过负号
                if (i == 1 && sign < 0) {
                    continue;
                }
                int index = integerDigitCount - str.length() + i - 1;
                if (index >= 0) {
                    s = new String(new char[]{str.charAt(i - 1)});

                    int startX = leftPerGrid * index;
                    //y坐标
                    int startY = 0;
                    width = leftPerGrid;
                    height = this.height;

                    g.setClip(x + startX, y + startY, width, height);
                    g.drawString(s, x + startX + (width / 3), y + startY + (height / 2) + g.getFontMetrics().getLeading() + g.getFontMetrics().getDescent());
                }
            }
            // Decimals are padded with '0' up to decimalDigitCount. Digits past that count are not
            // drawn and are not rounded, so "5" with two places shows 5 and 0.
            for (int i = 0; i < decimalDigitCount; i++) {
                if (i < sub.length()) {
                    s = new String(new char[]{sub.charAt(i)});
                } else {
                    s = "0";
                }
                int startX = leftPerGrid * integerDigitCount + rightPerGrid * i;
                //y坐标
                int startY = 0;
                width = rightPerGrid;
                height = this.height;
                g.setClip(x + startX, y + startY, width, height);
                // Digits start a quarter grid in, while Title's labels start a sixth of a grid in.
                g.drawString(s, x + startX + (width / 4), y + startY + (height / 2) + g.getFontMetrics().getLeading() + g.getFontMetrics().getDescent());
            }
            //还原字体
            g.setFont(oldFont);
            g.setColor(oldColor);
            g.setClip(oldShape);
        }

        public void setIntegerDigitCount(int integerDigitCount) {
            this.integerDigitCount = integerDigitCount;
        }

        public void setDecimalDigitCount(int decimalDigitCount) {
            this.decimalDigitCount = decimalDigitCount;
        }

        public int getIntegerDigitCount() {
            return this.integerDigitCount;
        }

        public int getDecimalDigitCount() {
            return this.decimalDigitCount;
        }

        /**
         * 计算使用的数量，初始化矩形轮廓信息
         */
        private void calculateAndInit() {
            // Identical to Title's calculation, so equal digit counts and an equal computed width
            // give coinciding grid lines in header and body.
            leftPerGrid = Math.round(width * 1.0f / (integerDigitCount + decimalDigitCount));
            leftWidth = leftPerGrid*integerDigitCount;
            rightWidth = width - leftWidth;
            rightPerGrid = Math.round(rightWidth * 1.0f / decimalDigitCount);

            int realCount = leftPerGrid * 3;
            //整数位按三位一组划分，不足三位的部分为断开的格子
            brokenGridCount = integerDigitCount % 3;
            int count = brokenGridCount == 0 ? integerDigitCount / 3 : (integerDigitCount / 3) + 1;
            List<Rectangle> cloudyCollector = new ArrayList<Rectangle>();
            List<Rectangle> clearCollector = new ArrayList<Rectangle>();
            Rectangle rectangle;
            boolean mark = true;
            for (int i = count; i > 0; i--) {
                if (mark) {
                    if (i == 1 && brokenGridCount != 0) {
                        rectangle = new Rectangle(x, y + 1, brokenGridCount * leftPerGrid, height - 2);
                        brokenPosition = CLOUDY_BROKEN_GRID;
                    } else {
                        // The right edge of this rectangle is x+leftWidth minus whole groups, so
                        // every full group ends exactly on a group boundary counted from the
                        // decimal point.
                        rectangle = new Rectangle(x + leftWidth - realCount * (count - i + 1), y + 1, realCount, height - 2);
                    }
                    cloudyCollector.add(rectangle);
                    mark = false;
                } else {
                    if (i == 1 && brokenGridCount != 0) {
                        rectangle = new Rectangle(x, y + 1, brokenGridCount * leftPerGrid, height - 2);
                        brokenPosition = CLEAR_BROKEN_GRID;
                    } else {
                        rectangle = new Rectangle(x + leftWidth - realCount * (count - i + 1), y + 1, realCount, height - 2);
                    }
                    clearCollector.add(rectangle);
                    mark = true;
                }
            }
            // Index 0 is the units group here too, which drives the radix colour in
            // paintCloudAndLines.
            this.cloudyRects = new Rectangle[cloudyCollector.size()];
            for (int i = 0; i < cloudyCollector.size(); i++) {
                cloudyRects[i] = cloudyCollector.get(i);
            }
            this.clearRects = new Rectangle[clearCollector.size()];
            for (int i = 0; i < clearCollector.size(); i++) {
                clearRects[i] = clearCollector.get(i);
            }

        }

        @Override
        public void draw(Graphics g, Shape shape, Object o, Style style, Object o1) {
            // Forwards to the four-argument draw and drops the last argument.
            draw(g, shape, o, style);
        }

        @Override
        public boolean isClip() {
            return false;
        }

        @Override
        public boolean isDrawBorder() {
            return true;
        }

        @Override
        public boolean isFillBackground() {
            return false;
        }
    }
}
