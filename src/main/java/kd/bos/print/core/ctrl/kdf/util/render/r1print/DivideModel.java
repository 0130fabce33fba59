/*
 * Keeps the look of the divide lines drawn between divided characters, plus a flag saying whether
 * they are shown. Three border positions of one StyleAttributes hold the thousands, decimal and
 * other lines, each with its own pen style, line style and color. The constructor gives every
 * position a default pen style, width 1 and black. upDataDivideLine then merges in only the
 * settings that the given attributes set. The stroke getters build each Stroke from the pen style
 * and the line style's width.
 */
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Color;
import java.awt.Stroke;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * 分格线的显示参数。三种分格线（千分位线、小数点线、其他线）的线宽、线型和颜色存放在一个属性集合里，
 * 分别占用LEFT、RIGHT、TOP三个边框位置。
 */
public class DivideModel {

    /**
     * Fixed mapping from each kind of line to the border position that stores it;
     * showThousandLine, showDecimalLine and showOtherLine return these so callers can read the
     * matching settings.
     */
    private static final Styles.Position THOUSAND = Styles.Position.LEFT;
    private static final Styles.Position DECIMAL = Styles.Position.RIGHT;
    private static final Styles.Position OTHER = Styles.Position.TOP;

    /**
     * False until setShowLine is called.
     */
    private boolean showLine;

    private final StyleAttributes ssa = Styles.getEmptySA();

    public DivideModel() {
        // Every position, not just the three in use, gets its pen style, line style and color at
        // construction.
        for (Styles.Position pos : Styles.Position.values()) {
            setLinesStyle(pos, PenStyle.getPenStyle(null), LineStyle.getLineStyle(1), Color.BLACK);
        }
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setLinesStyle(Styles.Position pos, PenStyle penStyle, LineStyle lineStyle, Color color) {
        ssa.setBorderPenStyle(pos, penStyle);
        ssa.setBorderLineStyle(pos, lineStyle);
        ssa.setBorderColor(pos, color);
    }

    /** Takes over the line settings that the attributes set. */
    public void upDataDivideLine(StyleAttributes sa) {
        // A null setting in sa leaves the current one in place; if sa sets only a red color at
        // LEFT, the thousands line turns red and keeps its pen style and width.
        for (Styles.Position pos : Styles.Position.values()) {
            if (sa.getBorderPenStyle(pos) != null) {
                ssa.setBorderPenStyle(pos, sa.getBorderPenStyle(pos));
            }
            if (sa.getBorderLineStyle(pos) != null) {
                ssa.setBorderLineStyle(pos, sa.getBorderLineStyle(pos));
            }
            if (sa.getBorderColor(pos) != null) {
                ssa.setBorderColor(pos, sa.getBorderColor(pos));
            }
        }
    }

    /** The line settings, one border position per kind of line. */
    public StyleAttributes getSSA() {
        // The model's own attribute object is returned, so changes made through it alter this
        // model.
        return ssa;
    }

    /** Position in getSSA() holding the thousands line. */
    public Styles.Position showThousandLine() {
        return THOUSAND;
    }

    /** Position in getSSA() holding the decimal point line. */
    public Styles.Position showDecimalLine() {
        return DECIMAL;
    }

    /** Position in getSSA() holding the other lines. */
    public Styles.Position showOtherLine() {
        return OTHER;
    }

    public Stroke getThousandStroke() {
        return getStroke(THOUSAND);
    }

    public Stroke getDecimalStroke() {
        return getStroke(DECIMAL);
    }

    public Stroke getOtherStroke() {
        return getStroke(OTHER);
    }

    private Stroke getStroke(Styles.Position pos) {
        // The stroke's width comes from the line style and its pattern from the pen style, both at
        // the same position.
        return ssa.getBorderPenStyle(pos).getStroke(ssa.getBorderLineStyle(pos).getWidth());
    }
}
