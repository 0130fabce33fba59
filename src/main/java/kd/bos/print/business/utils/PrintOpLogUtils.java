/*
 * Writes print template operation entries through the platform log service. Each public addLog
 * overload forms the description as prefix plus the enum's success text, and takes the app and
 * entity either from its arguments or from a form view. buildLogInfo fills user, organisation,
 * time, client type and IP from the current RequestContext. Failures are logged and swallowed, so
 * logging never interrupts the calling operation.
 */
package kd.bos.print.business.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class PrintOpLogUtils {

    private static ILogService logService = ServiceFactory.getService(ILogService.class);

    private static Log log  = LogFactory.getLog(PrintOpLogUtils.class);

    /**
     * 记录操作日志
     */
    public static void addLog(String appId, String entityId,  String preDescription, PrintOpLogMsgEnum printOpLogMsgEnum) {
        try {
            // The try also covers building the entry, so a failing app lookup or user id
            // conversion is only logged.
            logService.addLog(buildLogInfo(appId, entityId, printOpLogMsgEnum.getOpName(), preDescription + printOpLogMsgEnum.getDescription()));
        } catch (Exception e) {
            log.error(e);
        }

    }

    public static void addLog(IFormView view, String preDescription, PrintOpLogMsgEnum printOpLogMsgEnum) {
        try {
            logService.addLog(buildLogInfo(view, printOpLogMsgEnum.getOpName(), preDescription + printOpLogMsgEnum.getDescription()));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * One log entry per selected row, prefixed with that row's number. Each row's failure is
     * caught inside the inner addLog, so later rows are still logged.
     */
    public static void addLog(IFormView view, ListSelectedRowCollection listSelectedRows, PrintOpLogMsgEnum printOpLogMsgEnum) {
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            String preDescription = String.format("编码%s，", listSelectedRow.getNumber());
            addLog(view, preDescription, printOpLogMsgEnum);
        }
    }

    private static AppLogInfo buildLogInfo(IFormView view, String opName, String description) {
        String appId = view.getFormShowParameter().getAppId();
        String entityId = view.getEntityId();
        // List views are logged under their bill form id rather than the list's own entity id.
        if (view instanceof IListView) {
            entityId = ((IListView) view).getBillFormId();
        }
        return buildLogInfo(appId, entityId, opName, description);

    }

    private static AppLogInfo buildLogInfo(String appId, String entityId, String opName, String description) {
        AppLogInfo logInfo = new AppLogInfo();
        // The context user id is parsed as a Long; a non-numeric value throws and is caught by the
        // calling addLog.
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        // The appId argument is treated as an app number and resolved to the app id stored on the
        // entry.
        String bizAppid = BizAppServiceHelp.getAppIdByAppNumber(appId);
        logInfo.setBizAppID(bizAppid);
        logInfo.setBizObjID(entityId);
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opName);
        logInfo.setOpDescription(description);
        return logInfo;
    }




}
