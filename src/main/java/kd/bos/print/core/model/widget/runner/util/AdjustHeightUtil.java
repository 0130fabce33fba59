/*
 * Measures how much of a text fits a cell of a given width between a minimum and a maximum height,
 * and returns the height used with the text split into a drawn part and a leftover part. Callers
 * take the shared instance, call adjustHeight with either loose values or a LineWrapParam, and
 * read the resulting AdjustInfo. The execute context's run-fast flag picks the route:
 * AdjustHeightRenderUtil, which also fills text height and flex offset, or getAdjustInfo with
 * AdjustHeightRenderer, which leaves them at 0 and null. Both routes convert units on the way in
 * and out and cap the resulting height at maxHeight.
 */
package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.AdjustHeightRenderer;
import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.AdjustHeightRenderUtil;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;

public class AdjustHeightUtil {

    /**
     * The field is volatile so that the double-checked lazy creation in getInstance publishes a
     * fully built object to other threads.
     */
    private volatile static AdjustHeightUtil _instance;

    public static AdjustHeightUtil getInstance() {
        if (_instance == null) {
            synchronized (AdjustHeightUtil.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (_instance == null) {
                    _instance = new AdjustHeightUtil();
                }
            }
        }

        return _instance;
    }

    /**
     * 自适应高度计算
     */
    public AdjustInfo adjustHeight(final String outputText, final Style style, final int width, final int minHeight, final int maxHeight) {
        // Packs the loose values into a LineWrapParam with the ChunkLine rule, so both call styles
        // share one measuring path.
        return adjustHeight(new LineWrapParam.Builder(outputText, LineWrapRule.ChunkLine)
                .style(style).minW(width).minH(minHeight).maxH(maxHeight).build());
    }

    public AdjustInfo adjustHeight(LineWrapParam param) {

        // 计算高度
        String outputText = param.getText();
        int width = param.getMinW();
        Style style = param.getStyle();
        int minHeight = param.getMinH();
        int maxHeight = param.getMaxH();

        // ExecuteContext.get() is read on each call, so the route follows the current context and
        // not the one at instance creation.
        boolean runFast = ExecuteContext.get().isRunFast();
        if (runFast) {
            // Heights go to the renderer as pixels minus one, and the used height comes back as
            // pixels plus one, so the conversion is symmetric around the renderer.
            int calMinHeight = Util.lom2Pixel(minHeight) - 1;
            int calMaxHeight = Util.lom2Pixel(maxHeight) - 1;
            int minWidth = (int) KPrintUtil.lomToPrintPoint(width);
            int maxWidth = (int) KPrintUtil.lomToPrintPoint(param.getMaxW());
            // A null text is measured as an empty string, so the renderer never receives null.
            if (outputText == null) {
                outputText = "";
            }

            AdjustHeightInfo adjustHeightInfo = AdjustHeightRenderUtil.adjustHeight(param.text(outputText).minW(minWidth).maxW(maxWidth)
                    .minH(calMinHeight).maxH(calMaxHeight));
            int realHeight = Util.pixel2Lom(adjustHeightInfo.getUsedHeight() + 1, 0);
            // 限制一下最大高度
            if (realHeight > maxHeight) {
                realHeight = maxHeight;
            }

            AdjustInfo adjustInfo = new AdjustInfo(realHeight, adjustHeightInfo.getUsedText(), adjustHeightInfo.getRemainText());
            adjustInfo.setTextHeight(Util.pixel2Lom(adjustHeightInfo.getTextHeight()));
            adjustInfo.setFlexOffset(adjustHeightInfo.getFlexOffset());
            return adjustInfo;
        }

        // The slower route ignores the param's wrap rule and maximum width and uses only the text,
        // style, width and heights.
        return getAdjustInfo(outputText, style, width, minHeight, maxHeight);
    }

    public AdjustInfo getAdjustInfo(String outputText, Style style, int width, int minHeight, int maxHeight) {
        int calMinHeight = Util.lom2Pixel(minHeight) - 1;
        int calMaxHeight = Util.lom2Pixel(maxHeight) - 1;
        // Here width becomes print points plus one, truncated to an int. The fast route converts
        // width without adding one.
        float calWidth = (float) KPrintUtil.lomToPrintPoint(width) + 1;
        if (outputText == null) {
            outputText = "";
        }
        AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(outputText, style, calMinHeight, calMaxHeight, (int) calWidth);
        String textToDraw;
        String textRemain;
        // On a cut, the text splits at the reported position: "abcdef" cut at 4 gives a drawn part
        // of "abcd" and a remainder of "ef". Without a cut, everything is drawn and the remainder
        // is null, which the runtime pagination test treats as nothing left over.
        if (result.isTextCutOff()) {
            int nextStart = result.getCutPosition();
            textToDraw = outputText.substring(0, nextStart);
            textRemain = outputText.substring(nextStart);
        } else {
            textToDraw = outputText;
            textRemain = null;
        }
        // This uses the same plus-one conversion and maxHeight cap as the fast route, so both
        // routes return heights in the units of their inputs.
        int realHeight = Util.pixel2Lom(result.getUsedHeight() + 1, 0);
        // 限制一下最大高度
        if (realHeight > maxHeight) {
            realHeight = maxHeight;
        }
        AdjustInfo adjustInfo = new AdjustInfo(realHeight, textToDraw, textRemain);
        return adjustInfo;
    }

    /**
     * A mutable result of one measurement. usedHeight is already capped at the caller's maxHeight,
     * and usedText plus remainText make up the measured text. The whole-row runners read
     * usedHeight and remainText to decide runtime pagination.
     */
    public static class AdjustInfo {
        private int usedHeight;
        private int textHeight;
        private String usedText;
        private String remainText;
        /**
         * Set only on the run-fast route; it stays null when getAdjustInfo produced the result.
         */
        private float[] flexOffset;

        public AdjustInfo(int usedHeight, String usedText, String remainText) {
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

        public String getUsedText() {
            return usedText;
        }

        public void setUsedText(String usedText) {
            this.usedText = usedText;
        }

        public String getRemainText() {
            return remainText;
        }

        public void setRemainText(String remainText) {
            this.remainText = remainText;
        }

        public int getTextHeight() {
            return textHeight;
        }

        public void setTextHeight(int textHeight) {
            this.textHeight = textHeight;
        }

        public float[] getFlexOffset() {
            return flexOffset;
        }

        public void setFlexOffset(float[] flexOffset) {
            this.flexOffset = flexOffset;
        }
    }

}
