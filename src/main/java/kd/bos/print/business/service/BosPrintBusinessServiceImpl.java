/*
 * Sends print and preview requests to the remote BosPrintService and reads and writes print
 * resource rows. doPrint and preview build a PrintWork and dispatch it to the app chosen by
 * getPrintAppId. createPdfUrl picks a template itself, calls doPrint and turns the stored result
 * into a download URL. saveTplResources and saveFile write rows through insert, getFileListInfo
 * reads them back and restores their content, and deleteFile removes rows by id or by owner.
 */
package kd.bos.print.business.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

/**
 * 打印业务服务：打印操作的打印请求交给打印服务（BosPrintService），以及打印资源（模板图片、封面、字体）的存取。
 * The print service runs in the print app ("svc-print"); when that app is not deployed it runs in
 * the app of the printed form, else in "bos". Resources are rows of t_svc_printresource, their
 * content kept Base64-encoded in fdata or as a file-service path in furl.
 */
public class BosPrintBusinessServiceImpl implements BosPrintBusinessService {

    private static final String PRINT_APP = "svc-print";

    private static final String RESOURCE_TABLE = "t_svc_printresource";

    /**
     * Both %s are filled by String.format: the task id first, then the attachment id.
     */
    private static final String DOWNLOAD_URL = "/api/print/download.do?taskId=%s&attachId=%s";

    /**
     * 执行打印：打印参数转为打印工作交给打印服务，结果文件记在 taskId 下（为空时由打印服务生成）。
     *
     * @return 打印任务id
     */
    @Override
    public String doPrint(String taskId, PrintParam param) {
        // The conversion always sets bizOp, so every print dispatched from here is treated as a UI
        // operation.
        PrintWork work = toPrintWork(param);
        return DispatchServiceHelper.invokeBOSServiceByAppId(getPrintAppId(param.getBillFormId()), "BosPrintService",
                "doPrint", new Object[] { taskId, work });
    }

    /**
     * 用表单的默认新模板把单据打印成PDF，返回PDF的下载地址；表单没有可用的新模板时返回 null。
     */
    @Override
    public String createPdfUrl(String formId, List<Object> pkIds) {
        // Only the first row is read: enabled rows of type 'B' for the form, the default template
        // first (fisdefault desc) and then the lowest number.
        String tplId = DB.query(DBRoute.basedata,
                "select fprinttplid from t_bas_printtplinfo where fbillformid = ? and fenable = '1' and ftype = 'B'"
                        + " order by fisdefault desc, fnumber",
                new Object[] { formId }, rs -> rs.next() ? rs.getString(1) : null);
        // Covers both no matching row and a blank id, so nothing is printed in either case.
        if (StringUtils.isBlank(tplId)) {
            return null;
        }
        PrintTask task = new PrintTask();
        task.setFormId(formId);
        task.setTplId(tplId);
        task.setPkIds(pkIds);
        task.setPrintType("billForm");
        PrintParam param = new PrintParam();
        param.setBillFormId(formId);
        param.setExpType("pdf");
        param.setPrintLang(RequestContext.get().getLang().toString());
        param.setTaskList(Collections.singletonList(task));
        String taskId = doPrint(null, param);
        // The result is looked up by the task id that doPrint returned; no result, or a result
        // without attachments, gives null.
        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult(taskId);
        if (result == null || result.getAttach() == null || result.getAttach().isEmpty()) {
            return null;
        }
        // Only the first attachment goes into the URL, even when the result holds several.
        return String.format(UrlService.getDomainContextUrl() + DOWNLOAD_URL, taskId,
                result.getAttach().get(0).getAttachId());
    }

    /**
     * 预览模板（不带业务数据），返回预览文件的临时文件下载地址。
     */
    public static String preview(PrintMetadata printMetadata, String lang) {
        PrintTask task = new PrintTask();
        // The template metadata travels inside the task, so the print service is given the
        // template directly rather than only its id.
        task.setMetadata(printMetadata);
        task.setFormId(printMetadata.getFormId());
        task.setTplId(printMetadata.getId());
        task.setPrintType("dynamic");
        PrintWork work = new PrintWork();
        work.setPrintLang(lang);
        work.setExpType("pdf");
        work.setFileStorageType(FileStorageType.TEMP_FILE);
        work.setTaskList(Collections.singletonList(task));
        String path = DispatchServiceHelper.invokeBOSServiceByAppId(getPrintAppId(printMetadata.getFormId()),
                "BosPrintService", "doPreview", new Object[] { work });
        // The path returned by the service is opened as a temp file, the same storage type the
        // work was given.
        try (InputStream in = PrintFileUtil.getFileInputStream(path, FileStorageType.TEMP_FILE.getCode())) {
            // The file is copied into the temp file cache under its own file name and expires
            // after the TEMP_FILE timeout; the cache URL is what callers get.
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(new File(path).getName(), in,
                    FileStorageType.TEMP_FILE.getTimeout());
        } catch (IOException e) {
            // The method declares no checked exceptions, so a read or close failure is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 读取资源（模板导出时带上图片内容：库里的内容，或文件服务中的文件）。
     */
    public static List<TplResource> getFileListInfo(List<Long> rcIds) {
        // One query per id; ids with no row are skipped, so the list can be shorter than the input
        // but keeps its order.
        List<TplResource> resources = new ArrayList<>(rcIds.size());
        for (Long rcId : rcIds) {
            TplResource resource = DB.query(DBRoute.base,
                    "select fid, fprinttplid, ffilename, ffiletype, ffilesize, furl, fdata, ftype, fpowerscope,"
                            + " fcreatorid, fcreatetime from " + RESOURCE_TABLE + " where fid = ?",
                    new Object[] { rcId }, rs -> {
                        if (!rs.next()) {
                            return null;
                        }
                        TplResource res = new TplResource();
                        res.setRcId(rs.getLong("fid"));
                        res.setPrinttplid(rs.getString("fprinttplid"));
                        res.setFilename(rs.getString("ffilename"));
                        res.setFiletype(rs.getString("ffiletype"));
                        res.setFilesize(rs.getInt("ffilesize"));
                        res.setUrl(rs.getString("furl"));
                        String data = rs.getString("fdata");
                        // Content comes from fdata when it is not blank, Base64-decoded. Otherwise
                        // it is read from the file service when furl is set, and it is null when
                        // both are blank.
                        res.setData(StringUtils.isNotBlank(data) ? Base64.getDecoder().decode(data)
                                : StringUtils.isBlank(res.getUrl()) ? null : readFile(res.getUrl()));
                        res.setType(rs.getString("ftype"));
                        res.setPowerscope(rs.getString("fpowerscope"));
                        res.setCreatorid(rs.getLong("fcreatorid"));
                        res.setCreatetime(rs.getTimestamp("fcreatetime"));
                        return res;
                    });
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * 文件服务中资源文件的内容（如上传的模板库封面图片）。
     */
    private static byte[] readFile(String url) throws IOException {
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(url)) {
            return StreamUtil.readInputStream(in);
        }
    }

    /**
     * 保存模板的资源；没有资源id的资源生成新id。
     */
    public void saveTplResources(String tplId, List<TplResource> resources) {
        for (TplResource resource : resources) {
            // An id of 0 marks a resource that has not been stored yet; it gets a fresh id from
            // the table's sequence.
            if (resource.getRcId() == 0L) {
                resource.setRcId(DB.genLongId(RESOURCE_TABLE));
            }
            // A resource that already names its template keeps it; only a null template id takes
            // tplId.
            if (resource.getPrinttplid() == null) {
                resource.setPrinttplid(tplId);
            }
            // a template imported again keeps its resources' ids: the stored row is replaced
            DB.execute(DBRoute.base, "delete from " + RESOURCE_TABLE + " where fid = ?", new Object[] { resource.getRcId() });
            insert(resource);
        }
    }

    /**
     * 保存上传到文件服务的文件（模板库封面图片）。
     *
     * @param param printtplid、fileName、url、powerScope
     * @return 资源id
     */
    public long saveFile(Map<String, Object> param) {
        TplResource resource = new TplResource();
        resource.setRcId(DB.genLongId(RESOURCE_TABLE));
        resource.setPrinttplid((String) param.get("printtplid"));
        String fileName = (String) param.get("fileName");
        resource.setFilename(fileName);
        // The type is the text after the last dot, e.g. "cover.png" gives "png"; a name without a
        // dot gives the whole name, since lastIndexOf returns -1.
        resource.setFiletype(fileName == null ? null : fileName.substring(fileName.lastIndexOf('.') + 1));
        resource.setUrl((String) param.get("url"));
        Object powerScope = param.get("powerScope");
        // A missing power scope defaults to the inner scope code.
        resource.setPowerscope(powerScope == null ? ResPowerScope.POWER_INNER.getCode() : powerScope.toString());
        resource.setType("1");
        resource.setCreatorid(RequestContext.get().getCurrUserId());
        resource.setCreatetime(new Date());
        // No content is set here, so the row stores only furl and fdata stays null.
        insert(resource);
        return resource.getRcId();
    }

    /**
     * 删除资源：按资源id，或按所属对象（如字体）的id删除其全部资源。
     */
    public void deleteFile(long id) {
        // A single statement matches both columns; e.g. id 42 removes the row with fid 42 and
        // every row whose fprinttplid is "42".
        DB.execute(DBRoute.base, "delete from " + RESOURCE_TABLE + " where fid = ? or fprinttplid = ?",
                new Object[] { id, String.valueOf(id) });
    }

    private static void insert(TplResource resource) {
        byte[] data = resource.getData();
        // The file name fills both fname and ffilename. Content is stored Base64-encoded (null
        // stays null), and the create time is converted to a SQL Timestamp.
        DB.execute(DBRoute.base, "insert into " + RESOURCE_TABLE + " (fid, fname, fprinttplid, ffilename, ffiletype,"
                + " ffilesize, furl, fdata, ftype, fpowerscope, fcreatorid, fcreatetime)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { resource.getRcId(), resource.getFilename(), resource.getPrinttplid(),
                        resource.getFilename(), resource.getFiletype(), resource.getFilesize(), resource.getUrl(),
                        data == null ? null : Base64.getEncoder().encodeToString(data), resource.getType(),
                        resource.getPowerscope(), resource.getCreatorid(),
                        resource.getCreatetime() == null ? null : new Timestamp(resource.getCreatetime().getTime()) });
    }

    private static PrintWork toPrintWork(PrintParam param) {
        // Only the fields copied below reach the print service; billFormId, for instance, is used
        // only to choose the target app.
        PrintWork work = new PrintWork();
        work.setPageId(param.getPageId());
        work.setPrintLang(param.getPrintLang());
        work.setFileStorageType(param.getFileStorageType());
        work.setExpType(param.getExpType());
        work.setVerEconomizePaper(param.isVerEconomizePaper());
        work.setHorEconomizePaper(param.isHorEconomizePaper());
        work.setPageNumType(param.getPageNumType());
        work.setPageSeparation(param.isPageSeparation());
        work.setExtParam(param.getExtParam());
        work.setTaskList(param.getTaskList());
        // 由界面操作发起：异常以业务提示返回
        work.setBizOp(true);
        return work;
    }

    private static String getPrintAppId(String formId) {
        // When the print app is deployed it handles every request, whatever the form.
        if (AclAdapter.getAclServiceLookup().hasDeployedAppId(PRINT_APP)) {
            return PRINT_APP;
        }
        // A blank form id skips the app lookup, and a blank app falls back to "bos".
        String appId = StringUtils.isBlank(formId) ? null : ServiceFactory.getService(FormService.class).getAppId(formId);
        return StringUtils.isBlank(appId) ? "bos" : appId;
    }
}
