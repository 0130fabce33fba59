package kd.bos.print.core.execute.render.painter;

import java.io.Serializable;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * The paper a template prints on: its print info (size, margins, orientation), the template name
 * that names the output files and the watermark.
 */
public class PaintPaperInfo implements Serializable {

    /**
     * The class is Serializable, so every field type here must be serializable too, or writing an
     * instance throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private R1PrintInfo r1PrintInfo;

    private String tplName;

    /**
     * Stays null when no watermark is set.
     */
    private WaterMark waterMark;

    public R1PrintInfo getR1PrintInfo() {
        return r1PrintInfo;
    }

    public void setR1PrintInfo(R1PrintInfo r1PrintInfo) {
        this.r1PrintInfo = r1PrintInfo;
    }

    public String getTplName() {
        return tplName;
    }

    public void setTplName(String tplName) {
        this.tplName = tplName;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }
}
