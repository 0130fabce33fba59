/*
 * Runs one print task synchronously. createPageCompute picks the page computation for the export
 * type; execute runs it, signals the render captain and returns the current task id from
 * ExecuteContext. Any failure marks both compute and consume as failed on the task's ExecuteLife
 * before rethrowing. The finally block always finishes the captain and removes the task's
 * ExecuteLife from the shared pool.
 */
package kd.bos.print.core.execute;

import java.util.List;
import java.util.concurrent.ExecutionException;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintExCode;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.compute.ClientPageCompute;
import kd.bos.print.core.execute.compute.DiskPageCompute;
import kd.bos.print.core.execute.compute.ImagePageCompute;
import kd.bos.print.core.execute.compute.PrintPageCompute;
import kd.bos.print.core.execute.compute.XlsPageCompute;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.model.designer.IR1Page;

public class ExecuteEngine {

    private Log log = LogFactory.getLog(ExecuteEngine.class);

    /**
     * Export type: "client", "xls" and "png" each select a dedicated computation, and any other
     * value uses print paging.
     */
    private String expType;

    public ExecuteEngine(String expType) {
        this.expType = expType;
    }

    /**
     * 执行打印任务
     */
    public String execute(List<RuntimeModel> runModelList) {

        // 先按导出类型和换页方式创建分页计算
        PrintPageCompute pageCompute = createPageCompute(runModelList);
        ExecuteLife executeLife = pageCompute.getExecuteLife();
        RenderCaptain captain = pageCompute.getRenderCaptain();
        try {
            pageCompute.call();
            // 发送心跳,标记执行完毕
            executeLife.doHeartBeat();
            captain.endWork();
            log.info("计算线程执行完毕。");
            return ExecuteContext.get().getTaskId();
        } catch (ExecutionException e) {
            // A KDBizException cause is rethrown unwrapped so its business message reaches the
            // caller; any other cause becomes a PrintException with PRINT_ERROR.
            log.error(e);
            // Both flags are cleared because ExecuteLife.isRunSuccess needs both of them to be
            // true.
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            if (e.getCause() instanceof KDBizException) {
                throw (KDBizException)e.getCause();
            } else {
                throw new PrintException(PrintExCode.PRINT_ERROR, e.getMessage());
            }
        } catch (RuntimeException e) {
            log.error(e);
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            throw e;
        } catch (Throwable e) {
            log.error(e);
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            throw new PrintException(PrintExCode.PRINT_ERROR, e.getMessage());
        } finally {
            // Runs on success and failure alike. After release, ExecuteLife.get for this task id
            // returns null.
            captain.finish();
            ExecuteLife.release();
        }
    }

    private PrintPageCompute createPageCompute(List<RuntimeModel> runModelList) {
        String pageNumType = ExecuteContext.get().getPageNumType();

        // Export type is tested before page-number type. For example, "xls" never uses disk
        // paging, even with page-number type "2".
        if ("client".equals(expType)) {
            return new ClientPageCompute(runModelList);
        } else if ("xls".equals(expType)) {
            return new XlsPageCompute(runModelList);
        } else if ("png".equals(expType)) {
            return new ImagePageCompute(runModelList);
        } else if ("2".equals(pageNumType) && hasTotalWidget(runModelList)) {
            // 页码类型为2且存在合计页码控件时，使用磁盘分页计算
            return new DiskPageCompute(runModelList);
        } else {
            return new PrintPageCompute(runModelList);
        }
    }

    /**
     * 判断是否有合计页码控件
     */
    private boolean hasTotalWidget(List<RuntimeModel> runModelList) {
        // Once a model reports true, the ternary skips PageNumUtil.modifyDesignTotalWidgetId for
        // every later model. modelIndex is 1-based and advances for each model.
        boolean hasTotalWidget = false;
        int modelIndex = 1;
        for (RuntimeModel runtimeModel : runModelList) {
            List<IR1Page> pages = runtimeModel.getReportModel().getPages();
            hasTotalWidget = hasTotalWidget ? hasTotalWidget : PageNumUtil.modifyDesignTotalWidgetId(modelIndex, pages);
            modelIndex++;
        }
        return hasTotalWidget;
    }

}
