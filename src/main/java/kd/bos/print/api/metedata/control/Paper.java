/*
 * Describes the printed page: width, height, paper type and direction, four margins, and switches
 * for the background image, dynamic-length paper, splice printing, the watermark and saving paper
 * across and down. It extends Control directly rather than BaseControl, so it has none of the x/y,
 * hidden or print-page settings of placed controls, and its sizes are single Number values rather
 * than per-locale ones. Accessors store and return values as given. showWaterMark is the only
 * field that starts true; every other boolean starts false and every object field starts null.
 */
package kd.bos.print.api.metedata.control;

/**
 * 纸张对象
 */
public class Paper extends Control {

    /**
     * 页宽度
     */
    private Number width;

    /**
     * 页高度
     */
    private Number height;

    /**
     * 纸张类型
     */
    private String paperType;

    /**
     * 纸张方向
     */
    private String paperDirection;

    /**
     * 上边距
     */
    private Number marginTop;

    /**
     * 底边距
     */
    private Number marginBottom;
    /**
     * 左边距
     */
    private Number marginLeft;
    /**
     * 右边距
     */
    private Number marginRight;
    /**
     * 背景图片附件id
     */
    private String bgImgRcId;

    /**
     * 是否显示背景图片。
     */
    private boolean showBgImage;

    /**
     * 是否动态纸张（不定长纸张）
     */
    private boolean dynamicPaper;
    /**
     * 是否拼缀打印
     */
    private boolean splicePrint;

    /**
     * 是否显示水印（默认为true）
     */
    private boolean showWaterMark = true;

    /**
     * 横向节约纸张
     */
    private boolean horizonEconomize;

    /**
     * 纵向节约纸张
     */
    private boolean verticalEconomize;



    /**
     * Saving paper across and saving paper down are separate flags, both false at first, and
     * nothing here stops both from being on at once.
     */
    public boolean isHorizonEconomize() {
        return horizonEconomize;
    }

    public void setHorizonEconomize(boolean horizonEconomize) {
        this.horizonEconomize = horizonEconomize;
    }

    public boolean isVerticalEconomize() {
        return verticalEconomize;
    }

    public void setVerticalEconomize(boolean verticalEconomize) {
        this.verticalEconomize = verticalEconomize;
    }

    /**
     * Width and height accept any Number subtype as given, and a getter returns null until its
     * setter runs.
     */
    public Number getWidth() {
        return width;
    }

    public void setWidth(Number width) {
        this.width = width;
    }

    public Number getHeight() {
        return height;
    }

    public void setHeight(Number height) {
        this.height = height;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public String getPaperDirection() {
        return paperDirection;
    }

    public void setPaperDirection(String paperDirection) {
        this.paperDirection = paperDirection;
    }

    /**
     * The four margins start null, so code that reads them as numbers must handle an unset margin.
     */
    public Number getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(Number marginTop) {
        this.marginTop = marginTop;
    }

    public Number getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(Number marginBottom) {
        this.marginBottom = marginBottom;
    }

    public Number getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(Number marginLeft) {
        this.marginLeft = marginLeft;
    }

    public Number getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(Number marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * The show flag and the attachment id are stored apart, so the flag can be true while
     * bgImgRcId is still null.
     */
    public boolean isShowBgImage() {
        return showBgImage;
    }

    public void setShowBgImage(boolean showBgImage) {
        this.showBgImage = showBgImage;
    }

    public String getBgImgRcId() {
        return bgImgRcId;
    }

    public void setBgImgRcId(String bgImgRcId) {
        this.bgImgRcId = bgImgRcId;
    }

    /**
     * dynamicPaper and splicePrint both start false and change only through their setters.
     */
    public boolean isDynamicPaper() {
        return dynamicPaper;
    }

    public void setDynamicPaper(boolean dynamicPaper) {
        this.dynamicPaper = dynamicPaper;
    }

    public boolean isSplicePrint() {
        return splicePrint;
    }

    public void setSplicePrint(boolean splicePrint) {
        this.splicePrint = splicePrint;
    }

    /**
     * Returns true for a new Paper because the field is initialised to true, unlike the other
     * flags.
     */
    public boolean isShowWaterMark() {
        return showWaterMark;
    }

    public void setShowWaterMark(boolean showWaterMark) {
        this.showWaterMark = showWaterMark;
    }
}
