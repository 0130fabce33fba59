package kd.bos.print.core.ctrl.print.util;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the printer, in the "print" folder of the system's temporary directory.
 */
public class TempFileUtil {

	private TempFileUtil() {
	}

	/**
	 * A new empty file, deleted when the program ends.
	 */
	public static File createPrintTempFile() throws IOException {
		// One shared folder under java.io.tmpdir. Each call adds a uniquely named kdprint*.buf
		// file.
		File dir = new File(System.getProperty("java.io.tmpdir"), "print");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create folder " + dir.getAbsolutePath());
		}
		File file = File.createTempFile("kdprint", ".buf", dir);
		file.deleteOnExit();
		return file;
	}
}
