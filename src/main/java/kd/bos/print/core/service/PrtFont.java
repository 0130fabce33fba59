package kd.bos.print.core.service;

import java.io.Serializable;

/**
 * A print font: the name shown in templates, its code and the name of its font file, e.g.
 * ("宋体", "SimSun", "simsun.ttc").
 */
public class PrtFont implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fontName;

    private String fontCode;

    private String fontFileName;

    /**
     * All three values are fixed here because there are no setters. None of them is checked for
     * null.
     */
    public PrtFont(String fontName, String fontCode, String fontFileName) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        this.fontFileName = fontFileName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontCode() {
        return fontCode;
    }

    /**
     * The file name as given, looked up in the font directory of the font service.
     */
    public String getFontFileName() {
        return fontFileName;
    }
}
