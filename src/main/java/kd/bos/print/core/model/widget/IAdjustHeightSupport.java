package kd.bos.print.core.model.widget;

/**
 * A widget whose height grows with its content; content that does not fit the page remains for
 * the next one.
 */
public interface IAdjustHeightSupport {

    boolean isAdjustHeight();

    void setAdjustHeight(boolean adjustHeight);

    /**
     * True when content did not fit and is left for the next page.
     */
    boolean isRemainContent();

    void setRemainContent(boolean isRemain);

    /**
     * The rule that decides where the text may break into lines when it is measured.
     */
    int getLineWrapRule();
}
