package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * Paper settings of a template: paper size and margins (in lom, 0.1 mm), orientation, page
 * number type, paper-saving and dynamic-height modes, background image.
 */
public class R1PrintInfo implements Serializable {

    private String paperName;

    private int paperWidth;

    private int paperHeight;

    private String orientation;

    private int marginTop;

    private int marginLeft;

    private int marginBottom;

    private int marginRight;

    private String pageNumType;

    private boolean dynamicPaper;

    private boolean horEconomizePaper;

    private boolean verEconomizePaper;

    private boolean showBgImage;

    private String bgImageUrl;

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public void setPaperHeight(int paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Paper width as set, already in the printing orientation.
     */
    public int getCustomWidth() {
        return paperWidth;
    }

    public int getCustomHeight() {
        return paperHeight;
    }

    public Dimension getPaperSize() {
        return new Dimension(paperWidth, paperHeight);
    }

    /**
     * Paper size less the margins, e.g. 2100 x 2970 with margins of 100 gives 1900 x 2770.
     */
    public Dimension getPrintableAreaSize() {
        return new Dimension(paperWidth - marginLeft - marginRight, paperHeight - marginTop - marginBottom);
    }

    /**
     * "PORTRAIT" or "LANDSCAPE".
     */
    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public String getPageNumType() {
        return pageNumType;
    }

    public void setPageNumType(String pageNumType) {
        this.pageNumType = pageNumType;
    }

    public boolean isDynamicPaper() {
        return dynamicPaper;
    }

    public void setDynamicPaper(boolean dynamicPaper) {
        this.dynamicPaper = dynamicPaper;
    }

    public boolean isHorEconomizePaper() {
        return horEconomizePaper;
    }

    public void setHorEconomizePaper(boolean horEconomizePaper) {
        this.horEconomizePaper = horEconomizePaper;
    }

    public boolean isVerEconomizePaper() {
        return verEconomizePaper;
    }

    public void setVerEconomizePaper(boolean verEconomizePaper) {
        this.verEconomizePaper = verEconomizePaper;
    }

    public boolean isShowBgImage() {
        return showBgImage;
    }

    public void setShowBgImage(boolean showBgImage) {
        this.showBgImage = showBgImage;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }
}
