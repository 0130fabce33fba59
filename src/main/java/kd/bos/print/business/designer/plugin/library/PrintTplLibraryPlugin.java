/*
 * Bill plugin for one library template record, managing its cover picture and preview. An upload
 * is checked with ImageIO, stored through the image file service and registered as a public
 * resource via saveFile. The returned resource id and the pixel size are written to picture,
 * picwidth and picheight, and converimg shows the image through a download URL built from that id.
 * Loading or creating data redisplays a stored picture, removing it deletes the resource and
 * clears the fields, and the preview button opens the template's preview in the current language.
 */
package kd.bos.print.business.designer.plugin.library;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.url.UrlService;

/**
 * 打印模版库<br>
 * 
 */
public class PrintTplLibraryPlugin extends AbstractBillPlugIn implements UploadListener {

	private static final String PREVIEW_TPL = "previewtpl";

	private static final Log log = LogFactory.getLog(PrintTplLibraryPlugin.class);

	private BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();

	/**
	 * Built once when the class loads; callers append the resource id.
	 */
	private static final String IMAGE_URL_PREFIX = UrlService.getDomainContextUrl() + "/api/print/download.do?rcId=";

	@Override
	public void registerListener(EventObject e) {
		Toolbar toolbar = this.getView().getControl("tbmain");
		toolbar.addItemClickListener(this);
		AttachmentPanel dbspanel = getView().getControl("attachmentpanelap");
		dbspanel.addUploadListener(this);
	}

	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if (StringUtils.equals(itemKey, PREVIEW_TPL)) {
			previewTpl();
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
        // With no stored picture the image control is left untouched.
        String rcId = (String) this.getModel().getValue("picture");
        if (StringUtils.isNotBlank(rcId)) {
            Image converImg = (Image) this.getView().getControl("converimg");
            converImg.setUrl(IMAGE_URL_PREFIX + rcId);
        }
	}

	@Override
    public void afterLoadData(EventObject e) {
		String rcId = (String) this.getModel().getValue("picture");
		if (StringUtils.isNotBlank(rcId)) {
			Image converImg = (Image) this.getView().getControl("converimg");
			converImg.setUrl(IMAGE_URL_PREFIX + rcId);
		}
	}

    public void upload(UploadEvent evt) {
        evt.getSource();
        Object[] urls = evt.getUrls();
        // Only the first uploaded file is handled; each entry is a map carrying the file's name
        // and its temporary-cache url.
        Map<String, Object> fileInfo = (Map<String, Object>) urls[0];
        String tplId = (String) this.getModel().getValue("id");
		String fileName = (String) fileInfo.get("name");
		String url = (String) fileInfo.get("url");
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		try (InputStream inputStream = cache.getInputStream(url)) {
			// The cached file is opened twice because ImageIO consumes its stream; the outer
			// stream stays unread for the upload.
			try (InputStream imageStream = cache.getInputStream(url)){
                BufferedImage image = ImageIO.read(imageStream);
                // ImageIO.read returns null when no reader supports the format; the file is then
                // neither stored nor registered.
                if (image == null) {
                    this.getView().showErrorNotification("Unsupported image file: " + fileName);
                    return;
                }
                String path = getUploadPath(fileName);
                FileItemExt fileItem = new FileItemExt(fileName, path, inputStream);
                fileItem.setSource(FileSource.PRINT_TPL_RESOURCE);
				String uploadUrl = FileServiceFactory.getImageFileService().upload(fileItem);
                Map<String, Object> param = new HashMap<>();
                param.put("printtplid", tplId);
                param.put("fileName", fileName);
                param.put("url", uploadUrl);
                // The resource is registered with public scope.
                param.put("powerScope", ResPowerScope.POWER_PUBLIC.getCode());
                // The returned resource id is what picture stores and what the download URL uses.
                long rcId = printBusinessService.saveFile(param);
                int height = image.getHeight();
                int width = image.getWidth();
                this.getModel().setValue("picwidth", width);
                this.getModel().setValue("picheight", height);
                this.getModel().setValue("picture", rcId);
                Image converImg = (Image) this.getView().getControl("converimg");
				converImg.setUrl(IMAGE_URL_PREFIX + rcId);
			}
		} catch (IOException e) {
			log.error(e);
			this.getView().showErrorNotification(e.getMessage());
		}
    }
    
    private String getUploadPath(String fileName) {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String userId = RequestContext.get().getUserId();
        // Takes the text after the last dot, e.g. "cover.png" gives "png"; with no dot lastIndexOf
        // returns -1, so the whole name becomes the suffix.
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        String format = "/%s/%s/%s/%s/%s/%s";
        // Gives /tenant/account/printfile/yyyyMM/user/<random UUID>.<suffix>, so each upload gets
        // a unique path grouped by month.
        return String.format(format, tenantId, accountId, "printfile",
                this.getDateStr(), userId, UUID.randomUUID() + "." + suffix);
    }
    
    private String getDateStr() {
        Calendar cale = Calendar.getInstance();
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
		return sf.format(cale.getTime());
    }

	public void remove(UploadEvent evt) {
		String picture = (String) this.getModel().getValue("picture");
		// picture must hold a numeric resource id here; an empty value makes parseLong throw
		// before anything is deleted.
		long rcId = Long.parseLong(picture);
		// The stored resource is deleted first, then the image and all three picture fields are
		// cleared.
		this.printBusinessService.deleteFile(rcId);
		Image converImg = (Image) this.getView().getControl("converimg");
		converImg.setUrl("");
		this.getModel().setValue("picwidth", "");
		this.getModel().setValue("picheight", "");
        this.getModel().setValue("picture", "");
	}

	/**
	 * 预览
	 */
	private void previewTpl() {
		String tplId = (String) this.getView().getModel().getValue("id");
		LibraryTplService designService = new LibraryTplService();
		// Metadata is loaded by the record id, and the preview URL is built for the current
		// language.
		PrintMetadata metadata = designService.getMetadata(tplId);
		String previewUrl = designService.getPreviewUrl(metadata, Lang.get().toString());
		this.getView().openUrl(previewUrl);
	}

}
