/*
 * Spreads rendered pages over a pool of PainerWork consumers and splits output into files of at
 * most maxPagesPerFile pages. put creates the first worker lazily and names the output through the
 * BeforeExport plugin event. When a file is full it sends EndOnePaper to the current worker, then
 * starts a new worker while under getMaxConsumeThread, or reuses the one with the shortest queue.
 * Every page carries the one ShareResource and its fileIndex. endWork must follow the last put: it
 * ends and awaits all workers, saves the attachment, fires EndExport and releases the shared
 * resource.
 */
package kd.bos.print.core.execute.render;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.PrintJobPool;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.PdfPrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.EndOnePaper;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

public class RenderCaptain<T extends APaperPainter> {

    private WorkQueue workQueue = new WorkQueue();
    protected int maxPagesPerFile = PrintConst.onePdfMaxPage();
    protected ShareResource shareResource = new ShareResource();
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Pages placed in the current file, including the one being put.
     */
    protected int addNum = 0;
    protected int fileIndex = 1;//第一个就是1
    protected ExecuteLife executeLife;

    public RenderCaptain(ExecuteLife executeLife) {
        this.executeLife = executeLife;
    }

    public APaperPainter createPaperPainter(PaintPaperInfo paperInfo) {
        return new PaperPainter(paperInfo);
    }

    protected int getMaxConsumeThread() {
        return PrintConst.maxConsumeThread();
    }

    public void put(T paper) throws InterruptedException {
        addNum++;
        // Null only before the first put, since workers are only ever added.
        WorkNode workNode = workQueue.current();
        //第一种情况空
        if (workNode == null) {
            createPainterWork();
            workNode = workQueue.current();
            // The name is set once, from the first page only.
            String fileName = getFileName(paper);
            shareResource.setFileName(fileName);
        }
        //达到单个pdf最大页数，重新建立新文件，每个文件的开头fileIndex跟着变化
        if (addNum > maxPagesPerFile) {
            workNode.work.put(EndOnePaper.getInstance());
            afterEndOne();
            addNum = 1;
            // True while fewer than the limit of workers exist; new workers are appended while
            // curIndex sits on the last one, so next lands on the new worker. Example: with a
            // limit of 3, files 1 to 3 each get their own worker and file 4 goes to the least busy
            // one.
            if (workQueue.size() <= getMaxConsumeThread() - 1) {
                createPainterWork();
                workNode = workQueue.next();
            } else {
                workNode = workQueue.findFree();
            }
            fileIndex++;
        }
        PainerWork work = workNode.work;
        // Every page shares one ShareResource, so all workers write to the same attachment and
        // page count.
        paper.getPaintContext().setShareResource(shareResource);
        paper.setFileIndex(fileIndex);
        work.put(paper);
    }

    private String getFileName(T paper) {
        String fileName = paper.getTplName();
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeExportEvent evt = new BeforeExportEvent();
            evt.setFileTplName(fileName);
            // A plugin may replace the name through the event; without a plugin proxy the template
            // name is used as is.
            pluginProxy.fireBeforeExport(evt);
            fileName = evt.getFileTplName();
        }
        return fileName;
    }


    protected void afterEndOne() {

    }


    public void endWork() throws ExecutionException, InterruptedException {
        List<WorkNode> nodes = workQueue.nodes;
        // All end markers are sent before any wait, so workers finish in parallel instead of one
        // after another.
        for (WorkNode node : nodes) {
            node.work.endWork();
        }
        for (WorkNode node : nodes) {
            // Blocks until each worker's call returns and rethrows a consumer failure as
            // ExecutionException, which skips saving and the EndExport event.
            node.future.get();
        }
        PrtAttach attach = shareResource.getAttach();
        // The result is handled only when the attachment has at least one detail.
        if (attach != null && attach.getAttachDetail() != null && attach.getAttachDetail().size() > 0) {
            handPrtResult(shareResource);
        }
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            EndExportEvent evt = new EndExportEvent();
            evt.setPrtAttach(attach);
            evt.setPageTotal(shareResource.getPdfPageSize());
            pluginProxy.fireEndOutput(evt);
        }
        shareResource.release();
    }

    /**
     * Default handling just saves the attachment; subclasses may do more work before saving.
     */
    protected void handPrtResult(ShareResource shareResource) {
        PrtAttach attach = shareResource.getAttach();
        ExecuteService.getAttachService().savePrtResult(attach);
    }


    public void finish() {
        String path = File.separator + "temp" + File.separator + ExecuteContext.get().getTaskId();
        FileUtil.deleteFile(path);

    }

    private void createPainterWork() {
        PainerWork painerWork = new PainerWork(createExport(), executeLife);
        Future<Object> submit = PrintJobPool.submit(painerWork);
        workQueue.add(new WorkNode(painerWork, submit));
    }

    protected AbstractPrtExport createExport() {
        return new PdfPrtExport();
    }


    /**
     * Pairs a worker with the Future of its pool task so endWork can wait on it.
     */
    private static class WorkNode {

        private PainerWork work;
        private Future future;

        WorkNode(PainerWork work, Future future) {
            this.work = work;
            this.future = future;
        }

    }

    private static class WorkQueue {
        private List<WorkNode> nodes = new ArrayList<>(2);
        /**
         * Index of the worker that receives the current file's pages.
         */
        private int curIndex = 0;

        public void add(WorkNode node) {
            nodes.add(node);
        }

        public int size() {
            return nodes.size();
        }

        public WorkNode current() {
            if (nodes.size() == 0) {
                return null;
            }
            return nodes.get(curIndex);
        }

        /**
         * Picks the worker with the fewest queued painters, with ties going to the lowest index;
         * example: sizes 5, 2, 2 give index 1. It also moves curIndex there.
         */
        public WorkNode findFree() {
            int freeIndex = 0;
            int workSize = 0;
            for (int i = 0; i < nodes.size(); i++) {
                int size = nodes.get(i).work.size();
                if (i == 0 || size < workSize) {
                    workSize = size;
                    freeIndex = i;
                }
            }
            curIndex = freeIndex;
            return nodes.get(freeIndex);
        }

        public WorkNode next() {
            curIndex++;
            // Wraps to the first worker past the end.
            if (curIndex >= nodes.size()) {
                curIndex = 0;
            }
            return current();
        }
    }

}
