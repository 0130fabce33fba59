package kd.bos.print.core.ctrl.print.io;

import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

/**
 * Maps the fonts drawn into a PDF to the font files of the font service, embedded with Unicode
 * encoding. A font the service does not know is written in the default font.
 */
public class PrintFontMapper extends DefaultFontMapper {

	private static final Log log = LogFactory.getLog(PrintFontMapper.class);

	/**
	 * Keyed by the service font name, so different AWT fonts that resolve to the same font share
	 * one BaseFont.
	 */
	private final Map<String, BaseFont> baseFonts = new HashMap<String, BaseFont>();

	public static FontMapper createInstance() {
		return new PrintFontMapper();
	}

	@Override
	public BaseFont awtToPdf(Font font) {
		PrtFont prtFont = findFont(font);
		BaseFont baseFont = baseFonts.get(prtFont.getFontName());
		if (baseFont != null) {
			return baseFont;
		}
		IFontService fontService = ExecuteService.getFontService();
		File file = new File(fontService.getFontFilesDir(), prtFont.getFontFileName());
		if (!file.exists()) {
			// A font file that is not on local disk is fetched through the font service before it
			// is loaded.
			file = fontService.downloadFont(prtFont);
		}
		try {
			String path = file.getAbsolutePath();
			// A font collection names the font by its index in the file.
			if (path.toLowerCase().endsWith(".ttc")) {
				path = path + ",0";
			}
			baseFont = BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		} catch (Exception e) {
			log.error("加载字体失败：" + file, e);
			// A font that fails to load falls back to the default mapper and is not cached, so the
			// next call tries it again.
			return super.awtToPdf(font);
		}
		baseFonts.put(prtFont.getFontName(), baseFont);
		return baseFont;
	}

	private static PrtFont findFont(Font font) {
		List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
		for (PrtFont one : fonts) {
			// an uploaded font is named by its Chinese name, whatever the default locale
			if (one.getFontName().equals(font.getName()) || one.getFontName().equals(font.getFamily())
					|| one.getFontName().equals(font.getFontName(Locale.SIMPLIFIED_CHINESE))) {
				return one;
			}
		}
		return ExecuteService.getDefaultFont();
	}
}
