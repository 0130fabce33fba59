/*
 * The base class for designer elements. It stores identity, position and size in lom, style, a
 * print flag and a page code as plain fields that no setter checks. Subclasses can override the
 * size getters, so callers should read sizes through the getters rather than assume the stored
 * fields. `AbstractGrid`, for example, derives its height from its rows.
 */
package kd.bos.print.core.model.designer.common;

import java.io.Serializable;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

/**
 * Common properties of designer elements: id, key, position and size in lom (0.1 mm), style,
 * whether it prints and on which pages ("printAtPage" code of the template).
 */
public abstract class AbstractElement implements IElement, Serializable {

    private String id;

    private String key;

    /**
     * Position and size are 0 until set.
     */
    private int xLom;

    private int yLom;

    private int widthLom;

    private int heightLom;

    private StyleAttributes styleAttribute;

    /**
     * Defaults to true, so an element prints unless this is turned off.
     */
    private boolean print = true;

    /**
     * Template code for the pages the element prints on, stored as given and null until set.
     */
    private String printAtPage;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getXLom() {
        return xLom;
    }

    public void setXLom(int xLom) {
        this.xLom = xLom;
    }

    public int getYLom() {
        return yLom;
    }

    public void setYLom(int yLom) {
        this.yLom = yLom;
    }

    public int getWidthLom() {
        return widthLom;
    }

    public void setWidthLom(int widthLom) {
        this.widthLom = widthLom;
    }

    /**
     * `AbstractGrid` overrides this to sum its row heights, so for a grid the value stored by
     * `setHeightLom` is not what this returns.
     */
    public int getHeightLom() {
        return heightLom;
    }

    public void setHeightLom(int heightLom) {
        this.heightLom = heightLom;
    }

    public StyleAttributes getStyleAttribute() {
        return styleAttribute;
    }

    public void setStyleAttribute(StyleAttributes styleAttribute) {
        this.styleAttribute = styleAttribute;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public String getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(String printAtPage) {
        this.printAtPage = printAtPage;
    }
}
