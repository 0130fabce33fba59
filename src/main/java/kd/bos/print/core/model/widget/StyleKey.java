package kd.bos.print.core.model.widget;

import kd.sdk.annotation.SdkPublic;

/**
 * Style properties a plug-in may set on a widget, a grid row or a cell.
 */
@SdkPublic
public enum StyleKey {
    FontName("fontName"),
    FontSize("fontSize"),
    Bold("bold"),
    Italic("italic"),
    Underline("underline"),
    StrikeThrough("strikeThrough"),
    FontColor("fontColor"),
    Background("background"),
    HorizontalAlign("horizontalAlign"),
    VerticalAlign("verticalAlign"),
    WrapText("wrapText");

    /**
     * The key is the name that StyleAccess get and set take, e.g. FontColor gives "fontColor".
     */
    private final String key;

    StyleKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
