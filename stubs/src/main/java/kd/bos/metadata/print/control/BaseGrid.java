/* Stand-in for the platform's kd.bos.metadata.print.control.BaseGrid: a legacy layout grid holding its rows and columns. */
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class BaseGrid extends BaseControl<BaseGrid> {

    private final List<BaseControl<?>> items = new ArrayList<>();
    private LocaleString fontName;
    private Integer fontSize;
    private String style;
    private List<Map<String, Integer>> mergeBlocks;

    /** The rows and columns, in layout order. */
    public List<BaseControl<?>> get() {
        return items;
    }

    public LocaleString getFontName() {
        return fontName;
    }

    public void setFontName(LocaleString fontName) {
        this.fontName = fontName;
    }

    /** The font size in points. */
    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /** Merged cell blocks, each with "top", "left", "bottom", "right" indexes. */
    public List<Map<String, Integer>> getMergeBlocks() {
        return mergeBlocks;
    }

    public void setMergeBlocks(List<Map<String, Integer>> mergeBlocks) {
        this.mergeBlocks = mergeBlocks;
    }
}
