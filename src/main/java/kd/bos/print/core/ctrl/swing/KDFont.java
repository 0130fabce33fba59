/*
 * Scales font sizes from points to the screen dpi while keeping the unscaled point size, and loads
 * TrueType fonts registered with the print font service. createFont resolves a name, falling back
 * to the default font. loadFont then reads the file from the font directory, downloading it when
 * it is absent. The default font is instead copied from the classpath. Loaded fonts are cached
 * statically by name, and two static flags decide what getFont returns.
 */
package kd.bos.print.core.ctrl.swing;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.service.PrtFont;

public class KDFont extends Font {
	private static final Log log =  LogFactory.getLog(KDFont.class);
	private static final long serialVersionUID = -5008956562051634709L;
	/**
	 * Cached dpi, where -1 means not read yet. getCurrentDpi fetches the value from KDToolkit on
	 * first use and reuses it afterwards.
	 */
	private static int currentDpi = -1;
	
	private static int getCurrentDpi(){
		if(currentDpi == -1){
			currentDpi = KDToolkit.getCurrentDpi();
		}
		return currentDpi;
	}
	
	public KDFont(String name, int style, int size){
		// The AWT size is scaled from points to pixels, while getSize reports the unscaled value.
		// For example, a size of 10 at 144 dpi gives an AWT size of 20 and a realSize of 10.
		super(name, style, Math.round(size * getCurrentDpi() / 72f));
		realSize = size;
	}
	
	/**
	 * Reverses the constructor scaling: a SIZE of 16 at 96 dpi gives realSize 12; a missing or
	 * non-numeric size leaves realSize at 0.
	 */
	public KDFont(Map attributes) {
		super(attributes);
		
		Object obj = attributes.get(TextAttribute.SIZE);
		if(obj instanceof Number){
			realSize = (int)Math.round(((Number)obj).floatValue() * 72 / (float)getCurrentDpi());
		}
	}
	
	public int getSize(){
		return realSize;
	}
	
	/**
	 * Starts from this font's attributes and overlays only the non-null values of supported
	 * attributes. It then builds a KDFont, so the map constructor turns the scaled SIZE back into
	 * realSize.
	 */
	public Font deriveFont(Map attributes) {
        Map newAttrs = getAttributes();
        AttributedCharacterIterator.Attribute[] validAttribs = getAvailableAttributes();
        for (int i = 0; i < validAttribs.length; i ++) {
            Object obj;
            if ((obj = attributes.get(validAttribs[i])) != null) {
            	newAttrs.put(validAttribs[i], obj);
            }
        }
        return new KDFont(newAttrs);
    }
	
	private static boolean isTableMode = false;
	private static boolean isFormDrawing = false;
	private Font formFont = null;
	private int realSize;
	public static void setTableMode(boolean is){
		isTableMode = is;
	}
	
	public static void setFormDrawing(boolean is){
		isFormDrawing = is;
	}
	
	/**
	 * The flags are static and affect every instance. A font derived at the unscaled realSize is
	 * returned only when form drawing is on and table mode is off. That font is built once per
	 * instance and reused even if the flags change later.
	 */
	public Font getFont(){
		if(!isTableMode && isFormDrawing){
			if(formFont == null){
				formFont = deriveFont((float)realSize);
			}
			return formFont;
		}
		return this;
	}

    public static Font loadFontFromJAR(String name, int style, int size){
    	return createFont(name, style, size);
    }


	public static Font createFont(String name, int style, int size) {
		List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
		// Font names must be unique here, because Collectors.toMap throws IllegalStateException on
		// a duplicate key.
		Map<String, PrtFont> fontMapping = fonts.stream().collect(Collectors.toMap(item -> item.getFontName(),item -> item));
		if(!fontMapping.containsKey(name)){
			// An unregistered name is replaced by the default font's name before the lookup.
			name = ExecuteService.getDefaultFont().getFontName();
		}
		Font font = loadFont(fontMapping.get(name));
		if (font != null){
			// Applies the style and size to the loaded base font. Null is returned only when no
			// font, not even the default, could be loaded.
			return font .deriveFont(style, size);
		}
		return null;
	}

	private static Font loadFont(PrtFont prtFont) {
		PrtFont defaultFont = ExecuteService.getDefaultFont();
	    String name = prtFont.getFontName();
	    Font font = null;
		if(cacheFont.containsKey(name)){
			return cacheFont.get(name);
		}
		if(StringUtils.equals(defaultFont.getFontName(),name)){
			return loadDefaultFont();
		}
		String fileName = prtFont.getFontFileName();
		String fontDir = ExecuteService.getFontService().getFontFilesDir();
		String fileFullName = fontDir + File.separator + fileName;
		File fontFile = new File(fileFullName);
		boolean fontExist = fontFile.exists();
		// A missing file is fetched through the font service and checked again before use.
		if(!fontExist){
			fontFile = ExecuteService.getFontService().downloadFont(prtFont);
			fontExist = fontFile.exists();
		}
		if (fontExist) {
			try {
				font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
				cacheFont.put(name,font);
			} catch (Exception e) {
				log.error("创建字体失败:" + e);
				// Unreadable or corrupt files are deleted, so a later call downloads them again
				// instead of failing on the same file. Any failure ends in the default font.
				if (e instanceof FontFormatException || e instanceof IOException) {
					if (fontFile.exists() && !fontFile.delete()) {
						log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
					}
				}
			}
		}
		if(font != null){
			return font;
		}
		return loadDefaultFont();
	}


	private static Map<String, Font> cacheFont = Collections.synchronizedMap(new HashMap<>());

	private static Font loadDefaultFont(){
		Font font = null;
		PrtFont defaultFont = ExecuteService.getDefaultFont();
		String name = defaultFont.getFontName();
		if(cacheFont.containsKey(name)){
			return cacheFont.get(name);
		}
		String fontDir = ExecuteService.getFontService().getFontFilesDir();
		String fileName = defaultFont.getFontFileName();
		String fullFontPath = fontDir + File.separatorChar + fileName;
		File fontFile = new File(fullFontPath);
		try{
			// The default font comes from the classpath resource with the same file name and is
			// written into the font directory in 1024-byte chunks.
			if(!fontFile.exists()){
				try (InputStream ios = KDFont.class.getClassLoader().getResourceAsStream(fileName)) {
					//没有字体，写入字体文件，防止下次还需要
					fontFile.createNewFile();
					try(FileOutputStream fos = new FileOutputStream(fontFile)){
						byte[] bytes = new byte[1024];
						int index = 0;
						while ((index = ios.read(bytes)) != -1) {
							fos.write(bytes, 0, index);
							fos.flush();
						}
						ios.close();
					}
				}
				log.info("打印： 已成功将默认字体写入字体目录 :"+ fontFile.getPath());
			}
			font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
			cacheFont.put(name, font);
		}catch (Exception e) {
			log.error(e);
			// As in loadFont, an unreadable file is deleted. The method then returns null.
			if (e instanceof FontFormatException || e instanceof IOException) {
				if (fontFile.exists() && !fontFile.delete()) {
					log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
				}
			}
		}
		return font;
	}

	private static String[] sysFamilyName;
	/**
	 * Reads the system font family names once, under the class lock, and matches them by exact,
	 * case-sensitive equality.
	 */
	public static synchronized boolean isSystemDefineFont(String name) {
		if (((sysFamilyName == null) || (sysFamilyName.length == 0))) {
			sysFamilyName = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
		}
		for (int i = 0; i < sysFamilyName.length; i++) {
			if (sysFamilyName[i].equals(name)) {
				return true;
			}
		}
		return false;
	}
	
}
