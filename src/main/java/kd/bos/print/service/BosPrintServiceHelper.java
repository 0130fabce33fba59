/*
 * Looks up print templates in the t_svc_printmeta table and submits print work to a remote print
 * service. The entry points execPrint, doPrint and doPrintDirect set the file storage type on the
 * PrintWork and then call runPrint. runPrint fills in each task's metadata, form id, page id and
 * print type, dispatches the work by app id, and turns the returned task id into a PrtAttach
 * through the attachment provider. doPrintDirect also checks a cloud printer, saves one
 * bos_printtask record per produced file, and flags the printer's service id in a distributed
 * cache.
 */
package kd.bos.print.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.PrintModelTypeUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.sdk.annotation.SdkService;

@SdkService(name = "新打印服务")
public class BosPrintServiceHelper {
    private static final String PROJECT_NAME = "bos-print-service";
    private static final Log log = LogFactory.getLog(BosPrintServiceHelper.class);
    /**
     * Cache region shared through the distributed cache service; doPrintDirect writes a
     * per-service flag key here with a timeout of 7200.
     */
    private static final DistributeSessionlessCache distributeCache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");


    /**
     * 根据taskId获取附件地址
     *
     * @param taskId 任务id
     * @return 打印附件
     */
    public static PrtAttach getPrtAttach(String taskId) {
        // Delegates to the current attachment provider; taskId is the string returned by the
        // remote doPrint call in runPrint.
        return AttachmentServiceProvider.getProvider().getPrtAttach(taskId);
    }

    /**
     * 根据模板编号获取模板id
     *
     * @param tplNum 模板编号
     * @return 模板id
     */
    public static String getTplIdByNum(String tplNum) {
        String sql = "select fid from t_svc_printmeta where fnumber=?";
        SqlParameter[] sqlParams = new SqlParameter[1];
        // 12 is the JDBC VARCHAR type code, binding the template number as a string parameter.
        sqlParams[0] = new SqlParameter("fnumber", 12, tplNum);
        // Only the first matching row is read; when no template has this number the callback
        // returns null, so the caller gets null rather than an exception.
        String tplId = DB.query(DBRoute.basedata, sql, sqlParams, dSet -> {
            if (dSet.next()) {
                return dSet.getString("fid");
            }
            return null;
        });
        return tplId;
    }

    /**
     * 批量获取模板id
     *
     * @param tplNums 模板编号
     * @return K - 模板编号 ; V - 模板id
     */
    public static Map<String, String> getTplIdByNum(List<String> tplNums) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber from t_svc_printmeta where", new Object[0]);
        // Numbers with no matching row are absent from the returned map instead of mapped to null.
        sqlBuilder.appendIn("fnumber", tplNums.toArray());
        Map<String, String> result = DB.query(DBRoute.basedata, sqlBuilder, dSet -> {
            Map<String, String> tplMap = new HashMap<>(tplNums.size());
            while (dSet.next()) {
                // Keyed by fnumber, so if two rows share a number the row read later overwrites
                // the earlier one.
                tplMap.put(dSet.getString("fnumber"), dSet.getString("fid"));
            }
            return tplMap;
        });
        return result;
    }

    /**
     * 批量获取模板信息
     *
     * @param tplNums 模板编号
     * @return K - 模板编号 ; V - 模板信息
     */
    public static Map<String, TplInfo> getTplByNum(List<String> tplNums) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber,ftype from t_svc_printmeta where", new Object[0]);
        sqlBuilder.appendIn("fnumber", tplNums.toArray());
        Map<String, TplInfo> result = DB.query(DBRoute.basedata, sqlBuilder, dSet -> {
            Map<String, TplInfo> tplMap = new HashMap<>(tplNums.size());
            while (dSet.next()) {
                String tplId = dSet.getString("fid");
                String tplNum = dSet.getString("fnumber");
                String tplType = dSet.getString("ftype");
                // The template number is stored in the TplInfo field named tplKey.
                tplMap.put(tplNum, new TplInfo(tplId, tplNum, tplType));
            }
            return tplMap;
        });
        return result;
    }

    /**
     * 判断模板是否是新版模板
     *
     * @param tplNum 模版编号
     */
    public static Boolean isNewTpl(String tplNum) {
        // Returns null, not false, when the number matches no template, so callers must treat the
        // Boolean as three-valued.
        Map<String, TplInfo> tplByNum = getTplByNum(Collections.singletonList(tplNum));
        if (tplByNum == null || tplByNum.isEmpty()) {
            return null;
        }
        TplInfo tplInfo = tplByNum.get(tplNum);
        // Only type "B" counts as the new format; any other type, including a null ftype, yields
        // false.
        if ("B".equals(tplInfo.getTplType())) {
            return true;
        }
        return false;
    }

    /**
     * 执行打印。打印结果拿到的附件是PDF临时文件下载路径。
     *
     * @param work 打印请求体
     * @return 打印附件
     */
    public static PrtAttach execPrint(PrintWork work) {
        // Any storage type the caller set is overwritten, so the returned attachment always refers
        // to a temporary file.
        work.setFileStorageType(FileStorageType.TEMP_FILE);
        return runPrint(work);
    }

    /**
     * 执行打印。未指定存储类型时，打印结果拿到的附件是业务附件。
     *
     * @param work 打印请求体
     * @return 打印附件
     */
    @Deprecated
    public static PrtAttach doPrint(PrintWork work) {
        // A storage type the caller supplied is kept; only a null one is replaced with
        // ATTACHMENT_FILE.
        FileStorageType fileStorageType = work.getFileStorageType();
        if (fileStorageType == null) {
            work.setFileStorageType(FileStorageType.ATTACHMENT_FILE);
        }
        return runPrint(work);
    }


    /**
     * Mutates every task in place before dispatch: loads metadata from the template id when it is
     * absent, with a missing template raising PrintException code "4". It copies the form id from
     * the metadata and inherits the work's page id when the task's own is empty.
     */
    private static PrtAttach runPrint(PrintWork work) {
        List<PrintTask> printTasks = work.getTaskList();
        for (PrintTask task : printTasks) {
            if (task.getMetadata() == null) {
                PrintMetadata metadata = MetadataUtil.getMetadata(task.getTplId());
                if (metadata == null) {
                    throw new PrintException("4", ResManager.loadKDString("模板不存在。", "BosPrintServiceHelper_0", "bos-print-service", new Object[0]));
                }
                task.setMetadata(metadata);
            }
            String formId = task.getMetadata().getFormId();
            task.setFormId(formId);
            if (StringUtils.isEmpty(task.getPageId())) {
                task.setPageId(work.getPageId());
            }
            // 填充打印任务类型 PrintTask.PrintType
            fillModelType(work);
        }

        try {
            // 未部署打印应用时，根据表单的formid获取appid
            String appId = "svc-print";
            // If the svc-print app is not deployed, the work is routed to the app that owns the
            // first task's form, falling back to "bos" when that form has no app id. With an empty
            // task list, get(0) throws here.
            if (!AclAdapter.getAclServiceLookup().hasDeployedAppId(appId)) {
                // 只取第一个任务的表单
                String formId = printTasks.get(0).getFormId();
                appId = ServiceFactory.getService(FormService.class).getAppId(formId);
                if (StringUtils.isBlank(appId)) {
                    appId = "bos";
                }
            }
            // Remote call with a null first argument and the prepared work; the result is the task
            // id used to fetch the attachment.
            String taskId = DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService", "doPrint",
                    new Object[]{null, work});
            return BosPrintServiceHelper.getPrtAttach(taskId);
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }


    /**
     * 根据文件路径获取文件流
     *
     * @param filePath 文件路径
     * @param diskType 磁盘类型
     * @return InputStream 文件流
     */
    public static InputStream getFileInputStream(String filePath, String diskType) {
        return PrintFileUtil.getFileInputStream(filePath, diskType);
    }

    /**
     * 根据临时文件路径获取文件流
     *
     * @param filePath 文件路径
     * @return InputStream 文件流
     */
    public static InputStream getFileInputStream(String filePath) {
        // Same as the two-argument overload, with the temp-file storage code used as the disk
        // type.
        return PrintFileUtil.getFileInputStream(filePath, FileStorageType.TEMP_FILE.getCode());
    }

    /**
     * 填充提交请求中的模版类型
     */
    private static void fillModelType(PrintWork work) {
        List<PrintTask> taskList = work.getTaskList();
        // Form ids are gathered for a single IN query; duplicates and nulls are passed through as
        // they are.
        List<String> formIds = taskList.stream().map(item -> item.getFormId()).collect(Collectors.toList());
        DataSet dataSet = QueryServiceHelper.queryDataSet("Print.QueryModelType", "bos_formmeta", "number,modeltype",
                new QFilter[]{new QFilter("number", "in", formIds)}, null);

        Map<String, String> modelTypeMap = new HashMap<>(taskList.size());
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String modelType = row.getString("modeltype");
                // Converts the form's model type into the print type that PrintModelTypeUtil maps
                // it to.
                modelType = PrintModelTypeUtil.bosModelType2Print(modelType);
                modelTypeMap.put(row.getString("number"), modelType);
            }
        } finally {
            // Closed in finally so the DataSet is released even if reading a row fails.
            dataSet.close();
        }

        for (PrintTask task : taskList) {
            // Tasks whose form id was not returned by the query get the print type "dynamic".
            task.setPrintType(modelTypeMap.getOrDefault(task.getFormId(), "dynamic"));
        }
    }

    /**
     * Prints to temporary files first and checks the printer afterwards, so a bad printerId fails
     * after printing has already run. printerId must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    public static PrtAttach doPrintDirect(String printerId, PrintWork work) {
        work.setFileStorageType(FileStorageType.TEMP_FILE);
        PrtAttach prtAttach = runPrint(work);

        // 查询并校验云打印机
        DynamicObject cloudPrinter = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprinter",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(printerId))});
        if (cloudPrinter == null) {
            throw new KDBizException(ResManager.loadKDString("获取打印服务失败，请检查printerId", "", "bos-print-service"));
        }
        Object printerAddress = cloudPrinter.get("printeraddress");
        Object service = cloudPrinter.get("serviceid");
        // Both the printer address and its service reference must be set; either missing raises
        // the same business exception as an unknown printer.
        if (printerAddress == null || service == null) {
            throw new KDBizException(ResManager.loadKDString("获取打印服务失败，请检查printerId", "", "bos-print-service"));
        }
        // 保存PrintTask
        List<PrtAttach.AttachDetail> attachDetails = prtAttach.getAttachDetail();
        // serviceid holds a referenced object; only its primary key is written to each task record
        // and used in the cache key.
        DynamicObject serviceObj = (DynamicObject) service;
        Object serviceId = serviceObj.getPkValue();
        List<DynamicObject> dynamicObjects = new ArrayList<>(attachDetails.size());
        ORM orm = ORM.create();
        // Builds one bos_printtask record per produced file. Each record gets a fresh ORM id, a
        // random UUID as its number, the current account and user, and the file's name and path.
        // Status and enable are set to '1', and configkey and cacheid to a single space.
        for (PrtAttach.AttachDetail detail : attachDetails) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_printtask");
            Date date = new Date();
            dynamicObject.set("id", orm.genLongId("bos_printtask"));
            dynamicObject.set("name", detail.getFileName());
            dynamicObject.set("number", UUID.randomUUID());
            dynamicObject.set("accountid", String.valueOf(RequestContext.get().getAccountId()));
            dynamicObject.set("serviceId", serviceId);
            dynamicObject.set("bsdprinter", cloudPrinter);
            dynamicObject.set("printeraddress", printerAddress);
            dynamicObject.set("configkey", " ");
            dynamicObject.set("cacheid", " ");
            dynamicObject.set("printstatus", '1');
            dynamicObject.set("filepath", detail.getFilePath());
            dynamicObject.set("modifytime", date);
            dynamicObject.set("createtime", date);
            dynamicObject.set("enable", '1');
            dynamicObject.set("printtype", "pdf");
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtimestamp", System.currentTimeMillis());
            dynamicObjects.add(dynamicObject);
        }
        // All records are saved in one batch after the loop.
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        String key = "PrintServiceId:" + serviceId;
        // The flag is written only when the key does not already hold "true"; the put also sets a
        // timeout of 7200 on the key.
        if (!"true".equals(distributeCache.get(key))) {
            distributeCache.put(key, "true", 7200);
        }
        return prtAttach;
    }


    /**
     * Holds one template row from t_svc_printmeta: its id, its number in tplKey, and its type
     * code.
     */
    public static class TplInfo {
        private String tplId;
        private String tplKey;
        private String tplType;

        public TplInfo(String tplId, String tplKey, String tplType) {
            this.tplId = tplId;
            this.tplKey = tplKey;
            this.tplType = tplType;
        }

        public String getTplId() {
            return tplId;
        }

        public void setTplId(String tplId) {
            this.tplId = tplId;
        }

        public String getTplKey() {
            return tplKey;
        }

        public void setTplKey(String tplKey) {
            this.tplKey = tplKey;
        }

        public String getTplType() {
            return tplType;
        }

        public void setTplType(String tplType) {
            this.tplType = tplType;
        }
    }


}
