/*
 * Holds the settings of a barcode control: the encoding mode, a rotation angle and whether the
 * label text is shown, on top of the data-source binding inherited from BaseDsControl.
 */
package kd.bos.print.api.metedata.control;

/**
 * 条形码控件
 */
public class Barcode extends BaseDsControl {
    /**
     * 编码方式
     **/
    private String encodeMode;

    /**
     * 旋转角度
     **/
    private int rotate;

    /**
     * 是否显示标签内容
     */
    private boolean showLabel;

    public String getEncodeMode() {
        return encodeMode;
    }

    public void setEncodeMode(String encodeMode) {
        this.encodeMode = encodeMode;
    }

    /**
     * Rotation is a plain int that starts at 0, and no range is checked here.
     */
    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }
}
