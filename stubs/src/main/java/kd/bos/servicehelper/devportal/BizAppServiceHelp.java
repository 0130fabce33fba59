/* Stand-in for the platform's kd.bos.servicehelper.devportal.BizAppServiceHelp: the apps (entity bos_devportal_bizapp,
   type "0" = a released app) and their clouds (BizCloudServiceHelp), as rows, as JSON groups or as a tree. */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

    private static final String APP = "bos_devportal_bizapp";

    public static DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        return QueryServiceHelper.query(APP, "id,number,name,bizcloud,type,masterid",
                new QFilter[] {new QFilter("bizcloud", "in", cloudIds)}, "number");
    }

    public static String getAppIdByAppNumber(String number) {
        DynamicObject app = QueryServiceHelper.queryOne(APP, "id", new QFilter[] {new QFilter("number", "=", number)});
        return app == null ? null : app.getString("id");
    }

    /* One group per cloud: the cloud ("iscloud": true) followed by its apps ("cloudid"); names by language. */
    public static JSONArray getAllAppInfo() {
        JSONArray groups = new JSONArray();
        for (DynamicObject cloud : cloudObjects()) {
            JSONArray group = new JSONArray();
            group.add(entry(cloud, "iscloud", Boolean.TRUE));
            for (DynamicObject app : apps(cloud.getString("id"))) {
                group.add(entry(app, "cloudid", cloud.getString("id")));
            }
            groups.add(group);
        }
        return groups;
    }

    /* Root node, one node per cloud, the apps of each cloud below it. */
    public static Object getRuntimeSubsysTree(String userId, String appId, String cloudId, String level) {
        // userId, appId, cloudId and level are ignored in this stub, so the tree always holds
        // every cloud and every app; in the platform, the tree depends on these arguments.
        TreeNode root = new TreeNode("", "root", "root");
        List<TreeNode> clouds = new ArrayList<>();
        for (DynamicObject cloud : cloudObjects()) {
            TreeNode cloudNode = new TreeNode(root.getId(), cloud.getString("id"), cloud.getLocaleString("name").getLocaleValue());
            List<TreeNode> appNodes = new ArrayList<>();
            for (DynamicObject app : apps(cloud.getString("id"))) {
                appNodes.add(new TreeNode(cloudNode.getId(), app.getString("id"), app.getLocaleString("name").getLocaleValue()));
            }
            cloudNode.setChildren(appNodes);
            clouds.add(cloudNode);
        }
        root.setChildren(clouds);
        return root;
    }

    private static DynamicObject[] cloudObjects() {
        return BusinessDataServiceHelper.load("bos_devportal_bizcloud", "id,number,name", new QFilter[0], "number");
    }

    private static DynamicObject[] apps(String cloudId) {
        return BusinessDataServiceHelper.load(APP, "id,number,name,bizcloud", new QFilter[] {new QFilter("bizcloud", "=", cloudId)}, "number");
    }

    private static JSONObject entry(DynamicObject obj, String key, Object value) {
        JSONObject entry = new JSONObject();
        entry.put("id", obj.getString("id"));
        entry.put("number", obj.getString("number"));
        entry.put("name", new JSONObject((Map) obj.getLocaleString("name")));
        entry.put(key, value);
        return entry;
    }
}
