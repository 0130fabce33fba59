/*
 * A value holder filled by the text height fitting. The constructor sets the used height and the
 * text split, and setters add the rest afterwards.
 */
package kd.bos.print.core.execute.render.common;

/**
 * Result of fitting text into a height: the text drawn, the text left over for the next field and
 * the heights (pixels) used.
 */
public class AdjustHeightInfo {

    private int usedHeight;
    private int textHeight;
    private String usedText;
    private String remainText;
    private boolean cutOff;
    private int cutPosition;
    private boolean throwAwayField;
    private float[] flexOffset;

    /**
     * Until their setters run, textHeight is 0, cutOff and throwAwayField are false, cutPosition
     * is 0 and flexOffset is null.
     */
    public AdjustHeightInfo(int usedHeight, String usedText, String remainText) {
        this.usedHeight = usedHeight;
        this.usedText = usedText;
        this.remainText = remainText;
    }

    public int getUsedHeight() {
        return usedHeight;
    }

    public void setUsedHeight(int usedHeight) {
        this.usedHeight = usedHeight;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public String getUsedText() {
        return usedText;
    }

    public String getRemainText() {
        return remainText;
    }

    public void setCutOff(boolean cutOff) {
        this.cutOff = cutOff;
    }

    public void setCutPosition(int cutPosition) {
        this.cutPosition = cutPosition;
    }

    public void setThrowAwayField(boolean throwAwayField) {
        this.throwAwayField = throwAwayField;
    }

    public float[] getFlexOffset() {
        return flexOffset;
    }

    /**
     * The array is stored as given, so a caller that changes it afterwards changes what
     * getFlexOffset returns.
     */
    public void setFlexOffset(float[] flexOffset) {
        this.flexOffset = flexOffset;
    }
}
