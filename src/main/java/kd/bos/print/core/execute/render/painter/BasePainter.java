/*
 * Holds the state all painters share: paper info, a single paint object and a paint context. It
 * also wraps StyleUtil conversions between lom, pixels and points. Callers set this state through
 * the IPainter setters before calling paint.
 */
package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;
import java.io.Serializable;

import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;

public class BasePainter<T> implements IPainter<T>, Serializable {

    private static final long serialVersionUID = -8924352192862891731L;

    protected PaintPaperInfo paperInfo;

    private T paintObj;

    /**
     * Transient, so a deserialized painter has no context until one is set or getPaintContext
     * creates an empty one.
     */
    protected transient PaintContext context;

    @Override
    public void setPaperInfo(PaintPaperInfo paperInfo) {
        this.paperInfo = paperInfo;
    }

    public PaintPaperInfo getPaperInfo() {
        return this.paperInfo;
    }

    @Override
    public void setPaintContext(PaintContext context) {
        this.context = context;
    }

    public PaintContext getPaintContext() {
        if (this.context == null) {
            context = new PaintContext();
        }
        return this.context;
    }

    @Override
    public void addPaintObj(T paintWidget) {
        // Replaces the previous object rather than collecting them, so a reused painter paints
        // whatever was added last.
        paintObj = paintWidget;
    }

    @Override
    public T getPaintObj() {
        return paintObj;
    }

    @Override
    public void paint(Graphics g) {

    }

    protected float lomToPixel(int lom) {
        return StyleUtil.lomToPixel(lom);
    }

    protected float pixelToPt(float pixel) {
        // The float is cast to long before conversion, so fractional pixels are dropped.
        return (float) StyleUtil.pixelToPt((long) pixel);
    }

    protected float pixelToLom(float pixel) {
        return StyleUtil.pixelToLom((long) pixel);
    }
}
