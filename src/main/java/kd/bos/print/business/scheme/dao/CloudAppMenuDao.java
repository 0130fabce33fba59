/*
 * Builds the print-template menu tree of the form all, then product series, then apps, then
 * business objects. It also assembles the menu ids to hide for an app. There are two tree
 * builders, both of which register app nodes in a map keyed by app id. getTree reads nested JSON
 * app info, and getTreeIncludeAll reads cloud and app records. Both then call
 * buildPrintEntityNodes. That method finds extension apps of those apps and attaches, under the
 * matching app node, each form that has a print template. All members are static and the
 * constructor is private.
 */
package kd.bos.print.business.scheme.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.beanutils.MethodUtils;

public class CloudAppMenuDao {

	private static final Log log = LogFactory.getLog(CloudAppMenuDao.class);

	private static final String ROOT_NODE = "rootNode";

	private CloudAppMenuDao() {
	}

	@Deprecated
	public static TreeNode getTree() {
		// Returns null when no app info is available at all.
		JSONArray data = BizAppServiceHelp.getAllAppInfo();
		String lang = RequestContext.get().getLang().getLocale().toString();
		if (data == null || data.isEmpty()) {
			return null;
		}
		String rootTreeId = ROOT_NODE;
		TreeNode root = new TreeNode("", rootTreeId,
				ResManager.loadKDString("全部", "CloudAppMenuDao_0", "bos-print-business"));
		// data的第二层代表云，第三层代表应用，第四层代表单据列表（单据列表包含在应用中），先获取云，再往下走
		List<TreeNode> clouds = new ArrayList<>(10);
		// 记录增量生成的表单列表，用于后续查询业务对象过滤
		List<String> appIdList = new ArrayList<>(10);
		Map<String, TreeNode> appMap = new HashMap<>(16);
		// Each element of data is an array holding one cloud entry, flagged with iscloud,
		// alongside that cloud's app entries.
		for (int i = 0; i < data.size(); i++) {
			JSONArray temp = data.getJSONArray(i);
			if (temp == null || temp.isEmpty()) {
				continue;
			}
			// 云
			TreeNode cloud = getCloudNode(temp, rootTreeId, lang);
			// Groups without a cloud entry are skipped entirely.
			if (cloud == null) {
				continue;
			}
			// 应用
			List<String> appIds = buildCloudAppNode(cloud, temp, lang, appMap);
			appIdList.addAll(appIds);
			// Clouds without any apps are left out of the tree.
			if (!CollectionUtils.isEmpty(cloud.getChildren())) {
				clouds.add(cloud);
			}
		}
		// 业务对象
		buildPrintEntityNodes(appIdList, appMap);

		root.setChildren(clouds);

		return root;
	}

	/**
	 * 这里按照树结构返回菜单数据，树结构的含义如下：
	 * 
	 * <pre>
	 * 全部（根节点，指全部）
	 *    - 产品系列
	 *      - 应用（appId）
	 *        - 业务对象（entityId）
	 * </pre>
	 * 
	 * @return 树结构的菜单数据
	 */
	public static TreeNode getTreeIncludeAll() {

		// 根节点：全部，包含所有的应用和业务对象
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "CloudAppMenuDao_0", "bos-print-business"));
		root.setParentid("");
		root.setId(ROOT_NODE);
		root.setIsOpened(true);

		// 记录增量生成的应用列表，用于后续查询业务对象过滤
		List<String> appIdList = new ArrayList<>(10);
		// 记录所有的应用，用于后续加载业务对象
		Map<String, TreeNode> appMap = new HashMap<>(16);

		// 产品系列
		List<TreeNode> cloudNodes = getAllCloudNodes();

		// 查询所有的应用信息，调用接口加载出所有应用
		Map<String, List<DynamicObject>> allAppMap = BizAppServiceHelp
				.getAllBizAppsByCloudID(cloudNodes.stream().map(TreeNode::getId).collect(Collectors.toList())).stream()
				.collect(Collectors.groupingBy(m -> m.getString("bizcloud")));

		Set<String> extendedAppIds = getExtendedAppIds();

		for (TreeNode treeNode : cloudNodes) {
			treeNode.setData("cloud");
			// 遍历所有的产品系列节点，加载符合该产品系列的应用信息
			List<DynamicObject> appDynamicObjs = allAppMap.get(treeNode.getId());
			// Unlike getTree, a cloud with no apps stays in the tree with no children.
			if (appDynamicObjs == null) {
				continue;
			}

			// 增量生成树形结构
			List<TreeNode> appNodes = new ArrayList<>(appDynamicObjs.size());
			for (DynamicObject appDynamicObj : appDynamicObjs) {
				// Only records whose type is "0" become app nodes.
				if (!"0".equals(appDynamicObj.getString("type"))) {
					// 只获取正式应用
					continue;
				}
				TreeNode node = new TreeNode();
				String nodeId = appDynamicObj.getString("id");
				String name = getName(extendedAppIds, appDynamicObj);
				node.setId(nodeId);
				node.setText(name);
				node.setParentid(treeNode.getId());
				appNodes.add(node);
			}

			// 将应用信息加到当前节点下面
			addChildNode(treeNode, appNodes);
			// 记录应用节点，用于后续查询出所有业务对象
			appIdList.addAll(
					appNodes.stream().map(TreeNode::getId).filter(StringUtils::isNotBlank).collect(Collectors.toList()));
			// Collectors.toMap throws IllegalStateException if two app nodes share an id.
			appMap.putAll(appNodes.stream().collect(Collectors.toMap(TreeNode::getId, Function.identity())));
		}

		// 构建业务对象树形
		buildPrintEntityNodes(appIdList, appMap);

		// 将产品系列结构加载到根结构下
		root.addChildren(cloudNodes);
		return root;
	}

	/**
	 * Returns the record's own name unless the app id is the master of some extension. In that
	 * case it returns the cached app info name, but only when that app is a real runtime app. Any
	 * exception is logged and the record's name is used.
	 */
	private static String getName(Set<String> extendedAppIds, DynamicObject appDynamicObj) {
		String name = appDynamicObj.getString("name");
		String appNum = appDynamicObj.getString("number");
		String nodeId = appDynamicObj.getString("id");
	
		try {
			 if (!extendedAppIds.contains(nodeId)) {
				return name;
			}

			AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNum);
			if (!appInfo.isRealRuntime()) {
				// 展示原型
				return name;
			}

			return String.valueOf(appInfo.getName());

		} catch (Exception e) {
			log.error(e);
		}
		return name;
	}

	/**
	 * Collects the masterid of every app record whose masterid is neither null nor a single space.
	 * In other words, it collects the ids of apps that other apps extend.
	 */
	private static Set<String> getExtendedAppIds() {
		Set<String> extendedAppIds = new HashSet<>();
		QFilter mstNotNUll = new QFilter("masterid", "is not null", Boolean.TRUE);
		QFilter mstEmpty = new QFilter("masterid", "!=", " ");
		QFilter[] mstfilters = new QFilter[] { mstNotNUll, mstEmpty };
		Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
				"masterid,visible", mstfilters);
		if (!CollectionUtils.isEmpty(appExtends)) {
			for (DynamicObject obj : appExtends.values()) {
				String masterStr = obj.getString("masterid");
				extendedAppIds.add(masterStr);
			}
		}
		return extendedAppIds;
	}

	/**
	 * 获取产品系列节点
	 * 
	 * @return 各个产品系列节点
	 */
	private static List<TreeNode> getAllCloudNodes() {
		List<TreeNode> cloudNode = new ArrayList<>();
		DynamicObjectCollection dynamicObjects = BizCloudServiceHelp.getAllBizClouds();
		for (DynamicObject dynamicObject : dynamicObjects) {
			TreeNode node = new TreeNode();
			node.setId(dynamicObject.getString("id"));
			node.setText(dynamicObject.getString("name"));
			node.setParentid(ROOT_NODE);
			cloudNode.add(node);
		}
		return cloudNode;
	}

	/**
	 * 将树节点及子树节点关联到树形结构中
	 * 
	 * @param pnode      父节点
	 * @param childNodes 子节点
	 * @return 父节点关联子节点之后的树形结构
	 */
	private static TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes) {
		// Marks every node in the list as "app". It recursively attaches each node whose parent id
		// equals pnode's id, after first giving that node its own children from the same list.
		for (int i = 0; i < childNodes.size(); i++) {
			TreeNode cnode = childNodes.get(i);
			cnode.setData("app");
			String parentId = cnode.getParentid();
			if (pnode.getId().equals(parentId)) {
				pnode.addChild(addChildNode(cnode, childNodes));
			}
		}
		return pnode;
	}

	/**
	 * 构建业务对象信息到树形结构中
	 * 
	 * @param appIds 业务对象所归属的应用
	 * @param appMap 应用树形结构
	 */
	private static void buildPrintEntityNodes(List<String> appIds, Map<String, TreeNode> appMap) {
		// Extension apps whose parent is one of the given apps are found first. Their ids are
		// appended to the caller's list so their forms are queried too, and ext2Src remembers each
		// extension's parent.
		SqlBuilder extAppSql = new SqlBuilder();
		extAppSql.append("SELECT FID,FPARENTID FROM T_META_BIZAPP WHERE ");
		extAppSql.appendIn(" FPARENTID ", new ArrayList<>(appIds));

		Map<String, String> ext2Src = new HashMap<>(16);
		appIds.addAll(DB.query(DBRoute.meta, extAppSql, resultSet -> {
			List<String> extAppIds = new ArrayList<>(16);
			while (resultSet.next()) {
				String extId = resultSet.getString("FID");
				String srcId = resultSet.getString("FPARENTID");
				extAppIds.add(extId);
				ext2Src.put(extId, srcId);
			}
			return extAppIds;
		}));

		// 查询归属于应用内部的单据列表数据信息
		SqlBuilder sql = new SqlBuilder();
		sql.append(" SELECT A.FID,A.FNUMBER,A.FBIZAPPID,B.FNAME  FROM "
				+ "T_META_ENTITYDESIGN A  left join T_META_ENTITYDESIGN_L B ON A.FID = B.FID ");
		sql.append("  WHERE ");
		// The locale condition on B drops forms that have no name row in the current language.
		sql.append(" B.FLOCALEID= ?", RequestContext.get().getLang().getLocale().toString());
		sql.append(" and ");
		sql.appendIn("FBIZAPPID ", new ArrayList<>(appIds));
		sql.append(" ORDER BY A.FCREATEDATE ASC ");
		DataSet srcDataSet = DB.queryDataSet(CloudAppMenuDao.class.getName(), DBRoute.meta, sql);

		// 过滤出支持模板设置的单据列表
		sql = new SqlBuilder();
		sql.append("select FBILLFORMID from t_bas_printtplinfo ");
		DataSet tplSrcDataSet = DB.queryDataSet(CloudAppMenuDao.class.getName(), DBRoute.basedata, sql);
		// Duplicate template form ids are removed first, so the join yields each form at most
		// once.
		DataSet tplDataSet = tplSrcDataSet.distinct();
		// The inner join keeps only forms whose number appears in the print template table, each once.
		DataSet dataSet = srcDataSet.join(tplDataSet, JoinType.INNER).on("FNUMBER", "FBILLFORMID")
				.select(new String[] { "FID", "FNUMBER", "FBIZAPPID", "FNAME" }).finish();

		// All four data sets are closed on both exit paths.
		if (dataSet == null || dataSet.isEmpty()) {
			closeDataSets(dataSet, tplDataSet, tplSrcDataSet, srcDataSet);
			return;
		}

		// 构建业务对象数据
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			String id = row.getString("FID");
			String appId = row.getString("FBIZAPPID");
			String formId = row.getString("FNUMBER");
			String number = row.getString("FNUMBER");
			String name = row.getString("FNAME");

			// 应用节点（可能为一级应用，也可能为二级扩展应用）
			TreeNode appNode;
			// A form that belongs to an extension app goes under its parent app. For example, a
			// form in extension E, whose FPARENTID is A, is attached to A's node.
			if ((appNode = appMap.get(appId)) == null) {
				// 如果通过单据关联找不到一级应用，继续通过扩展应用找他的父应用
				appNode = appMap.get(ext2Src.get(appId));
			}

			if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(number)
					&& formId.equals(number) && appNode != null) {
				TreeNode menuNode = new TreeNode(appNode.getId(), id, "");
				menuNode.setData("menu");
				menuNode.setText(name);
				// App nodes from getTreeIncludeAll may have no children list yet, so one is
				// created on first use.
				if (appNode.getChildren() == null) {
					appNode.setChildren(new ArrayList<>(16));
				}
				appNode.getChildren().add(menuNode);
			}
		}
		closeDataSets(dataSet, tplDataSet, tplSrcDataSet, srcDataSet);
	}

	private static void closeDataSets(DataSet... dataSets) {
		for (DataSet ds : dataSets) {
			if (ds != null) {
				ds.close();
			}
		}
	}

	public static List<String> getBlackListByAppId(String appId) {
		// Returns the shared immutable empty list for any appId.
		return Collections.EMPTY_LIST;
	}

	/**
	 * 获得当前应用下需要隐藏的菜单ID列表
	 * 
	 * @param appId 应用ID
	 * @return 当前应用下需要隐藏的菜单ID列表
	 */
	public static List<String> getHiddenMenusByAppId(String appId) {
		// Combines the portal hide list, the product black list for the app and the current user's
		// no-permission menus. Duplicates are kept.
		List<String> hiddenMenus = new ArrayList<>();
		List<String> hideMenus = getHideMenus();
		if (!CollectionUtils.isEmpty(hideMenus)) {
			hiddenMenus.addAll(hideMenus);
		}
		ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
		List<String> blackMenus = service.getAppMenuBlackList(appId);
		if (!CollectionUtils.isEmpty(blackMenus)) {
			hiddenMenus.addAll(blackMenus);
		}
		List<String> noPermMenuIds = new ArrayList<String>();
		noPermMenuIds.addAll(PermissionServiceHelper.getAllNoPermMenuIdsByAppId(
				Long.valueOf(Long.parseLong(RequestContext.get().getUserId())), appId));
		if (!CollectionUtils.isEmpty(noPermMenuIds)) {
			hiddenMenus.addAll(noPermMenuIds);
		}
		return hiddenMenus;
	}

	private static List<String> getHideMenus() {
		String className = "kd.bos.portal.pluginnew.CardUtils";
		try {
			// The portal class is loaded by name and instantiated through its no-argument
			// constructor. Any failure is logged and gives an empty list.
			Class<?> cardUtilsClass = TypesContainer.getOrRegister(className);
			return (List<String>) MethodUtils.invokeMethod(cardUtilsClass.newInstance(), "getHideMenus", null);
		} catch (Exception e) {
			log.error("反射调用门户getHideMenus方法出现异常", e);
			return Collections.emptyList();
		}
	}

	private static List<String> buildCloudAppNode(TreeNode cloud, JSONArray temp, String lang,
			Map<String, TreeNode> appMap) {
		List<String> appIds = new ArrayList<>(10);
		for (int i = 0; i < temp.size(); i++) {
			JSONObject obj = temp.getJSONObject(i);
			// Any entry with an iscloud key is treated as the cloud entry and skipped here,
			// whatever its value.
			if (obj == null || obj.isEmpty() || obj.containsKey("iscloud")) {
				continue;
			}
			String id = obj.getString("id");
			String parentId = obj.getString("cloudid");
			obj.getString("number");
			JSONObject name = obj.getJSONObject("name");
			String text = "";
			// The display text is the name in the request language, or "" when that language is
			// missing.
			if (name != null && name.containsKey(lang)) {
				text = name.getString(lang);
			}
			appIds.add(id);
			TreeNode app = new TreeNode(parentId, id, text);
			app.setData("app");
			// Each app gets an empty child list and is registered in appMap, so
			// buildPrintEntityNodes can attach forms to it.
			app.setChildren(new ArrayList<>());
			appMap.put(id, app);
			cloud.getChildren().add(app);
		}
		return appIds;
	}

	/**
	 * 获取云节点
	 */
	private static TreeNode getCloudNode(JSONArray temp, String rootTreeId, String lang) {
		// Returns the first entry whose iscloud is true as a node under the root, or null when no
		// entry has it.
		TreeNode cloud = null;
		for (int j = 0; j < temp.size(); j++) {
			JSONObject obj = temp.getJSONObject(j);
			if (obj == null || obj.isEmpty()) {
				continue;
			}
			Boolean isCloud = obj.getBoolean("iscloud");
			if (isCloud != null && isCloud != false) {
				String cloudId = obj.getString("id");
				JSONObject name = obj.getJSONObject("name");
				String text = "";
				if (name != null && name.containsKey(lang)) {
					text = name.getString(lang);
				}
				cloud = new TreeNode(rootTreeId, cloudId, text);
				cloud.setData("cloud");
				cloud.setChildren(new ArrayList<>(10));
				break;
			}
		}
		return cloud;
	}
}
