package kd.bos.print.service.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.service.IAttachService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/**
 * Print result files in the platform's file store: each file under
 * /<tenant>/print/<taskId>/<uuid>/<file name>, and the files of a task recorded as the task's
 * print result, where the print operations read them back. The record keeps each file's name,
 * path and place; every stored result file is an engine output (source "B").
 */
public class AttachmentServiceProvider implements IAttachService {

    private static final AttachmentServiceProvider PROVIDER = new AttachmentServiceProvider();

    public static AttachmentServiceProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public String savePrtFile(String fileName, byte[] data) {
        // Needs both a request context and an execute context on this thread. The random UUID
        // folder keeps two files of the same name in one task from overwriting each other.
        String path = String.format("/%s/print/%s/%s/%s", RequestContext.get().getTenantId(),
                ExecuteContext.get().getTaskId(), UUID.randomUUID(), fileName);
        FileItemExt item = new FileItemExt(fileName, path, new ByteArrayInputStream(data));
        return FileServiceFactory.getAttachmentFileService().upload(item);
    }

    @Override
    public void savePrtResult(PrtAttach attach) {
        PrtTaskResult result = new PrtTaskResult();
        // A result without its own task id is filed under the task now running.
        result.setTaskId(attach.getTaskId() == null ? ExecuteContext.get().getTaskId() : attach.getTaskId());
        List<PrtAttach.AttachDetail> details = attach.getAttachDetail();
        // An empty detail list still saves a result, with no files.
        for (int i = 0; i < details.size(); i++) {
            PrtAttach.AttachDetail detail = details.get(i);
            // Place numbers start at 1 and follow the order of the details.
            result.getAttach().add(new PrtTaskResult.Attach(String.valueOf(i + 1), detail.getFileName(), detail.getFilePath()));
        }
        PrtTaskResultServiceHelper.saveResult(result);
    }

    /**
     * The files of the task in file order, null when the task left no result.
     */
    @Override
    public PrtAttach getPrtAttach(String taskId) {
        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult(taskId);
        if (result == null) {
            return null;
        }
        PrtAttach attach = new PrtAttach();
        attach.setTaskId(taskId);
        // Sequence numbers are counted again from 1 in stored order; the stored place numbers are
        // not read.
        int seq = 1;
        for (PrtTaskResult.Attach one : result.getAttach()) {
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setFileName(one.getFileName());
            detail.setFilePath(one.getFilePath());
            detail.setSeq(seq++);
            detail.setSource("B");
            attach.addAttachDetail(detail);
        }
        return attach;
    }

    /**
     * The bytes of an image: a URL is read from its address, anything else is a path of the image
     * file store; null when it cannot be read.
     */
    @Override
    public byte[] getImage(String imageKey) {
        // A null or blank key gives null without touching either store.
        if (imageKey == null || imageKey.trim().isEmpty()) {
            return null;
        }
        try (InputStream in = imageKey.startsWith("http://") || imageKey.startsWith("https://")
                ? new URL(imageKey).openStream() : FileServiceFactory.getImageFileService().getInputStream(imageKey)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole image is held in memory.
            StreamUtil.copy(in, out, 4096);
            return out.toByteArray();
        } catch (IOException | UncheckedIOException | IllegalArgumentException e) {
            return null;
        }
    }
}
