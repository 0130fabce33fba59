/*
 * Supplies the library-template case of the import/export base. Export copies library design
 * metadata into LibraryMetaXml, including the preview picture id among the resource ids. Import
 * rebuilds LibraryDesignMetadata from an unmarshalled LibraryMetaXml and the parsed template JSON.
 * It then stamps the attached resources and saves template and resources in one transaction
 * handle. Failures are reported as KDBizException messages naming the template key.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryMetaXml;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.LibraryTplService;

public class LibraryTplImpExp extends AbstractImpExp<LibraryTplService, LibraryMetaXml> {

    private LibraryTplService tplService;

    private Log log = LogFactory.getLog(PrintTplImpExp.class);

    @Override
    protected LibraryTplService getTplService() {
        // The service is created on first use and then reused for the life of this instance.
        if (tplService == null) {
            this.tplService = new LibraryTplService();
        }
        return tplService;
    }

    @Override
    protected String getBaseDir() {
        return "sprt_metedata";
    }

    @Override
    protected Class<?> getTargetClass() {
        return LibraryMetaXml.class;
    }

    @Override
    protected LibraryMetaXml createTargetObj(AbstractDesignMetadata metadata, List<TplResource> resources) {
        LibraryDesignMetadata libMeta = (LibraryDesignMetadata) metadata;
        LibraryMetaXml metaXml = new LibraryMetaXml();
        metaXml.setGroupId(libMeta.getGroupId());
        metaXml.setPaperdirection(libMeta.getPaperdirection());
        metaXml.setPicwidth(libMeta.getPicwidth());
        metaXml.setPicHeight(libMeta.getPicHeight());
        metaXml.setPicture(libMeta.getPicture());
        metaXml.setData(libMeta.getData());
        // Resources are set only when at least one was found; otherwise the field is left
        // untouched.
        if (resources != null && resources.size() > 0) {
            metaXml.setResources(resources);
        }
        return metaXml;
    }

    @Override
    protected void saveTpl(LibraryMetaXml tplMeta) {
        LibraryDesignMetadata tplDesignMetadata = new LibraryDesignMetadata();
        PrintMetadata metadata;
        String tplContent = tplMeta.getData();
        // Parsing happens before the try, so a parse failure reaches the caller unwrapped rather
        // than as the formatted import message.
        metadata = PrintMetadataUtil.parseMetadata(tplContent);
        try {
            List<TplResource> resources = tplMeta.getResources();
            // Validation runs before any database work, so a resource without data aborts the
            // import before anything is written.
            handleResources(metadata, resources);
            long creator = RequestContext.get().getCurrUserId();
            tplDesignMetadata.setGroupId(tplMeta.getGroupId());
            String paperDirection = metadata.getPaper().getPaperDirection();
            if ("horizontal".endsWith(paperDirection)) {
                tplDesignMetadata.setPaperdirection("A");
            } else {
                tplDesignMetadata.setPaperdirection("B");
            }
            tplDesignMetadata.setId(metadata.getId());
            // The template id from the parsed metadata is used for both id and master id, so
            // importing the same template again targets the same record through saveOrUpdate.
            tplDesignMetadata.setMasterid(metadata.getId());
            tplDesignMetadata.setNumber(metadata.getKey());
            tplDesignMetadata.setName(metadata.getName().getLocaleValue());
            tplDesignMetadata.setlName(LocaleString.fromMap(metadata.getName()));
            tplDesignMetadata.setCreator(creator);
            tplDesignMetadata.setModifier(creator);
            tplDesignMetadata.setCreatetime(new Date());
            tplDesignMetadata.setModifytime(new Date());
            tplDesignMetadata.setData(SerializationUtils.toJsonString(metadata));
            tplDesignMetadata.setPicture(tplMeta.getPicture());
            tplDesignMetadata.setPicwidth(tplMeta.getPicwidth());
            tplDesignMetadata.setPicHeight(tplMeta.getPicHeight());
            tplDesignMetadata.setPaperdirection(tplMeta.getPaperdirection());
            tplDesignMetadata.setStatus("A");
            tplDesignMetadata.setEnable("1");
            tplDesignMetadata.setVersion("1");
            // Saving the template and its resources share one transaction handle. Any exception
            // marks it for rollback before rethrowing, so neither write is kept on its own.
            try (TXHandle tx = TX.required(); ) {
                try {
                    this.getTplService().saveOrUpdate(tplDesignMetadata);
                    if (resources != null && resources.size() > 0) {
                        printBusinessService.saveTplResources(metadata.getId(), resources);
                    }
                } catch (Exception ex) {
                    tx.markRollback();
                    throw ex;
                }
            }
        } catch (Exception e) {
            log.error("模版：" + metadata.getKey() + "导入失败", e);
            // The format takes the template key as the first argument and the reason as the
            // second. A KDBizException contributes its own message, while any other exception is
            // replaced by a pointer to the log.
            String msg = ResManager.loadKDString("“%1$s”导入失败:%2$s",
                    "LibraryTplImpExp_1", PROJECT_NAME, new Object[]{});
            if (e instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), e.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。",
                        "PrintTplImpExp_3", PROJECT_NAME, new Object[]{}));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }

    /**
     * Each resource is bound to the imported template id, made public and given type "0". A blank
     * URL becomes a single space, and a resource with null data throws. The list may be null or
     * empty, in which case nothing is checked.
     */
    private void handleResources(PrintMetadata metadata, List<TplResource> resources) {
        if (resources != null && resources.size() > 0) {
            Iterator<TplResource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                TplResource resource = iterator.next();
                resource.setPrinttplid(metadata.getId());
                resource.setPowerscope(ResPowerScope.POWER_PUBLIC.getCode());
                resource.setType("0");
                if (StringUtils.isBlank(resource.getUrl())) {
                    resource.setUrl(" ");
                }
                if (resource.getData() == null) {
                    throw new KDBizException(ResManager.loadKDString("模板资源文件不存在，请检查",
                            "LibraryTplImpExp_0", PROJECT_NAME, new Object[]{}));
                }
            }
        }
    }

    @Override
    protected List<Long> scanResourceIds(AbstractDesignMetadata tplObj, PrintMetadata metadata) {
        // Adds the stored preview picture as one more resource id, so it is exported alongside the
        // image resources; a non-numeric picture value throws NumberFormatException.
        List<Long> souceIds = super.scanResourceIds(tplObj,metadata);
        LibraryDesignMetadata libMeta = (LibraryDesignMetadata) tplObj;
        String picture = libMeta.getPicture();
        if (StringUtils.isNotBlank(picture)) {
            souceIds.add(Long.parseLong(picture));
        }
        return souceIds;
    }
}
