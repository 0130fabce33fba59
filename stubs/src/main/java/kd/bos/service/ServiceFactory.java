/* Stand-in for the platform's kd.bos.service.ServiceFactory: hands out one service per interface.
   The print services are the project's own implementations, created by class name; the others are
   plain stand-ins of this machine:
   - ILicenseService always answers a temporary licence type (this copy is not licensed), so the print
     engine always asks for the form's watermark; nothing turns this off;
   - IWaterMarkProxy answers the watermark stored for a form (kd.bos.mservice.svc.watermark.WaterMarkProxy);
   - FormService finds a form's app in the entity objects (bos_entityobject);
   - IInteService answers the standard date/time formats and every language of kd.bos.lang.Lang;
   - ILogService writes the operation log to the program log;
   - IWorkflowService: no workflow runs here, so a bill has no approval comments;
   - ProductSettingService: no app menu is blacklisted. */
package kd.bos.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.license.api.ILicenseService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.mservice.svc.watermark.WaterMarkProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.IWorkflowService;

public class ServiceFactory {

    private static final Log log = LogFactory.getLog(ServiceFactory.class);

    private static final Map<Class<?>, String> PROJECT_IMPLS = new HashMap<>();

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        PROJECT_IMPLS.put(BosPrintBusinessService.class, "kd.bos.print.business.service.BosPrintBusinessServiceImpl");
        PROJECT_IMPLS.put(BosPrintService.class, "kd.bos.print.service.BosPrintServiceImpl");
        SERVICES.put(ILicenseService.class, (ILicenseService) () -> "temp");
        SERVICES.put(IWaterMarkProxy.class, new WaterMarkProxy());
        SERVICES.put(FormService.class, (FormService) formId -> {
            DynamicObject entity = QueryServiceHelper.queryOne("bos_entityobject", "bizappid",
                    new QFilter[] {new QFilter("number", "=", formId)});
            return entity == null ? null : entity.getString("bizappid");
        });
        SERVICES.put(IInteService.class, new IInteService() {
            @Override
            public String getDateFormat(Long userId) {
                return "yyyy-MM-dd";
            }

            @Override
            public Map<String, String> getTimeFormat(Long userId) {
                return Collections.singletonMap("timeFormat", "HH:mm:ss");
            }

            @Override
            public List<EnabledLang> getLocalLangForPrint(String type) {
                List<EnabledLang> langs = new ArrayList<>();
                for (Lang lang : Lang.values()) {
                    langs.add(new EnabledLang(lang.name()));
                }
                return langs;
            }
        });
        SERVICES.put(ILogService.class, (ILogService) (AppLogInfo info) -> log.info("operation log: user={}, app={}, object={}, {}: {}",
                info.getUserID(), info.getBizAppID(), info.getBizObjID(), info.getOpName(), info.getOpDescription()));
        SERVICES.put(IWorkflowService.class, new IWorkflowService() {
            @Override
            public Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type) {
                return Collections.emptyList();
            }

            @Override
            public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String approveLineType,
                    Map<String, Object> param) {
                return Collections.emptyList();
            }
        });
        SERVICES.put(ProductSettingService.class, (ProductSettingService) appId -> Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            String impl = PROJECT_IMPLS.get(type);
            if (impl == null) {
                throw new IllegalArgumentException("no service for " + type.getName());
            }
            Object created = TypesContainer.createInstance(impl);
            service = SERVICES.putIfAbsent(type, created);
            if (service == null) {
                service = created;
            }
        }
        return (T) service;
    }
}
