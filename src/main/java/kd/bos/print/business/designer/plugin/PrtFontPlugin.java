/*
 * Lets a user register a font by uploading a font file and storing it as a print resource. upload
 * parses the temporary file with AWT Font to fill name, alias and number, rejects a font whose
 * name is already registered, and keeps the upload info in the page cache under "fontinfo". On
 * save or submit, beforeDoOperation requires an attachment and reads that cached info. If the
 * linked print resource does not exist yet, it stores the file bytes in the database (source "1")
 * or on the file service, then saves a TplResource tied to the font id. Successful delete, submit
 * and unsubmit clear the tenant's font cache and the print control cache.
 */
package kd.bos.print.business.designer.plugin;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.control.PrintControlUtils;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrtFontPlugin extends AbstractBillPlugIn implements UploadListener {
    private static final Log log = LogFactory.getLog(PrtFontPlugin.class);
    /**
     * One static service instance is shared by every plugin instance for resource saving and file
     * deletion.
     */
    private static BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Page-cache key holding the JSON of the last uploaded file's info map; upload writes it and
     * beforeDoOperation reads it back.
     */
    private static final String CACHE_FONT_INFO = "fontinfo";

    public void registerListener(EventObject e) {
        // Registering on the attachment panel routes its upload and remove events to upload and
        // remove below.
        AttachmentPanel dbspanel = this.getView().getControl("attachmentpanel");
        dbspanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getModel().setValue("tenantid", RequestContext.get().getTenantId());
        // Filling tenantid is done by code, so the dirty flag is reset so it does not count as an
        // unsaved user change.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (null == operationResult || !operationResult.isSuccess()) {
            // 如果是失败或异常的操作，则直接返回
            return;
        }
        String operateKey = args.getOperateKey();
        if ("delete".equals(operateKey)) {
            DynamicObject obj = this.getModel().getDataEntity();
            // The font record's own primary key is passed to deleteFile here, whereas remove
            // passes the rcid value.
            Long pkId = (Long) obj.getPkValue();
            printBusinessService.deleteFile(pkId);
            notifyFontChange();
        } else if("submit".equals(operateKey)|| "unsubmit".equals(operateKey)){
            notifyFontChange();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey)
                || "submit".equals(operateKey)) {
                // Both save and submit are cancelled while the attachment panel holds no file.
                if (!isUploadFontFile()) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("请先上传附件。", "PrtFontPlugin_2", PROJECT_NAME, new Object[0]));
                } else {
                    String cacheFile = this.getPageCache().get(CACHE_FONT_INFO);
                    // With no cached upload info, for example when an existing record is saved
                    // without a new upload, the operation goes ahead without creating a resource.
                    if (StringUtils.isBlank(cacheFile)) {
                        return;
                    }
                    Map<String, Object> fileInfo = SerializationUtils.fromJsonString(cacheFile, Map.class);

                    String source = (String) this.getModel().getValue("source");
                    long pkId = (Long) this.getModel().getValue("id");
                    // An id of 0 means the record has no key yet, so one is generated now; the
                    // resource built below stores it as printtplid before the record itself is
                    // saved.
                    if(pkId==0){
                        pkId = DB.genLongId("t_svc_prtfont");
                        this.getModel().setValue("id", pkId);
                    }
                    this.getModel().setValue("billno", pkId);
                    //是否存在
                    Object rcIdStr = this.getModel().getValue("rcid");
                    long rcId;
                    // An empty rcid gets a freshly generated resource id; otherwise the stored
                    // string is parsed back to a long.
                    if(StringUtils.isBlank(rcIdStr)){
                        rcId = DB.genLongId("t_svc_printresource");
                    }else{
                        rcId = Long.parseLong((String) rcIdStr);
                    }
                    // A resource is built and saved only when no bos_print_resource row exists for
                    // rcId, so a record that already has a resource does not upload its file
                    // again.
                    boolean exists = QueryServiceHelper.exists("bos_print_resource", rcId);
                    if(!exists){//资源不存在时新增
                        InputStream inputStream = null;
                        try {
                            String name = (String)fileInfo.get("name");
                            String path = (String)fileInfo.get("url");
                            // "size" comes from the upload info map cached by upload and is cast
                            // straight to int.
                            int fileSize = (int)fileInfo.get("size");
                            TplResource resource = new TplResource();
                            resource.setRcId(rcId);
                            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                            inputStream = cache.getInputStream(path);
                            // Source "1" keeps the whole file in the resource's data with a
                            // single-space url; any other source uploads to the file service and
                            // keeps only the returned path.
                            if("1".equals(source)){//数据库存储
                                byte[] bytes = readBytes(inputStream);
                                resource.setData(bytes);
                                resource.setUrl(" ");
                            }else{//文件服务器存储
                                String tenantId = RequestContext.get().getTenantId();
                                String accountId = RequestContext.get().getAccountId();
                                RequestContext.get().getUserId();
                                // The suffix is everything after the last dot: "abc.ttf" gives
                                // "ttf"; a name with no dot gives the whole name, because
                                // lastIndexOf returns -1 and the substring starts at 0.
                                String suffix = name.substring(name.lastIndexOf('.')+1);
                                String format = "/%s/%s/%s/%s/%s/%s";//租户id, accountId, 配置分类,
                                // The path has the form
                                // /tenant/account/printtpl/yyyyMM/prtfont/<random UUID>.<suffix>,
                                // so each upload gets its own file name.
                                String upPath = String.format(format,tenantId, accountId, "printtpl", getDateStr(), "prtfont",UUID.randomUUID()+"."+suffix);
                                FileItemExt fileItem = new FileItemExt(name, upPath, inputStream);
                                fileItem.setCreateNewFileWhenExists(true);
                                fileItem.setSource(FileSource.PRINT_TPL_RESOURCE);
                                String uploadPath = FileServiceFactory.getAttachmentFileService().upload(fileItem);
                                resource.setUrl(uploadPath);
                                resource.setData(null);
                            }
                            resource.setFilename(name);
                            resource.setPowerscope(ResPowerScope.POWER_TENANT.getCode());
                            resource.setType("3");
                            resource.setFiletype(name.substring(name.lastIndexOf('.')+1));
                            resource.setPrinttplid(String.valueOf(pkId));
                            resource.setCreatorid(RequestContext.get().getCurrUserId());
                            resource.setCreatetime(new Date());
                            resource.setFilesize(fileSize);
                            // rcid is written to the model so later saves find the resource and
                            // skip this branch.
                            this.getModel().setValue("rcid", rcId);
                            printBusinessService.saveTplResources(String.valueOf(pkId), Collections.singletonList(resource));
                        } catch (Exception e) {
                            // Any failure while reading, uploading or saving cancels the operation
                            // and shows the save-failed message instead of the exception.
                            args.setCancel(true);
                            args.setCancelMessage(ResManager.loadKDString("字体保存失败！", "PrtFontPlugin_0", PROJECT_NAME, new Object[0]));
                        }finally {
                            // The temp-file stream is closed here in all cases; a failure to close
                            // is only logged.
                            if(inputStream!=null){
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    log.error(e);
                                }
                            }
                        }

                    }
                }
        }
    }

    /**
     * 获取yyyyMM的时间目录路径
     * @return yyyyMM
     */
    private String getDateStr(){
        // Uses the default time zone and locale; the result becomes the yyyyMM month folder in the
        // file-service path.
        Calendar cale = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        return sf.format(cale.getTime());
    }

    @Override
    public void upload(UploadEvent evt) {
        evt.getSource();
        Object[] urls = evt.getUrls();
        // Only the first uploaded file is used; its map supplies "url" here and later "name" and
        // "size" in beforeDoOperation.
        Map<String, Object> fileInfo = (Map<String, Object>) urls[0];
        String url = (String) fileInfo.get("url");
        // The info is cached before the font is parsed or checked, so it is in place before any of
        // the checks below run.
        this.getPageCache().put(CACHE_FONT_INFO, SerializeUtils.toJsonString(fileInfo));
        //读取字体文件.
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try {
            // try-with-resources closes the temp stream; a file that is not a valid TrueType font
            // makes createFont throw, and that is reported by the outer catch.
            try(InputStream inputStream = cache.getInputStream(url)) {
                //校验字体文件是否已经存在,防止重复创建
                Font f = Font.createFont(Font.TRUETYPE_FONT, inputStream);
                //本地化。字体名，如： "微软雅黑"
                String fontName = f.getFontName(Locale.SIMPLIFIED_CHINESE);
                //字体英文名
                String fontCode = f.getFontName(Locale.ENGLISH);
                // A match needs the same Chinese font name and either the current tenant or source
                // "1"; for example, a "1"-source font of that name under any tenant also blocks
                // the upload.
                QFilter[] qFilters = new QFilter[]{
                        new QFilter("name", "=", fontName),//中文名
                        new QFilter("tenantid","=",RequestContext.get().getTenantId()).or(new QFilter("source", "=", "1"))
                };
                if (QueryServiceHelper.exists("bos_prt_font", qFilters)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("当前字体已经上传，请勿重复上传。", "PrtFontPlugin_3", PROJECT_NAME, new Object[0]));
                    return;
                }
                // Name and alias both take the Chinese-locale font name, and number takes the
                // English-locale name.
                this.getModel().setValue("name", fontName);
                this.getModel().setValue("alias", fontName);
                this.getModel().setValue("number", fontCode);
            }

        } catch (Exception ex) {
            // Any parse or query error is logged and its message shown, leaving name, alias and
            // number unchanged.
            log.error(ex);
            this.getView().showErrorNotification(ex.getMessage());
        }
    }

    @Override
    public void remove(UploadEvent evt) {
        DynamicObject obj = this.getModel().getDataEntity();
        // rcid is read before the fields are cleared so the linked resource file can still be
        // deleted afterwards.
        String rcId = obj.getString("rcid");

        this.getModel().setValue("name", "");
        this.getModel().setValue("billno", "");
        this.getModel().setValue("rcid", "");

        if(StringUtils.isNotBlank(rcId)){
            printBusinessService.deleteFile(Long.parseLong(rcId));
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns all bytes; the
     * stream is not closed here, because the caller closes it in finally.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * 是否已经上传字体文件.
     */
    private boolean isUploadFontFile() {
        // Only checks whether the attachment panel lists at least one file; a null or empty list
        // means nothing was uploaded.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> data = attachmentPanel.getAttachmentData();
        if (data == null || data.isEmpty()) {
            return false;
        }
        return true;
    }

    private void notifyFontChange() {
        // Font cache entries are keyed by tenant id, so only the current tenant's entry is
        // dropped.
        String cacheKey = RequestContext.get().getTenantId();
        getFontCache().remove(cacheKey);

        PrintControlUtils.removeCache();
    }

    /**
     * Each call builds a config with timeout 30 * 60 = 1800 and max memory size 1000, and gets the
     * shared local cache for region "PrtDsRegion" and group "FontCacheGroup", creating it if it is
     * absent.
     */
    private static LocalMemoryCache getFontCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(30 * 60);
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtDsRegion", "FontCacheGroup", info);
    }


}
