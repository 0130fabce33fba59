package kd.bos.print.core.service;

import java.io.File;
import java.util.List;

/**
 * Fonts the engine may use and where their files are.
 */
public interface IFontService {

    /**
     * Sets the font that getDefaultFont returns from then on.
     */
    void setDefaultFont(PrtFont font);

    PrtFont getDefaultFont();

    List<PrtFont> getFonts();

    /**
     * The local directory that holds the font files.
     */
    String getFontFilesDir();

    /**
     * Fetches the file of the font into the font directory and returns it.
     */
    File downloadFont(PrtFont font);
}
