/*
 * Holds one implementation per service contract for a print and hands it out through the getters.
 * A getter returns null until an object implementing its contract has been registered.
 */
package kd.bos.print.core.service;

import kd.bos.print.core.data.IPrintDataProvider;

/**
 * The services one print runs with. Each registered object is kept under every service contract
 * it implements; registering another implementation of a contract replaces the earlier one.
 */
public class PrintServiceProxy {

    private IFontService fontService;

    private IUserService userService;

    private IAttachService attachService;

    private IFormulaService formulaService;

    private I18nService i18nService;

    private ICacheService cacheService;

    private ISensitiveService sensitiveService;

    private IPrintDataProvider dataService;

    /**
     * The checks are independent, not else-if, so one object implementing two contracts fills both
     * fields; a null argument or an object with no listed contract changes nothing.
     */
    public void register(Object service) {
        if (service instanceof IFontService) {
            fontService = (IFontService) service;
        }
        if (service instanceof IUserService) {
            userService = (IUserService) service;
        }
        if (service instanceof IAttachService) {
            attachService = (IAttachService) service;
        }
        if (service instanceof IFormulaService) {
            formulaService = (IFormulaService) service;
        }
        if (service instanceof I18nService) {
            i18nService = (I18nService) service;
        }
        // The cache contract declares no methods, so any object declaring it is stored here.
        if (service instanceof ICacheService) {
            cacheService = (ICacheService) service;
        }
        if (service instanceof ISensitiveService) {
            sensitiveService = (ISensitiveService) service;
        }
        // As with the other fields, the most recently registered data provider wins, so
        // registration order decides which one a print uses.
        if (service instanceof IPrintDataProvider) {
            dataService = (IPrintDataProvider) service;
        }
    }

    public IFontService getFontService() {
        return fontService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public IAttachService getAttachService() {
        return attachService;
    }

    public IFormulaService getFormulaService() {
        return formulaService;
    }

    public I18nService getI18nService() {
        return i18nService;
    }

    public ICacheService getCacheService() {
        return cacheService;
    }

    public ISensitiveService getSensitiveService() {
        return sensitiveService;
    }

    public IPrintDataProvider getDataService() {
        return dataService;
    }
}
