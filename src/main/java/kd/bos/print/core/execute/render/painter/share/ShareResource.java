/*
 * Holds state shared by one print run: the image cache, the running PDF page count, a counter of
 * disabled pages, an output file name, and a PrtAttach that collects attachment details. The
 * constructor copies the task, org, app, user, form and storage type into the attachment, so
 * ExecuteContext.get() must return the current context when it runs. Calls to addAttachList from
 * several threads are serialized. release frees the image cache, after which getImageShare returns
 * null.
 */
package kd.bos.print.core.execute.render.painter.share;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.service.PrtAttach;

public class ShareResource {
    /**
     * Defaults to the PDF image cache; setImageShare can replace it, for example with an
     * AwtImageShare.
     */
    private ImageShare imageShare = new PdfImageShare();

    private int pdfPageSize;

    /**
     * Returned as the AtomicInteger itself, so callers update the count in place and atomically.
     */
    private AtomicInteger disablePageSize = new AtomicInteger(0);

    private String fileName;

    private PrtAttach attach = new PrtAttach();

    public ShareResource() {
        attach.setTaskId(ExecuteContext.get().getTaskId());
        attach.setOrgId(ExecuteService.getUserService().getOrgId());
        attach.setAppId(ExecuteContext.get().getAppId());
        attach.setUserId(ExecuteService.getUserId());
        attach.setFormId(ExecuteContext.get().getFormId());
        attach.setDiskType(ExecuteContext.get().getpFileStorageType().getCode());
    }

    public void addAttachList(List<PrtAttach.AttachDetail> attachDetails, int pdfSize) {
        // The lock is the class object, so this serializes calls across every ShareResource
        // instance, not only this one.
        synchronized (ShareResource.class) {
            this.pdfPageSize += pdfSize;

            for(PrtAttach.AttachDetail detail : attachDetails) {
                attach.addAttachDetail(detail);
            }
        }
    }

    public int getPdfPageSize() {
        return pdfPageSize;
    }

    public AtomicInteger getDisablePageSize() {
        return disablePageSize;
    }

    public PrtAttach getAttach() {
        return attach;
    }

    public ImageShare getImageShare() {
        return imageShare;
    }

    public void setImageShare(ImageShare imageShare) {
        this.imageShare = imageShare;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void release() {
        imageShare.release();
        imageShare = null;
    }
}
