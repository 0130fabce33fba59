/*
 * Hands out one shared PrintTemplateServiceImpl instance, which is created when the class loads.
 */
package kd.bos.template.orgctrl.service;

/**
 * 套打模板隔离服务的入口。
 */
public class PrintTemplateServiceFactory {

    private static final IPrintTemplateService SERVICE = new PrintTemplateServiceImpl();

    public static IPrintTemplateService getService() {
        return SERVICE;
    }
}
