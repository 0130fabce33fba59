/*
 * Sends pages to on-disk PDF exports while holding back the page-number items that need the final
 * page count, then redraws them once all output exists. put takes those items from each page
 * before the parent queues it, keying them by a running page counter. afterEndOne and
 * handPrtResult move the collected map into pageNumRecord under the current fileIndex.
 * handPrtResult, reached from the parent's endWork only when the attachment has details, passes
 * the record, the shared PDF page size and the first page's paper info to PaperNumRender, then
 * saves the attachment.
 */
package kd.bos.print.core.execute.render;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.DiskPdfExport;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumItem;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumRecord;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PaperNumRender;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.service.PrtAttach;

/**
 * 落盘渲染管理器，输出完成后重绘页码
 */
public class DiskRenderCaptain extends RenderCaptain<PaperPainter> {
    //页码记录器
    private PageNumRecord pageNumRecord = new PageNumRecord();
    //分页记录器
    private Map<Integer, List<PageNumItem>> integerListMap;
    /**
     * Counts every page put through this captain, so the first page is 1; it is never reset when a
     * new file starts, so keys in integerListMap keep rising across files.
     */
    private int numIndex;


    public DiskRenderCaptain(ExecuteLife executeLife) {
        super(executeLife);
    }

    protected AbstractPrtExport createExport() {
        return new DiskPdfExport();
    }

    public PageNumRecord getPageNumRecord() {
        return pageNumRecord;
    }

    private PaintPaperInfo paperInfo = null;

    public void put(PaperPainter paper) throws InterruptedException {
        PWPage pwPage = paper.getPaintObj();
        // Only the first page's paper info is kept, and PaperNumRender later gets that one value
        // for all pages.
        if (paperInfo == null) {
            paperInfo = paper.getPaperInfo();
        }
        // The items are taken from the page before super.put queues it, so they are collected here
        // for later redrawing.
        List<PageNumItem> pageNumItems = PageNumUtil.removeTotalPageWidget(pwPage);
        super.put(paper);
        numIndex++;
        // Pages with no such items add no entry, and the map is created only on first need; a file
        // whose pages have none leaves it null, and nothing is recorded for that file.
        if (!(pageNumItems == null || pageNumItems.isEmpty())) {
            if (integerListMap == null) {
                integerListMap = new TreeMap<>();
            }
            // Example: if only the third page put has items, they are stored under key 3.
            integerListMap.put(numIndex, pageNumItems);
        }
    }

    /**
     * Runs when the parent closes one file, before fileIndex is incremented, so the collected
     * entries are filed under the file just closed.
     */
    protected void afterEndOne() {
        if (integerListMap != null) {
            pageNumRecord.putPageNumItems(fileIndex, integerListMap);
            integerListMap = null;
        }
    }

    @Override
    public void finish() {
        // Deletes the temporary directory named by the current task id.
        String path = File.separator + "temp" + File.separator + ExecuteContext.get().getTaskId();
        FileUtil.deleteFile(path);
    }

    @Override
    protected void handPrtResult(ShareResource shareResource) {
        PrtAttach attach = shareResource.getAttach();
        // A stop skips both the redraw and saving the result.
        if (executeLife.isStop()) {
            log.info("打印已经进入页码重绘阶段，外部强制终止，退出重绘");
            return;
        }
        // The last file never reaches afterEndOne, because the parent calls it only when a further
        // file starts, so its items are filed here under the final fileIndex.
        if (integerListMap != null) {
            pageNumRecord.putPageNumItems(fileIndex, integerListMap);
            integerListMap = null;
        }
        long t1 = System.currentTimeMillis();
        int usePdfSize = shareResource.getPdfPageSize();
        PaperNumRender render = new PaperNumRender(pageNumRecord, usePdfSize, executeLife, paperInfo);
        render.render(attach);
        // Releases the record only after rendering, which is its last use here.
        pageNumRecord.release();
        log.info("绘制页面耗时：" + (System.currentTimeMillis() - t1));
        ExecuteService.getAttachService().savePrtResult(attach);
    }


}
