/*
 * Serializable holder for a font's display name, file code, file suffix and resource-center id.
 * getFontFileName joins the code and suffix into a lowercase file name.
 */
package kd.bos.print.api.utils;

import java.io.Serializable;

/**
 * <p>
 * 字体信息
 * </p>
 *
 */
public class PrtFont implements Serializable {
	private String fontName;//字体名称
    private String fontCode;//字体编码,字体文件的名称（不含后缀名）
    private String fileSuffix;//字体文件的后缀名称
    /**
     * Stays 0 unless setRcId is called; the three-argument constructor does not set it.
     */
    private long rcId;//资源中心ID
    
    
    public PrtFont() {
		super();
	}

	public PrtFont(String fontName, String fontCode,String fileSuffix) {
		super();
		this.fontName = fontName;
		this.fontCode = fontCode;
		this.fileSuffix = fileSuffix;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontCode() {
		return fontCode;
	}

	public void setFontCode(String fontCode) {
		this.fontCode = fontCode;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public long getRcId() {
		return rcId;
	}

	public void setRcId(long rcId) {
		this.rcId = rcId;
	}

	/**
	 * 字体文件名：字体编码加后缀名,转字符小写
	 * 
	 * @return 字体文件名
	 */
	public String getFontFileName() {
		String fontCode = getFontCode();
        String suffix = getFileSuffix();
        // No dot is inserted, so the suffix must carry it: code " SimSun " and suffix ".TTC" give
        // "simsun.ttc". Only the code is trimmed. A null code throws NullPointerException, and a
        // null suffix appends "null".
        String fileName = fontCode.trim()+suffix;
		fileName = fileName.toLowerCase();
		return fileName;
	}

    
}
