/*
 * Computes pagination for printing to disk. Each runtime model is split into pages in turn, its
 * page-number widgets are gathered into one shared map, and the model is then cleared. After the
 * loop the map goes to the disk captain's page-number record, and the last paper process is ended.
 * Any throwable marks the execute life as a compute error and is then rethrown.
 */
package kd.bos.print.core.execute.compute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.DiskRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumWidget;
import kd.bos.print.core.model.widget.PWPage;

public class DiskPageCompute extends PrintPageCompute{

    private static Log log = LogFactory.getLog(DiskPageCompute.class);

    public DiskPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        // compute later casts renderCaptain to this DiskRenderCaptain type.
        return new DiskRenderCaptain(getExecuteLife());
    }

    @Override
    protected void handDelayVar(){}


    @Override
    protected void compute() throws Exception {
        try{
            // One map is shared by all models: PageNumUtil adds each model's page-number widgets
            // to it, and the filled map is handed to the captain once the loop ends.
            Map<String, PageNumWidget> pageNumWidgets = new HashMap<>();
            for(RuntimeModel runtimeModel : runModelList){
                // 如果已经停止运行了
                if (executeLife.isStop()) {
                    log.info("外部强制终止，计算线程将停止运行。");
                    // Breaking out still runs the page-number handoff and endProcess below.
                    break;
                }
                R1PrintInfo r1PrintInfo = runtimeModel.getReportModel().getR1PrintInfo();
                // paperProcess is replaced for each model, and endProcess after the loop is called
                // on whichever one was made last.
                paperProcess = createPaperProcess(r1PrintInfo);
                // 为动态高度时 将高度设置为一个极大值
                if(r1PrintInfo.isDynamicPaper()){
                    // This is set before importPage, so the pages are laid out against that
                    // height.
                    r1PrintInfo.setPaperHeight(297000);
                }
                List<PWPage> pwPages;
                pwPages = importPage(runtimeModel);

                // 找到 打印页的全量组件 将 页内数值+页内总页数+页外全量打印页
                PageNumUtil.recoreTotalWidget(pwPages, r1PrintInfo.getMarginLeft(),
                        r1PrintInfo.getMarginTop(),r1PrintInfo.getPaperSize().width,
                        r1PrintInfo.getPaperSize().height,pageNumWidgets);

                PaintPaperInfo paperInfo;
                paperInfo = getPaperInfo(runtimeModel);

                compute(runtimeModel, paperInfo);
                runtimeModel.clear();
            }

            ((DiskRenderCaptain)renderCaptain).getPageNumRecord().setPageNumWidgetMap(pageNumWidgets);

            paperProcess.endProcess(renderCaptain);
        } catch (Throwable throwable) {
            log.error("计算线程异常",throwable);
            // Flags the failure on the execute life before the same throwable is rethrown.
            executeLife.setComputeErr();
            throw throwable;
        }
    }
}
