/*
 * Moves print templates between environments. Export copies each image resource's file-service
 * bytes into the template object, so the output carries file contents rather than links. Import
 * parses the template, rejects it if its bound entity is missing or its id is a system preset
 * template (tpltype "1"), then re-uploads the resource bytes to new file-service paths. It then
 * saves the template and its resources in one transaction and writes an operation log. Import
 * failures after those first checks are rethrown as KDBizException with code "4" and a message
 * naming the template key.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrintTplImpExp extends AbstractImpExp<PrintTplService, PrintTplMetaXml> {


    private Log log = LogFactory.getLog(PrintTplImpExp.class);

    /**
     * 业务服务接口对象
     */
    private PrintTplService tplService;

    @Override
    protected PrintTplService getTplService() {
        // Created on first use and reused by later calls on this instance.
        if (tplService == null) {
            tplService = new PrintTplService();
        }
        return tplService;
    }

    /**
     * 跨环境导入导出模块目录
     */
    @Override
    protected String getBaseDir() {
        return "prt_metedata";
    }

    /**
     * 返回类型
     */
    @Override
    protected Class<?> getTargetClass() {
        return PrintTplMetaXml.class;
    }

    /**
     * 转换模板元数据对象
     */
    @Override
    protected PrintTplMetaXml createTargetObj(AbstractDesignMetadata metadata, List<TplResource> resources) {
        // Only the template data string is copied; ids and other metadata fields are left out of
        // the export object.
        PrintTplMetaXml metaXml = new PrintTplMetaXml();
        metaXml.setData(metadata.getData());
        // A null or empty list leaves resources unset. A resource with a blank URL is kept but
        // gets no bytes.
        if (resources != null && resources.size() > 0) {
            for (TplResource resource : resources) {
                String url = resource.getUrl();
                if (StringUtils.isNotBlank(url)) {
                    try {
                        byte[] bytes = readFile(url);
                        resource.setData(bytes);
                    } catch (Exception e) {
                        log.error(e);
                        // A single unreadable resource aborts the whole export; the cause is only
                        // in the log.
                        throw new KDBizException(ResManager.loadKDString("模板导出失败,图片资源获取失败", "PrintTplImpExp_0", "bos-print-business"));
                    }
                }
            }
            metaXml.setResources(resources);
        }
        return metaXml;
    }

    /**
     * 模板保存
     */
    @Override
    protected void saveTpl(Map<String, Object> res, PrintTplMetaXml tplMeta) {
        String tplContent = tplMeta.getData();
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplContent);
        // The template's form id must match an entity number in the target environment, or the
        // import stops here.
        boolean isExist = QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number", "=", metadata.getFormId())});
        if (!isExist) {
            String msg = ResManager.loadKDString("“%s”导入失败:打印模板绑定的主实体不存在，请检查。", "PrintTplImpExp_1", "bos-print-business");
            msg = String.format(msg, metadata.getKey());
            throw new KDBizException(new ErrorCode("4", msg));
        }
        // A bos_print_meta row with this id and tpltype "1" marks a system preset template, which
        // is never overwritten by import.
        QFilter qFilter = new QFilter("id", "=", metadata.getId());
        qFilter.and("tpltype", "=", "1");
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_print_meta", "id", new QFilter[]{qFilter});
        if (dynamicObject != null) {
            String msg = ResManager.loadKDString("系统预制模板不允许导入。", "ImportPrintTplPlugin_5", "bos-print-business");
            throw new KDBizException(new ErrorCode("4", msg));
        }
        // Failures from here on are rewrapped. KDBizException messages pass through as the reason,
        // and any other exception gets a "see the log" reason. The two checks above throw their
        // own messages unwrapped.
        try {
            //处理资源
            List<TplResource> resources = tplMeta.getResources();
            // Uploads the resource files before the transaction opens, so they are not part of the
            // database rollback below.
            handleResources(metadata, resources);
            //保存数据
            long creator = RequestContext.get().getCurrUserId();
            long orgId = RequestContext.get().getOrgId();
            DesignMetadata dMetadata = new DesignMetadata();
            dMetadata.setFormId(metadata.getFormId());
            dMetadata.setType("B");
            dMetadata.setBizappid(metadata.getBizappId());
            dMetadata.setOrg(Long.valueOf(orgId));
            dMetadata.setlName(LocaleString.fromMap(metadata.getName()));
            // Id and master id both reuse the source id, so the template keeps the same identity
            // in the target environment.
            dMetadata.setId(metadata.getId());
            dMetadata.setMasterid(metadata.getId());
            dMetadata.setNumber(metadata.getKey());
            dMetadata.setName(metadata.getName().getLocaleValue());
            dMetadata.setlName(LocaleString.fromMap(metadata.getName()));
            // Creator, modifier and org come from the importing user's request context, not from
            // the source environment.
            dMetadata.setCreator(Long.valueOf(creator));
            dMetadata.setModifier(Long.valueOf(creator));
            dMetadata.setCreatetime(new Date());
            dMetadata.setModifytime(new Date());
            dMetadata.setData(SerializationUtils.toJsonString(metadata));
            dMetadata.setStatus("C");
            dMetadata.setEnable("1");
            dMetadata.setVersion("1");

            // markRollback makes a failure in the template save or the resource save undo both
            // before the exception leaves.
            try (TXHandle tx = TX.required()) {
                try {
                    this.getTplService().saveOrUpdate(dMetadata);
                    // 检查是否导入后重号，重号时在结果中标记
                    checkDuplicateNumber(res, metadata, dMetadata);
                    if (resources != null && resources.size() > 0) {
                        for (TplResource resource : resources) {
                            // Re-stamped with the saved record's id, so the stored resources point
                            // at the id that was actually persisted.
                            resource.setPrinttplid(dMetadata.getId());
                        }
                        //保存打印资源
                        printBusinessService.saveTplResources(dMetadata.getId(), resources);
                    }
                } catch (Exception txEx) {
                    tx.markRollback();
                    throw txEx;
                }
            }
            // The operation log entry is written only after the transaction has finished without
            // an exception.
            String description = String.format("编码%s，", dMetadata.getNumber());
            PrintOpLogUtils.addLog("cts", "bos_manageprinttpl", description, PrintOpLogMsgEnum.TPL_IMPORT);
        } catch (Exception ex) {
            log.error("模版：" + metadata.getKey() + "导入失败", ex);
            String msg = ResManager.loadKDString("“%1$s”导入失败:%2$s", "PrintTplImpExp_7", "bos-print-business");
            if (ex instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), ex.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", "bos-print-business"));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }


    private void checkDuplicateNumber(Map<String, Object> res, PrintMetadata metadata, DesignMetadata dMetadata) {
        // Only adds "isDuplicateNumber" as the string "true". When the numbers match, the map is
        // left unchanged, so callers must treat a missing key as false.
        if (!StringUtils.equals(metadata.getKey(), dMetadata.getNumber())) {
            res.put("isDuplicateNumber", "true");
        }
    }

    /**
     * 模板保存
     */
    @Override
    protected void saveTpl(PrintTplMetaXml tplMeta) {
        // The overload discards the duplicate-number flag; capacity 1 fits the single entry it can
        // receive.
        Map<String, Object> res = new HashMap<>(1);
        this.saveTpl(res, tplMeta);
    }


    /**
     * 导入资源
     */
    private void handleResources(PrintMetadata metadata, List<TplResource> resources) {
        // The tenant, account and user open id become folder levels of every uploaded file's path.
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String userId = RequestContext.get().getUserOpenId();
        if (resources != null && resources.size() > 0) {
            Iterator<TplResource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                TplResource resource = iterator.next();
                // Each resource is bound to the template id and given the inner power scope and
                // type "0", whatever the export carried.
                resource.setPrinttplid(metadata.getId());
                //设置资源权限范围
                resource.setPowerscope(ResPowerScope.POWER_INNER.getCode());
                resource.setType("0");
                //将字节数组生成图片
                if (resource.getData() != null) {
                    String fileName = resource.getFilename();
                    // For "logo.png", lastIndexOf gives 4 and the suffix is "png". A name without
                    // a dot gives -1, so the whole name becomes the suffix.
                    int lastIndexOf = fileName.lastIndexOf('.');
                    String fileNameSuffix = fileName.substring(lastIndexOf + 1);
                    String format = "/%s/%s/%s/%s/%s/%s";
                    // Builds /tenant/account/printtpl/yyyyMM/user/uuid.suffix. The random UUID
                    // keeps repeated imports of the same file from sharing a path.
                    String imgPath = String.format(format, tenantId, accountId, "printtpl", getDateStr(), userId, UUID.randomUUID() + "." + fileNameSuffix);
                    try (ByteArrayInputStream srcPicStream = new ByteArrayInputStream(resource.getData())) {
                        FileItemExt newItem = new FileItemExt(fileName, imgPath, srcPicStream);
                        newItem.setSource(FileSource.PRINT_TPL_RESOURCE);
                        String uploadUrl = FileServiceFactory.getImageFileService().upload(newItem);
                        // The URL is replaced by the upload result, so the saved resource refers
                        // to this environment's copy.
                        resource.setUrl(uploadUrl);
                    } catch (Exception ex) {
                        log.error(ex);
                        // A failed upload stops the import before the template is saved.
                        throw new RuntimeException(ex);
                    }
                } else {
                    // A resource that arrived without bytes stops the import; saveTpl turns this
                    // into a message naming the template key.
                    throw new KDBizException(ResManager.loadKDString("模板资源文件不存在，请检查。", "PrintTplImpExp_2", "bos-print-business"));
                }
            }
        }
    }


    /**
     * 得到年月字符串
     */
    private String getDateStr() {
        Calendar cale = null;
        cale = Calendar.getInstance();
        // A new formatter is made on each call. The yyyyMM month comes from the default calendar's
        // current time.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        return sf.format(cale.getTime());
    }

    /**
     * 从文件服务中得到文件内容
     */
    private byte[] readFile(String url) throws Exception {
        // Both streams are closed by try-with-resources, even when a read fails.
        try (InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url)) {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns -1. A file of 10000 bytes takes
                // reads of 4096, 4096 and 1808.
                while ((n = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
                byte[] bs = output.toByteArray();
                return bs;
            }
        }
    }
}
