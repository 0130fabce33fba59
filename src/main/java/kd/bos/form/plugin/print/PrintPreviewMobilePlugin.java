/*
 * Mobile PDF preview form: when its data is created, it reads the src, taskId and attachId custom
 * parameters set by PrintOperationHelper.mobilePreview and finds that attachment in the task's
 * print result. It reads the stored file once to put its name, MD5, size and a timestamp into a
 * file map. The map always gets the file id, the pdf extension and both download URLs before it is
 * handed to previewAttachment. If the result or attachment is not found, or reading fails and is
 * logged, the name, hash and size are left out.
 */
package kd.bos.form.plugin.print;

import dm.jdbc.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

import org.apache.commons.codec.digest.DigestUtils;

public class PrintPreviewMobilePlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(PrintPreviewMobilePlugin.class);

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter fsParameter = this.getView().getFormShowParameter();
        Map<String, Object> fileParam = new HashMap<>();
        String src = (String) fsParameter.getCustomParam("src");
        String taskId = (String) fsParameter.getCustomParam("taskId");
        String attachId = (String) fsParameter.getCustomParam("attachId");
        PrtTaskResult prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId, false);

        if (prtResult != null) {
            List<PrtTaskResult.Attach> attachList = prtResult.getAttach();
            PrtTaskResult.Attach attach = null;
            // The first attachment whose id matches attachId is used.
            for (PrtTaskResult.Attach att : attachList) {
                if (StringUtil.equals(attachId, att.getAttachId())) {
                    attach = att;
                    break;
                }
            }
            if (attach != null) {
                try {
                    fileParam.put("fileName", attach.getFileName());
                    InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(attach.getFilePath());

                    // 流只能读取一次，先读出内容再计算md5和大小
                    byte[] content = readContent(in);
                    fileParam.put("md5", DigestUtils.md5Hex(content));
                    fileParam.put("fileSize", content.length);
                    // fileTime is the current time in milliseconds, not the stored file's own
                    // timestamp.
                    fileParam.put("fileTime", System.currentTimeMillis());
                } catch (IOException e) {
                    log.error("设置pdf信息出错", e);
                }
            }
        }
        // The file id is built from a fixed prefix and the attachment id, so it is set even when
        // no attachment was found.
        fileParam.put("fileId", "rc-upload-" + attachId);
        fileParam.put("fileExt", "pdf");
        //设置下载地址
        fileParam.put("downloadUrl", src);
        //文件下载地址
        fileParam.put("fileDownloadUrl", src);
        this.getView().previewAttachment(fileParam);

    }

    /**
     * Copies the stream into memory one byte at a time, then closes both streams. The whole file
     * is held in the returned array, so memory use grows with the PDF's size.
     */
    private byte[] readContent(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1) {
            baos.write(ch);
        }
        byte[] data = baos.toByteArray();
        in.close();
        baos.close();
        return data;
    }


}
