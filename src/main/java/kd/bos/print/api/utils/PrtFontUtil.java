/*
 * Deprecated font helpers. getFontFilesDir resolves a per-tenant directory under the working
 * directory and creates it when absent. The load-flag pair is fixed and ignores its input.
 */
package kd.bos.print.api.utils;

import java.io.File;

import kd.bos.context.RequestContext;
import kd.bos.svc.util.print.PrintFileUtil;

/**
 * <p>字体工具类</p>
 *
 */
@Deprecated
public class PrtFontUtil {
    
    @Deprecated
    public static String getFontFilesDir() {
        String result = "";
        String filePath = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        // Builds user.dir/font/fonts.properties/<tenantId>; despite the ".properties" segment, the
        // result is used as a directory.
        String fileName = filePath + fileSeparator + "font" +fileSeparator + "fonts.properties" + fileSeparator + RequestContext.get().getTenantId();
        fileName = PrintFileUtil.normalize(fileName);
        
        File file = new File(fileName);
        // mkdirs creates every missing parent. Its result is not checked, so the absolute path is
        // returned even if creation failed.
        if (!file.exists()) {
            file.mkdirs();
        }
        result = file.getAbsolutePath();
        return result;
    }

	
	
	@Deprecated
	public static boolean isNeedLoadFonts() {	
		// Always true; the setter below discards its argument, so the flag can never change.
		return true;
	}
	
	@Deprecated
	public static void setNeedLoadFonts(boolean needLoadFonts) {
	}
	
	
}
