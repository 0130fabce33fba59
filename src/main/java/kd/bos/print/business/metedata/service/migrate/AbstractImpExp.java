/*
 * Imports and exports print templates as zip archives of JAXB-bound XML, with template-specific
 * work left to subclasses. doImport reads each entry and unmarshals XML entries into the subclass
 * target type C. It hands each one to saveTpl and tallies counts and error messages into a result
 * map. doExport loads each template through the subclass service and collects the resource ids its
 * image controls reference. It marshals one XML file per template into a timestamped work folder,
 * zips that folder, publishes it to the temporary file cache and returns the URL.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.TplFileUtil;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.svc.util.print.PrintFileUtil;

/**
 * T is the service that loads stored design metadata for export; C is the JAXB type written to and
 * read from each XML entry.
 */
public abstract class AbstractImpExp <T extends AbstractTplService, C > {

    private static Log log = LogFactory.getLog(AbstractImpExp.class);

    protected static final String PROJECT_NAME = "bos-print-business";

    protected BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();

    /**
     * Root for export scratch space; every export works in its own subfolder named by the current
     * time in milliseconds, which is deleted afterwards.
     */
    protected static String WORK_DIR = System.getProperty("user.home") + File.separator + "PRINTDOWNLOAD";

    static {
        WORK_DIR = PrintFileUtil.normalize(WORK_DIR);
    }

    protected abstract T getTplService();

    protected abstract String getBaseDir();

    protected abstract Class<?> getTargetClass();

    /**
     * The resources argument is null when scanResourceIds found no ids, so implementations must
     * allow for that.
     */
    protected abstract C createTargetObj(AbstractDesignMetadata tplObj, List<TplResource> resources);

    protected abstract void saveTpl(C tplMeta);

    /**
     * Called by doImport instead of the one-argument form only when the instance is a
     * PrintTplImpExp, letting the save add entries to the result map; by default it does nothing.
     */
    protected void saveTpl(Map<String, Object> res, C tplMeta) {}

    /**
     * Returns count (templates found), success (saved) and message (error texts). Example: entries
     * a.xml, b.dym and b.dymx give count 2, because the dymx decrement folds each dym/dymx pair
     * into one template. Success is 1 if a.xml saves, and the message holds the legacy-format
     * notice.
     */
    public Map<String, Object> doImport(InputStream inputStream){
        Map<String, Object> result = new HashMap<>(); // 返回字典
        int count = 0;
        int successCount = 0;
        List errMsg = new ArrayList();
        ZipEntry zipEntry = null;
        try (ZipInputStream zipIn = new ZipInputStream(inputStream);) {
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String fileName = zipEntry.getName();
                if (fileName.endsWith("xml") || fileName.endsWith("dym") || fileName.endsWith("dymx")) {
                    count++;
                }
                if(fileName.endsWith("xml")) { // 导入打印模板
                    try {
                        JAXBContext cont = JAXBContext.newInstance(this.getTargetClass());
                        XMLInputFactory xif = XMLInputFactory.newInstance();
                        // 禁止解析外部实体
                        xif.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
                        // External entities and DTDs are both off, so an entry cannot pull in
                        // outside content or declare its own entities.
                        xif.setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);
                        Unmarshaller unmarshaller = cont.createUnmarshaller();
                        try (ByteArrayOutputStream output = new ByteArrayOutputStream(32);) {
                            byte[] buffer = new byte[4096];
                            int n;
                            // read returns -1 at the end of the current entry, so only this
                            // entry's bytes are buffered before unmarshalling.
                            while ((n = zipIn.read(buffer)) != -1) {
                                output.write(buffer, 0, n);
                            }
                            C metaXml = (C) unmarshaller.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(output.toByteArray())));
                            if (this instanceof PrintTplImpExp) {
                                this.saveTpl(result, metaXml);
                            } else {
                                this.saveTpl(metaXml);
                            }
                            successCount++;
                        }
                    } catch (Exception e) {
                        log.error(e);
                        errMsg.add(e.getMessage());
                    }
                } else if(fileName.endsWith("dym") || fileName.endsWith("dymx")) {
                    if (fileName.endsWith("dymx")) {
                        count--; // dym和dymx属于一组文件
                    }
                    // The legacy-format notice is added at most once, however many dym or dymx
                    // entries the archive holds.
                    if (!errMsg.contains(ResManager.loadKDString("旧模版不支持导入。", "PrintTplImpExp_5", PROJECT_NAME, new Object[]{}))) {
                        errMsg.add(ResManager.loadKDString("旧模版不支持导入。", "PrintTplImpExp_5", PROJECT_NAME, new Object[]{}));
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
            String msg = ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", PROJECT_NAME, new Object[]{});
            errMsg.add(msg);
        }
        result.put("count", count);
        result.put("success", successCount);
        result.put("message", errMsg);
        return result;
    }

    /**
     * millis is passed unchanged to the temp file cache when the zip is published.
     */
    public String doExport(List<String> tplIdList, int millis) throws Exception {
        InputStream in = null;
        String curDir = System.currentTimeMillis()+"";
        String curWorkPath = WORK_DIR + File.separator + curDir;
        String localPath = curWorkPath + File.separator + getBaseDir();
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String url;
        try {
            for (String tplId : tplIdList) {
                //模板对象
                try {
                    AbstractDesignMetadata tplObj = getTplService().getDesignMeta(tplId);
                    String metaData = tplObj.getData();
                    PrintMetadata metadata = PrintMetadataUtil.parseMetadata(metaData);
                    List<TplResource> resources = null;
                    List<Long> sourceIds = scanResourceIds(tplObj, metadata);
                    if (!sourceIds.isEmpty()) {
                        resources = BosPrintBusinessServiceImpl.getFileListInfo(sourceIds);
                    }
                    // Each file is named after the template key, so two templates with the same
                    // key write to the same file and the later one wins.
                    try(FileOutputStream fileOutputStream = new FileOutputStream(localPath + File.separator + metadata.getKey() + ".xml");){
                        try(OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
                            C metaXml = this.createTargetObj(tplObj, resources);
                            JAXBContext cont = JAXBContext.newInstance(metaXml.getClass());
                            Marshaller marshaller = cont.createMarshaller();
                            marshaller.marshal(metaXml, outputStreamWriter);
                            outputStreamWriter.flush();
                        }
                    }
                }catch (Exception e) {
                    log.error(e);
                }
            }
            String zipName = getBaseDir()+".zip";
            // The zip is built from the base folder, so templates that failed above simply do not
            // appear in it.
            String zipPath = TplFileUtil.zipFiles(zipName, localPath);
            Path downloadPath = Paths.get(zipPath);
            in = Files.newInputStream(downloadPath);
            url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName, in, millis);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("模板导出失败", "AbstractImpExp_0", PROJECT_NAME, new Object[]{}));
        }finally {
            if(in != null) {
                in.close();
            }
            TplFileUtil.deleteFiles(new File(curWorkPath));
        }
        return url;
    }

    /**
     * Collects ids for image controls with no data source and a non-blank bind field; in that case
     * the bind field is expected to hold a numeric resource id.
     */
    protected List<Long> scanResourceIds(AbstractDesignMetadata tplObj, PrintMetadata metadata) {
        List<Long> sourceIds = new ArrayList<>();
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (!(control instanceof Image)) {
                    continue;
                }
                Image image = (Image) control;
                String datasource = image.getDataSource();
                String bindField = image.getBindField();
                if (StringUtils.isBlank(datasource) && StringUtils.isNotBlank(bindField)) {
                    sourceIds.add(Long.parseLong(bindField));
                }
            }
        }
        return sourceIds;
    }

}
