/*
 * Exports the print output of the current view as Excel files and starts a browser download for
 * each produced attachment. Before invocation the print type is forced to preview, and plain
 * dynamic forms bypass the base checks. Print jobs from the base class are split into new and old
 * architecture groups. Both groups run under one generated task id and in the configured print
 * language. The attachments stored for that task id are then downloaded. Report views and
 * query-entity lists are refused with a tip.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.print.OldPrintOperationHelper;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.report.IReportView;
import kd.bos.service.ServiceFactory;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

public class XlsPrint extends AbstractPrint {
	   
    private static final Log log = LogFactory.getLog(XlsPrint.class);

    private static final String BOS_FORM_BUSINESS="bos-form-business";
    
    @Override
    protected boolean beforeInvokeOperation(OperationResult opResult) {
        // printTypes is set to Preview before any other check. Plain dynamic forms return true and
        // skip the base class checks, and other views defer to it.
        printTypes = PrintTypes.Preview;
        if (isDynamicForm()) {
            return true;
        }
        return super.beforeInvokeOperation(opResult);
    }

    @Override
    protected OperationResult invokeOperation() {
        if (showSelectPrintForm) {
            // 需要弹出模板选择界面时不执行下载
            return new OperationResult();
        } else {
            return downloadXls();
        }

    }

    private OperationResult downloadXls(){
    	OperationResult result = new OperationResult();
    	
        IFormView formview = getView();
        try{
            // Reports are refused up front. A list is refused when its model's entity type is a
            // QueryEntityType; the list view is looked up from the session by this page id.
            if (formview instanceof IReportView) {
                String message=ResManager.loadKDString("报表暂未提供导出Excel功能。", "Print_4", "bos-noteprint");
                result.setMessage(message);
                result.setSuccess(false);
                getView().showTipNotification(message);
                return result;
            } else if (formview instanceof IListView) {
                // 查询实体不支持导出Excel
                FormView formView = (FormView) SessionManager.getCurrent().getView(formview.getPageId());
                ListView listformView = (ListView) formView;
                ListModel listModel = (ListModel) listformView.getListModel();
                MainEntityType entityType = (MainEntityType) listModel.getDataEntityType();
                if (entityType instanceof QueryEntityType) {
                    String message=ResManager.loadKDString("查询实体暂未提供导出Excel功能。", "Print_5", "bos-noteprint");
                    result.setMessage(message);
                    result.setSuccess(false);
                    getView().showTipNotification(message);
                    return result;
                }
            }
            // Both flags go unchanged to the new print service and to the old helper, so both
            // paths render with the same paging and margin options.
            Map<String, Object> para = new HashMap<>(2);
            para.put("turnoffpaging", turnOffPaging);
            para.put("removemargin", removeMargin);
            
            List<PrintJob> printJobs = getPrintJobs();
            Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printJobs);            
            // The request language switches to the configured print language for rendering and is
            // reset to curLang after both print paths run; a blank setting keeps the current
            // language.
            Lang curLang = RequestContext.get().getLang();
            String printLangStr = (String)getPrintSetting().get("printlang");
            if (StringUtils.isNotBlank(printLangStr)) {
            	RequestContext.get().setLang(Lang.from(printLangStr));
            }	
            // 生成打印任务ID
            String printTaskId = String.valueOf(DB.genLongId("t_svc_printresult"));
            // 新架构走打印服务,老架构走老服务
            List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
            // A single task id is shared by both paths, so the result lookup below finds
            // attachments produced by either.
            if (!newPrintJobs.isEmpty()) {
                // 通过printJobs构造打印参数
                PrintParam printParam = buildNewPrintWork(newPrintJobs); 
                printParam.setPrintLang(printLangStr);
                printParam.setExtParam(para);
                
                BosPrintBusinessService service = ServiceFactory.getService(BosPrintBusinessService.class);
                service.doPrint(printTaskId, printParam);
            }
            List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
            if (!oldPrintJobs.isEmpty()) {
                OldPrintOperationHelper.doPrint(printTaskId, "xls", oldPrintJobs, para);
            }
            // 恢复为原来的语言
            RequestContext.get().setLang(curLang);
            // No result, or a result without attachments, marks failure without a notification.
            // Otherwise each attachment triggers one download; two attachments give two URLs with
            // the same taskId and different attachId values.
            PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(printTaskId);
            if (taskResult == null || taskResult.getAttach().isEmpty()) {
                result.setSuccess(false);
            } else {
                String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
                for(PrtTaskResult.Attach attach : taskResult.getAttach()){
                    getView().download(String.format(downloadUrl, printTaskId, attach.getAttachId()));
                }
            }
        } catch (KDException e) {
            // 捕获异常并提示
            result.setSuccess(false);
            // A KDException is not rethrown: business exceptions show a tip and the others an
            // error message.
            log.error("打印预览报错: ", e);
            if (e instanceof KDBizException) {
            	formview.showTipNotification(e.getMessage());
            } 
            else {
            	formview.showErrMessage(e.getMessage(), "");
            }
        } catch (Exception e) {
            // 记录异常后继续抛出
            result.setSuccess(false);
            // Any other exception is logged, success is set to false, and it is rethrown to the
            // caller.
            log.error("打印预览报错: ", e);
            throw e;
        }
        return result;
    }

    /**
     * 通过打印任务构造打印参数
     */
    private PrintParam buildNewPrintWork(List<PrintJob> printJobs) { 
        // Needs a non-empty list because the page id comes from the first task; the caller invokes
        // it only when new jobs exist. Each job becomes one "billForm" task carrying its bill ids,
        // form id, page id and template id as text.
        List<PrintTask> taskList = new ArrayList<>(10);
        for (PrintJob job : printJobs){
          PrintTask task = new PrintTask();
          task.setPkIds(job.getBillIds());
          task.setFormId(job.getFormId());
          task.setPageId(job.getPageId());
          task.setTplId(String.valueOf(job.getTemplateId()));
          //billform or script
          task.setPrintType("billForm");
          taskList.add(task);  
        }
        PrintParam param = new PrintParam();
        param.setPageId(taskList.get(0).getPageId());
        param.setBillFormId(getFormId());
        param.setExpType("xls");
        param.setTaskList(taskList);
        return param;
    }

    /** 是否是自定义打印表单
     */
    private boolean isDynamicForm(){
      // True only for a view that is not a list, report, mobile or bill view.
      boolean isDynamicForm=false;
      if (getView() instanceof IListView) {//列表
          isDynamicForm= false;
      } else if (getView() instanceof IReportView) {//报表
          isDynamicForm= false;
      } else{
      	IFormView formView = getView();
      	if (formView instanceof IMobileView){//移动
      		//移动端不走自定义表单打印
      		isDynamicForm= false;
      	} else if (formView instanceof IBillView){//单据
      		//不走自定义表单打印
      		isDynamicForm= false;
      	} else{
      		isDynamicForm = true;
      	}
      	
      }
      return isDynamicForm;
    }
}
