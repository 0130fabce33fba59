/* Stand-in for the platform's kd.bos.servicehelper.devportal.BizCloudServiceHelp: the clouds (product lines) the apps
   are grouped in, read from the entity bos_devportal_bizcloud. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizCloudServiceHelp {

    public static DynamicObjectCollection getAllBizClouds() {
        return QueryServiceHelper.query("bos_devportal_bizcloud", "id,number,name", new QFilter[0], "number");
    }
}
