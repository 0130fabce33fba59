/* Stand-in for the platform's kd.bos.form.watermark.WaterMark: a form's watermark setting
   (type "1" text, "2" picture, "3"/"4" both; text, colour "#rrggbb", opacity 0-100, picture URL path, font size). */
package kd.bos.form.watermark;

public class WaterMark {

    private String type;
    private String text;
    private String color;
    private int globalAlpha;
    private String picture;
    private String fontSize;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getGlobalAlpha() {
        return globalAlpha;
    }

    public void setGlobalAlpha(int globalAlpha) {
        this.globalAlpha = globalAlpha;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }
}
