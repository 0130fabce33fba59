package kd.bos.print.service.provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The fonts a print may use: the default font and the fonts uploaded as print fonts (entity
 * bos_prt_font, submitted, of the tenant or shared), whose files are kept as print resources.
 * Font files are fetched into the font folder: the setting (system property) "print.font.dir", by
 * default &lt;java.io.tmpdir&gt;/print-font/&lt;tenant&gt;. A font without uploaded file (such as the default
 * font) is filled from the font file the setting "print.font.default" names, by default the
 * Chinese font of the system (/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc).
 */
public class FontServiceProvider implements IFontService {

    /**
     * Set through setDefaultFont and listed ahead of every print font.
     */
    private PrtFont defaultFont;

    @Override
    public void setDefaultFont(PrtFont font) {
        this.defaultFont = font;
        // the engine (KDFont) reads the default font from the font folder
        downloadFont(font);
    }

    @Override
    public PrtFont getDefaultFont() {
        return defaultFont;
    }

    /**
     * The default font, then the print fonts in their order; a font name is listed once.
     */
    @Override
    public List<PrtFont> getFonts() {
        List<PrtFont> fonts = new ArrayList<>();
        Set<String> names = new HashSet<>();
        // The name set keeps the first font of each name, so the default font wins over a print
        // font of the same name.
        if (defaultFont != null) {
            fonts.add(defaultFont);
            names.add(defaultFont.getFontName());
        }
        // The tenant's own fonts or shared ones (source "1"), as one filter; the submitted-status
        // filter is the other.
        QFilter own = new QFilter("tenantid", "=", RequestContext.get().getTenantId());
        own.or(new QFilter("source", "=", "1"));
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_prt_font", "number,name,rcid",
                new QFilter[] {own, new QFilter("billstatus", "=", "B")}, "ordernum asc,createtime asc");
        for (DynamicObject row : rows) {
            String name = row.getString("name");
            if (names.add(name)) {
                long rcId = row.getLong("rcid");
                // One query for each newly listed font. A missing resource row or a blank type
                // gives "ttf".
                String fileType = DB.query(DBRoute.base, "select ffiletype from t_svc_printresource where fid = ?",
                        new Object[] {rcId}, rs -> rs.next() ? rs.getString(1) : null);
                // The file name is "<rcid>.<type>", so rcid 1024 with type "otf" gives "1024.otf".
                // downloadFont reads the rcid back from this name.
                fonts.add(new PrtFont(name, row.getString("number"), rcId + "." + (StringUtils.isBlank(fileType) ? "ttf" : fileType)));
            }
        }
        return fonts;
    }

    @Override
    public String getFontFilesDir() {
        // Read on every call, so changing the property moves the folder for later fonts.
        String dir = System.getProperty("print.font.dir");
        if (StringUtils.isBlank(dir)) {
            dir = Paths.get(System.getProperty("java.io.tmpdir"), "print-font", RequestContext.get().getTenantId()).toString();
        }
        File folder = new File(dir);
        // The result of mkdirs is not checked; a missing folder only shows up when a font file is
        // written.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Writes the font's file into the font folder (an existing file is kept) and returns it.
     */
    @Override
    public File downloadFont(PrtFont font) {
        // A file already present is never fetched again, even if its resource has changed.
        File file = new File(getFontFilesDir(), font.getFontFileName());
        if (file.exists()) {
            return file;
        }
        Path part = null;
        try {
            // The temporary file sits in the target folder so the move below can be atomic, and no
            // reader ever sees a half-written font.
            part = Files.createTempFile(file.getParentFile().toPath(), font.getFontFileName(), ".part");
            // The file name must contain a dot. The stem "1024" of "1024.otf" is the resource id.
            String rcId = font.getFontFileName().substring(0, font.getFontFileName().lastIndexOf('.'));
            // Only an all-digit stem is looked up. Any other name, or a missing row or blank
            // columns, falls through to the system font.
            Object[] resource = rcId.matches("\\d+") ? DB.query(DBRoute.base,
                    "select fdata, furl from t_svc_printresource where fid = ?", new Object[] {Long.parseLong(rcId)},
                    rs -> rs.next() ? new Object[] {rs.getString(1), rs.getString(2)} : null) : null;
            // Stored Base64 data takes precedence over the stored file URL. The trim removes
            // surrounding whitespace, which the basic decoder would reject.
            if (resource != null && StringUtils.isNotBlank(resource[0])) {
                Files.write(part, Base64.getDecoder().decode(((String) resource[0]).trim()));
            } else if (resource != null && StringUtils.isNotBlank(resource[1])) {
                try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream((String) resource[1])) {
                    Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                String systemFont = System.getProperty("print.font.default", "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc");
                Files.copy(Paths.get(systemFont), part, StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                Files.move(part, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // If another writer moved its copy into place first, that file is kept and this
                // copy is dropped.
                if (!file.exists()) {
                    throw e;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // After a successful move this finds nothing; after a failure it removes the partial
            // file.
            if (part != null) {
                try {
                    Files.deleteIfExists(part);
                } catch (IOException ignored) {
                    // the temporary file is left behind
                }
            }
        }
        return file;
    }
}
