/* Stand-in for the platform's kd.bos.entity.EntityObjectReader: the entities (bos_entityobject) of an application or
   of all applications of a cloud, as numbers or as tree nodes. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityObjectReader {

    private static DynamicObject[] inApps(List<Object> appIds, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("bizappid", "in", appIds));
        return BusinessDataServiceHelper.load("bos_entityobject", "number,name,bizappid", all.toArray(new QFilter[0]),
                "createdate asc");
    }

    private static List<String> numbers(DynamicObject[] entities) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject e : entities) {
            numbers.add(e.getString("number"));
        }
        return numbers;
    }

    public static List<String> loadEntityNumbersInApp(String appId, QFilter[] filters) {
        return numbers(inApps(Arrays.<Object>asList(appId), filters));
    }

    public static List<String> loadEntityNumbersInCloud(String cloudId, QFilter[] filters) {
        List<Object> appIds = new ArrayList<>();
        for (DynamicObject app : BusinessDataServiceHelper.load("bos_devportal_bizapp", "id",
                new QFilter[] {new QFilter("bizcloud", "=", cloudId)})) {
            appIds.add(app.getPkValue());
        }
        return numbers(inApps(appIds, filters));
    }

    /** One node per entity of the app: parent the app id, id the entity number, text its name. */
    public static List<TreeNode> buildBillNodesInApp(String appId, QFilter[] filters) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject e : inApps(Arrays.<Object>asList(appId), filters)) {
            nodes.add(new TreeNode(appId, e.getString("number"), e.getString("name")));
        }
        return nodes;
    }
}
