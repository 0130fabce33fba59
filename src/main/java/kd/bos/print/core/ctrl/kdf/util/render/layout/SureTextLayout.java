/*
 * Represents one laid-out row of styled text and paints it at its stored point. Constructors keep
 * the AttributedString and its TextLayout. For justified rows they also keep a character measurer,
 * a per-character flex offset and a character count. The metric getters defer to the TextLayout.
 * draw either hands the whole row to the TextLayout or, when an AttributedString is present,
 * paints it character by character with its own spacing and decoration lines.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.SwingUtilities;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.print.core.execute.render.common.linewrap.ITextMeasurer;

public final class SureTextLayout extends SureRow {

	private TextLayout text;

    /**
     * When null, draw falls back to painting the TextLayout in a single call at the stored point.
     */
    private AttributedString attributedString;

    /**
     * Supplies per-character widths in draw; when null, the widths come from the toolkit font
     * metrics of the row's font attribute.
     */
    private ITextMeasurer measurer;

    /**
     * Extra horizontal space added before every character in draw; 0 gives normal spacing.
     */
    private float flexOffset = 0.0F;

    /**
     * Character count given by the five-argument constructor; the other constructors leave it 0.
     */
    private int length;

    public SureTextLayout(AttributedString as, TextLayout text, Point2D.Double point) {
        this.attributedString = as;
        this.text = text;
        this.point = point;
    }

    public SureTextLayout(AttributedString as, TextLayout text, int x, int y) {
        this.attributedString = as;
        this.text = text;
        this.point = new Point2D.Double(x, y);
    }

    public SureTextLayout(AttributedString as, TextLayout text) {
        this(as, text, 0, 0);
    }

    public SureTextLayout(AttributedString as, TextLayout text,
            ITextMeasurer measurer, float flexOffset, int length) {
        this(as, text, 0, 0);
        this.measurer = measurer;
        this.flexOffset = flexOffset;
        this.length = length;
    }

    public TextLayout getText() {
        return text;
    }

    @Override
    public double getAdvance() {
        return getText().getAdvance();
    }

    @Override
    public double getDescent() {
        return getText().getDescent();
    }

    @Override
    public double getAscent() {
        return getText().getAscent();
    }

    @Override
    public void draw(Graphics2D g2d) {
        if(this.attributedString == null) {
            this.getText().draw(g2d, (float) this.getPoint().x, (float) this.getPoint().y);
        } else {
            StringBuilder sb = new StringBuilder();
            AttributedCharacterIterator aci = this.attributedString.getIterator();
            // Font, colour and decoration flags are read once, at the iterator's first character,
            // and applied to the whole row, so the row is painted in a single style.
            Font ft = (Font) aci.getAttribute(TextAttribute.FONT);
            Color pt = (Color) aci.getAttribute(TextAttribute.FOREGROUND);
            boolean strikethrough = aci.getAttribute(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON;
            boolean underLine = aci.getAttribute(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON;
            // The previous font and paint are saved so that draw puts them back on the Graphics2D
            // once painting ends.
            Font ftOld = g2d.getFont();
            Paint ptOld = g2d.getPaint();
            if(ft != null) {
                g2d.setFont(ft);
            }

            if(pt != null) {
                g2d.setColor(pt);
            }

            float x = (float) this.getPoint().x;
            float y = (float) this.getPoint().y;
            // draw character by character, shifting each one by the flex offset
            int i = 0;
            // Each character is shifted by flexOffset before it is drawn and then advanced by its
            // width: with x = 10, flexOffset = 2 and widths of 6, the characters land at 12, 20
            // and 28.
            while(i < aci.getEndIndex()) {
                x += this.flexOffset;
                char current = aci.current();
                sb.append(current);
                g2d.drawString(String.valueOf(current), x, y);
                if(measurer != null) {
                    x += measurer.charWidth(current);
                } else {
                    x += Toolkit.getDefaultToolkit().getFontMetrics(ft).charWidth(current);
                }
                ++i;
                aci.next();
            }
            String str = sb.toString();
            if(strikethrough || underLine) {
                // Decoration lines start at the unshifted row x and span the string's width under
                // the current graphics font, independent of the per-character advances above.
                int tWidth = SwingUtilities.computeStringWidth(g2d.getFontMetrics(), str);
                float x1 = (float) this.getPoint().x;
                float x2 = x1 + (float) tWidth;
                // A font attribute is needed only here, to obtain line metrics; rows without
                // strikethrough or underline can be drawn without one.
                if(ft == null) {
                    throw new KDException(new ErrorCode("print-exception", "%s"),
                            new Object[]{ResManager.loadKDString("字体为空", "SureTextLayout_0", "bos-print-core")});
                }

                LineMetrics lineMetrics = ft.getLineMetrics(str, g2d.getFontRenderContext());
                if(strikethrough) {
                    Stroke saveStroke = g2d.getStroke();
                    float strikeY = y + lineMetrics.getStrikethroughOffset();
                    g2d.setStroke(new BasicStroke(lineMetrics.getStrikethroughThickness()));
                    g2d.draw(new Line2D.Float(x1, strikeY, x2, strikeY));
                    g2d.setStroke(saveStroke);
                }

                if(underLine) {
                    float ulOffset = lineMetrics.getUnderlineOffset();
                    float ulThickness = lineMetrics.getUnderlineThickness();
                    StandardUnderline.DefaultUnderline.drawUnderline(g2d, ulThickness, x1, x2, y + ulOffset);
                }
            }

            // Paint is restored with setPaint because setColor above replaced the whole paint, not
            // just a colour field.
            g2d.setFont(ftOld);
            g2d.setPaint(ptOld);
        }
    }

    public float getFlexOffset() {
        return flexOffset;
    }

    public int getLength() {
        return length;
    }
}
