/*
 * Handles a click on a background print task's progress entry and shows the task's outcome. While
 * the task runs, it reopens a modal progress form. Once the task ends, it parses the task's JSON
 * data and offers the print task id to each registered print-service facade in turn, stopping at
 * the first facade that returns false. If no facade stops the chain, it fetches the task's
 * attachments. Up to three attachments are opened one by one, and more are listed in a modal
 * result form. The finished task is then deleted. Last, when the parent view is a different page
 * from the main view, the main view's actions are sent to the parent.
 */
package kd.bos.form.plugin.print;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.facade.FacadeClassType;
import kd.bos.print.api.facade.IPrintServiceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

/**
 * 自定义进度条展示页面
 */
public class PrintTaskClick extends AbstractTaskClick {

    /**
     * Records facade failures, which are logged and then skipped so the next facade still runs.
     */
    private static final Log log = LogFactory.getLog(PrintTaskClick.class);

    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        // A null task ends the click at once, so the final action forwarding below is also
        // skipped.
        TaskInfo taskInfo = queryTask();
        if (taskInfo == null)
            return;
        if (!taskInfo.isTaskEnd()) {
            showProgress();
        } else {
            // The task data is expected to hold "success" as a string, plus "taskId" and "error".
            // Any value other than "true" (case ignored), including a missing key, counts as
            // failure.
            Map<String, Object> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
            List<String> registerCalss = PrtFacadeFactory.getRegisterClass(FacadeClassType.PRINT_SERVICE);
            // Starts as true so that with no registered facades, or when every facade throws, the
            // default attachment handling still runs.
            boolean isNotLast = true;
            if (this.getParentView() != null) {
                // A null main view selects the plain openUrl path; otherwise each file opens in a
                // preview tab.
                IFormView mainView = this.getParentView().getMainView();
                if (Boolean.parseBoolean((String) data.get("success"))) {
                    Object printTaskId = data.get("taskId");
                    if (printTaskId != null) {
                        // Each facade class gets a fresh instance and its own params map.
                        // Returning false means the facade took over the result and ends the
                        // chain. When a facade throws, isNotLast keeps its previous value.
                        for (String rc : registerCalss) {
                            try {
                                IPrintServiceFacade printServiceFacade = (IPrintServiceFacade) TypesContainer
                                        .getOrRegister(rc).newInstance();
                                Map params = new HashMap();
                                params.put("iFormView", this.getParentView());
                                params.put("result", printTaskId);
                                isNotLast = printServiceFacade.afterDoOperate(params);
                                if (isNotLast) {
                                    continue;
                                } else {
                                    break;
                                }
                            } catch (Exception exception) {
                                log.error(exception);
                            }
                        }
                        if (isNotLast) {
                            PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(String.valueOf(printTaskId));
                            List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
                            // The limit is inclusive: 3 attachments give three separate opens,
                            // while 4 give one modal list.
                            if(attachList.size() <= 3){
                                for (PrtTaskResult.Attach attach : attachList) {
                                    String attachId = attach.getAttachId();
                                    String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
                                    // For task id T1 and attachment A9 this yields <domain
                                    // context>/api/print/download.do?taskId=T1&attachId=A9.
                                    downloadUrl = String.format(downloadUrl, printTaskId, attachId);
                                    if (mainView == null) {
                                        this.getParentView().openUrl(downloadUrl);
                                    } else {//云平台打开pdf
                                        // The preview form receives the download URL in "src" and
                                        // runs as a new main tab with the reservedSpace open-style
                                        // option set to "true".
                                        FormShowParameter para = new FormShowParameter();
                                        para.setFormId("bos_printpreview");
                                        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                                        Map<String, String> reservedSpace = new HashMap<>();
                                        reservedSpace.put("reservedSpace", "true");
                                        para.getOpenStyle().setCustParam(reservedSpace);
                                        para.setCustomParam("src", downloadUrl);
                                        this.getParentView().showForm(para);
                                    }
                                }
                            } else {
                                // The result form gets only the task id and loads the attachment
                                // list itself.
                                FormShowParameter para = new FormShowParameter();
                                para.setFormId("bos_print_resultview");
                                para.setCaption(ResManager.loadKDString("打印结果", "PrintDataProgressFormPlugin_0", "bos-noteprint", new Object[0]));
                                para.getOpenStyle().setShowType(ShowType.Modal);
                                para.setCustomParam("taskId", printTaskId);
                                this.getParentView().showForm(para);
                            }

                        }
                    }
                } else {
                    // The "error" value from the task data is placed into the localized message's
                    // %s placeholder.
                    this.getParentView().showErrMessage(String.format(ResManager.loadKDString("打印预览报错:%s", "PrintTaskClick_0", "bos-noteprint", new Object[0]), data.get("error")), "");
                }
            } else {
                // Without a parent view, every step uses this plugin's main view, and nothing is
                // shown unless that view exists. A failed result produces no message on this path.
                if (Boolean.parseBoolean((String) data.get("success"))) {
                    IFormView mainView = this.getMainView();
                    Object printTaskId = data.get("taskId");
                    if (printTaskId != null && null != mainView) {
                        for (String rc : registerCalss) {
                            try {
                                IPrintServiceFacade printServiceFacade = (IPrintServiceFacade) TypesContainer
                                        .getOrRegister(rc).newInstance();
                                Map params = new HashMap();
                                params.put("iFormView", mainView);
                                params.put("result", printTaskId);
                                isNotLast = printServiceFacade.afterDoOperate(params);
                                if (isNotLast) {
                                    continue;
                                } else {
                                    break;
                                }
                            } catch (Exception exception) {
                                log.error(exception);
                            }
                        }
                        if (isNotLast) {
                            PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(String.valueOf(printTaskId));
                            List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
                            if (attachList.size() <= 3) {
                                for (PrtTaskResult.Attach attach : attachList) {
                                    String attachId = attach.getAttachId();
                                    String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
                                    downloadUrl = String.format(downloadUrl, printTaskId, attachId);
                                    // Here each attachment URL is opened directly; no preview tab
                                    // is used.
                                    mainView.openUrl(downloadUrl);
                                }
                            } else {
                                FormShowParameter para = new FormShowParameter();
                                para.setFormId("bos_print_resultview");
                                para.setCaption(ResManager.loadKDString("打印结果", "PrintDataProgressFormPlugin_0", "bos-noteprint", new Object[0]));
                                para.getOpenStyle().setShowType(ShowType.Modal);
                                para.setCustomParam("taskId", printTaskId);
                                mainView.showForm(para);
                            }
                        }
                    }
                }

            }

            // Deletion happens for every finished task, whatever its outcome, so a later click no
            // longer finds it.
            TaskClientProxy.delTask(getMainView(), getTaskId());
        }

        // Runs for both running and finished tasks. Nothing is forwarded when the parent is
        // missing or is the same page as the main view.
        IFormView view = this.getParentView();
        if (view != null && !StringUtils.equals(this.getMainView().getPageId(), view.getPageId())) {
            this.getMainView().sendFormAction(view);
        }
    }

    /**
     * 展示进度条面板
     */
    private void showProgress() {
        //如果已存在展示页面，则不再展示
        if (isExistProgressForm())
            return;

        //移除任务
        TaskClientProxy.delTask(getMainView(), getTaskId());

        // The task is removed from the client before the form opens, and its id is passed to the
        // progress form in print_taskid.
        IFormView view = this.getParentView();
        JobFormInfo jobFormInfo = getJobFormInfo();
        if (view != null && jobFormInfo != null) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("bos_printing");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setShowTitle(false);
            // The job parameters are copied first, so print_jobforminfo and print_taskid override
            // any job parameter with the same key.
            showParameter.getCustomParams().putAll(jobFormInfo.getParams());
            showParameter.getCustomParams().put("print_jobforminfo", SerializationUtils.toJsonString(jobFormInfo));
            showParameter.getCustomParams().put("print_taskid", getTaskId());
            // The page id is read only after showForm and is then cached as the progress page id,
            // which isExistProgressForm checks on later clicks.
            view.showForm(showParameter);

            //缓存进度条id
            setProgressPageId(showParameter.getPageId());
        } else {
            // Shown when the launching view or its job form info is gone. By this point the task
            // has already been deleted.
            this.getMainView().showMessage(ResManager.loadKDString("启动任务的界面已关闭，无法再打开进度界面", "printTaskClick_0", "bos-noteprint", new Object[0]));
            return;
        }
    }


}
