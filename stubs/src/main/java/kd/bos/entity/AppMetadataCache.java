/* Stand-in for the platform's kd.bos.entity.AppMetadataCache: application information, read from the
   bos_devportal_bizapp entity. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetadataCache {

    public static AppInfo getAppInfoByNumber(String appNumber) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", "name,deploystatus",
                new QFilter[] {new QFilter("number", "=", appNumber)});
        if (app == null) {
            return null;
        }
        LocaleString name = new LocaleString();
        name.putAll(app.getLocaleString("name"));
        return new AppInfo(name, app.getBoolean("deploystatus"));
    }
}
