/*
 * Holds the layout shared by placed controls: width, height and x/y position, each a LocaleValue
 * of Number so a value can differ per locale, plus a hidden flag and the page the control prints
 * on. Every accessor just reads or writes its field, with no checks or defaults.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * 基础控件
 */
public class BaseControl extends Control {

    /**
     * 控件尺寸
     */
    private LocaleValue<Number> width;
    /**
     * Height and y are also per-locale; none of the four size and position values is set until a
     * setter runs, so their getters may return null.
     */
    private LocaleValue<Number> height;

    /**
     * 控件位置
     */
    private LocaleValue<Number> x;
    private LocaleValue<Number> y;


    /**
     * 隐藏控件(默认为false)
     */
    private boolean hidden;

    /**
     * 打印所在页
     */
    private String printAtPage;


    public LocaleValue<Number> getWidth() {
        return width;
    }

    public void setWidth(LocaleValue<Number> width) {
        this.width = width;
    }

    public LocaleValue<Number> getHeight() {
        return height;
    }

    public void setHeight(LocaleValue<Number> height) {
        this.height = height;
    }

    public LocaleValue<Number> getX() {
        return x;
    }

    public void setX(LocaleValue<Number> x) {
        this.x = x;
    }

    public LocaleValue<Number> getY() {
        return y;
    }

    public void setY(LocaleValue<Number> y) {
        this.y = y;
    }

    /**
     * hidden is a Java boolean that starts false, so a control is not hidden unless this is set.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(String printAtPage) {
        this.printAtPage = printAtPage;
    }
}
