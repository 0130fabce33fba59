/*
 * Drives the printing-scheme list and its navigation tree, which runs root, then clouds, then
 * apps, then forms. Cloud and app node ids get the prefixes "cloud_" and "app_" so they are kept
 * apart from form ids. Form nodes under an app are loaded only when the app node is expanded or
 * selected. A tree click stores the node id in the page cache. The list filter and the new-button
 * check both read the node id and decide by its prefix whether to filter by a cloud, an app or a
 * single form. Toolbar items check function permissions first. Deletion asks for confirmation, and
 * setting a preferred scheme updates rows directly in one transaction.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <p>
 * 打印方案设置列表界面
 * </p>
 */
public class PrintingSchemeListEdit extends StandardTreeListPlugin implements RowClickEventListener,ItemClickListener {

	/**
	 * Prefix for app node ids; "app_" plus the app id is also the parentid given to that app's
	 * form nodes.
	 */
	private static final String PREFIX_APP = "app_";
	private static final String PREFIX_CLOUD = "cloud_";
	private static final String KEY_TBLNEW = "tblnew";
	private static final String KEY_BILLFORMID = "billformid";
	private static final String BTN_NEW = "btnnew";
	private static final String BTN_EDIT = "btnedit";
	private static final String BTN_DELETE = "btndel";
	/**
	 * Clears the preference flag on every other scheme of the same form; it is paired with
	 * UPDATE_SQL in updateInfo.
	 */
	private static final String UPDATEOTHER_SQL = "update %s set  fispreference = ? where fbillformid = ? and fid <> ?";
	private static final String UPDATE_SQL = "update %s set  fispreference = ? where fid = ?";
	private static final String TABLENAME = "t_bas_printingscheme";
	/**
	 * Permission item ids passed to checkPagePermission for add, edit and delete.
	 */
	public static final String ADDNEW_PERMID = "47156aff000000ac";
	public static final String EDIT_PERMID = "4715a0df000000ac";
	public static final String DELETE_PERMID = "4715e1f1000000ac";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	
	@Override
	public void initialize() {
		super.initialize();
		// The standard new, edit and delete buttons are hidden at start; the tblnew, tbldel and
		// tblsetdefault items are handled in itemClick.
		this.getView().setVisible(false, new String[]{BTN_NEW, BTN_EDIT, BTN_DELETE});
	}
	
	public void initializeTree(EventObject e) {
		initTree();
	}
	
	/**
	 * 构建树根节点和顶层子节点。
	 */
	private void initTree() {
		// 构建根节点，作为所有顶层节点的父节点
		TreeNode root = new TreeNode();
		// The root id "root" is compared as a literal in buildTreeListFilter and beforeItemClick.
		root.setText(ResManager.loadKDString("全部", "TreeListModel_0", "bos-noteprint", new Object[0]));
		root.setParentid("");
		root.setId("root");
		root.setIsOpened(true);
		// 构建顶层节点
		List<TreeNode> cloudNodes = getCloudNodes();
		root.setChildren(cloudNodes);
		getTreeModel().setRoot(root);
		// Making the root current means the first list load gets no form filter.
		getTreeModel().setCurrentNodeId(root.getId());
		// 禁用新增、编辑和删除按钮
		setBarItemEnable(false, true);
	}

	/**
	 * Takes the runtime cloud/app tree and renames its ids: cloud X becomes "cloud_X", and app Y
	 * under it becomes "app_Y" with parentid "cloud_X". Clouds with a null child list are removed.
	 * Each app's children are set to an empty list, which getChildNodes treats as "not loaded
	 * yet".
	 */
	private List<TreeNode> getCloudNodes() {
		// 运行时的云和应用树
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		List<TreeNode> clouds = null;
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds == null) {
			return new ArrayList<TreeNode>(0);
		}
		// 将云节点的id变更为不会与业务模型id相冲突，并将子节点转变为空集合
		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while (cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			String cloudNodeId = PREFIX_CLOUD + cloud.getId();
			cloud.setId(cloudNodeId);
			cloud.setData("cloud");
			List<TreeNode> apps = cloud.getChildren();
			if (apps == null) {
				// Removal goes through the iterator so that the loop can continue over the same
				// list.
				cloudIterator.remove();
				continue;
			}
			Iterator<TreeNode> appIterator = apps.iterator();
			while (appIterator.hasNext()) {
				TreeNode app = appIterator.next();
				String appNodeId = PREFIX_APP + app.getId();
				app.setId(appNodeId);
				app.setParentid(cloudNodeId);
				app.setData("app");
				// 应用子节点为空集合，表示子节点待加载。
				app.setChildren(new ArrayList<TreeNode>(0));
			}
		}
		return clouds;
	}
	
	/**
	 * 获取指定节点的子节点集合，应用节点的单据子节点按需加载
	 */
	private List<TreeNode> getChildNodes(String parentId) {
		TreeNode root = (TreeNode) getTreeModel().getRoot();
		TreeNode parent = root.getTreeNode(parentId, 20);
		if (parent == null) {
			return new ArrayList<>();
		}
		// Root, cloud and form nodes already hold their final children.
		if (!parentId.startsWith(PREFIX_APP)) {
			return parent.getChildren();
		}
		// Only an app with an empty child list triggers a metadata load; a null list is returned
		// as is. The loaded nodes are not attached to the parent, so this load happens again on
		// every expand.
		if (parent.getChildren() != null && parent.getChildren().isEmpty()) {
			List<TreeNode> billNodes = buildBillNodesInApp(parentId.substring(PREFIX_APP.length()));
			// No forms yields null, not an empty list.
			if (billNodes == null || billNodes.isEmpty())
				return null;
			return billNodes;
		}
		return parent.getChildren();
	}
	
	/**
	 * 构建应用节点下的业务模型节点。
	 * 
	 * @param appId 应用标识
	 * @return 在指定应用下的业务模型节点集合
	 */
	private List<TreeNode> buildBillNodesInApp(String appId) {
		if (StringUtils.isBlank(appId)) {
			return new ArrayList<TreeNode>(0);
		}
		// Only non-template forms whose model type is BaseFormModel or BillFormModel appear in the
		// tree.
		QFilter modelTypeFilter = new QFilter("modeltype", "in", Arrays.asList(new String[]{"BaseFormModel", "BillFormModel"}));
		QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
		QFilter propertyFilter = isTemplateFilter.and(modelTypeFilter);
		List<TreeNode> billNodes = EntityObjectReader.buildBillNodesInApp(appId, new QFilter[]{propertyFilter});
		if(billNodes == null || billNodes.isEmpty()) return billNodes;
		Iterator<TreeNode> billIterator = billNodes.iterator();
		while (billIterator.hasNext()) {
			TreeNode bill = billIterator.next();
			// Each form node is re-parented to its app's prefixed id so that it attaches under
			// that app node.
			String parentId = PREFIX_APP + appId;
			bill.setParentid(parentId);
		}
		return billNodes;
	}
	
	/**
	 * 设置按钮是否可用
	 */
	private void setBarItemEnable(boolean enable, boolean isSetAll) {
		// With isSetAll false, new takes the opposite state of edit and delete; for example,
		// enable=true turns new on and edit/delete off.
		if (isSetAll) {
			// 设置所有按钮
			this.getView().setEnable(enable, new String[]{BTN_NEW, BTN_EDIT, BTN_DELETE});
		} else {
			// 新增按钮与编辑、删除按钮的状态相反
			this.getView().setEnable(enable, new String[]{BTN_NEW});
			this.getView().setEnable(!enable, new String[]{BTN_EDIT, BTN_DELETE});
		}
		
	}
	
	/**
	 * Called when a node is expanded; it supplies the lazily built form nodes for app nodes.
	 */
	public void refreshNode(RefreshNodeEvent e){
		// 获取展开的节点
		String nodeId = e.getNodeId().toString();
		// 获取异步加载的节点
		List<TreeNode> childNodes = getChildNodes(nodeId);
		// 设置到树中
		e.setChildNodes(childNodes);
	}
	
	@Override
	public void treeNodeClick(TreeNodeEvent treenodeevent) {
		String nodeId = treenodeevent.getNodeId().toString();
		// Cached before the default handling so that beforeItemClick can see which node is
		// selected.
		this.getPageCache().put("nodeId", nodeId);
		super.treeNodeClick(treenodeevent);
	}
	
	/**
	 * Maps the clicked node to a billformid filter. Root adds no filter. The cloud and app ids are
	 * the text after the first "_", so "cloud_X" gives X. Any other id is used as the form id
	 * itself. Selecting an app also adds its form nodes to the tree view.
	 */
	public void buildTreeListFilter(BuildTreeListFilterEvent e){
		// 节点过滤
		String nodeId = e.getNodeId().toString();
		QFilter filter = null;
		if ("root".equals(nodeId)) {
			return;
		} else if (nodeId.startsWith(PREFIX_CLOUD)) {
			String cloudId = StringUtils.substringAfter(nodeId, "_");
			// 过滤条件为云下的单据
			filter = new QFilter(KEY_BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInCloud(cloudId, new QFilter[0]));
		} else if (nodeId.startsWith(PREFIX_APP)) {
			String appId = StringUtils.substringAfter(nodeId, "_");
			// 过滤条件为应用下的单据
			filter = new QFilter(KEY_BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInApp(appId, new QFilter[0]));
			// 加载应用下的单据节点
			List<TreeNode> nodes = getChildNodes(nodeId);
			TreeView tView = this.getTreeListView().getTreeView();
			tView.addNodes(nodes);
		} else {
			// 过滤条件为指定单据
			filter = new QFilter(KEY_BILLFORMID, "=", nodeId);
		}
		e.addQFilter(filter);
		e.setCancel(true);
	}
	
	@Override
	public void beforeItemClick(BeforeItemClickEvent e) {
		String nodeId = (String) this.getPageCache().get("nodeId");
		// tblnew requires a form node. A blank id (no node clicked yet), the root, or any id
		// containing a cloud or app prefix cancels the click with a tip.
		if(e.getItemKey().equals(KEY_TBLNEW) && 
				(StringUtils.isBlank(nodeId) || "root".equals(nodeId) || nodeId.contains(PREFIX_CLOUD) || nodeId.contains(PREFIX_APP))){
			//请选择单据节点，弹框提示。
			this.getView().showTipNotification(ResManager.loadKDString("请选择单据节点。", "PrintingSchemeListEdit_3", "bos-noteprint", new Object[0]));
			e.setCancel(true);
		}
		super.beforeItemClick(e);
	}
	
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter param = e.getParameter();
		String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
		String rootId = this.getTreeModel().getRoot().getId();
		// For root, cloud or app nodes, the node id is passed on. For a form node, the new bill is
		// preset with that form id and tree_parent_id is cleared.
		if(currentNodeId.contains(PREFIX_CLOUD) || currentNodeId.contains(PREFIX_APP) || rootId.equals(currentNodeId)){
			// 设置当前的节点id
			param.setCustomParam("currentNodeId", currentNodeId);
		}else{
			param.setCustomParam("tree_parent_id", null);
			param.setCustomParam("billformid", currentNodeId);
		}
	}
	
	/**
	 * Each item first checks its permission and throws a KDBizException when it is missing, which
	 * stops any further handling.
	 */
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if(KEY_TBLNEW.equals(itemKey)){
			boolean isHasPermisson = checkPagePermission(ADDNEW_PERMID);
			if(!isHasPermisson){
				throw new KDBizException(
						ResManager.loadKDString("没有新建权限，请添加权限后再试！",
						"PrintingSchemeListEdit_4", "bos-noteprint", new Object[0]));
			}
		}else if("tbldel".equals(itemKey)){
			boolean isHasPermisson = checkPagePermission(DELETE_PERMID);
			if(!isHasPermisson){
				throw new KDBizException(
						ResManager.loadKDString("没有删除权限，请添加权限后再试！",
						"PrintingSchemeListEdit_5", "bos-noteprint", new Object[0]));
			}
			deleteScheme();
		}else if("tblsetdefault".equals(itemKey)){
			boolean isHasPermisson = checkPagePermission(EDIT_PERMID);
			if(!isHasPermisson){
				throw new KDBizException(
						ResManager.loadKDString("没有编辑权限，请添加权限后再试！",
						"PrintingSchemeListEdit_6", "bos-noteprint", new Object[0]));
			}
			BillList billList = (BillList) this.getView().getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			// Setting the preferred scheme needs exactly one selected row: none gives a tip, and
			// several give an error.
			if(selectedRows.isEmpty()){
				this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
						"AbstractListView_0", "bos-noteprint", new Object[0]));
				return;
			}
			if(selectedRows.size()> 1){
				this.getView().showErrorNotification(ResManager.loadKDString("请选中一行。",
						"ManagePrintInfoListEdit_15", "bos-noteprint", new Object[0]));
				return;
			}
			ListSelectedRow listSelectedRow = selectedRows.get(0);
			Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
			// The scheme is read from the cache by its Long key; if no object is found, the click
			// ends silently.
			Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[]{pkid}, "bos_printingscheme");
			DynamicObject infoObj = cacheObjs.get(pkid);
			if(infoObj == null){
				return;
			}
			String formId = infoObj.getString("billformId_id");
			boolean enable = infoObj.getBoolean("enable");
			// Only enabled schemes may become preferred; after the update the list is refreshed so
			// that the new flag shows.
			if(enable){
				updateInfo(pkid,formId);
				this.getView().updateView("billlistap");
				this.getView().showSuccessNotification(ResManager.loadKDString("设置首选方案成功。",
						"PrintingSchemeListEdit_0", "bos-noteprint", new Object[0]));
			}else{
				this.getView().showErrorNotification(ResManager.loadKDString("当前方案为禁用状态，无法设置为首选方案。",
						"PrintingSchemeListEdit_7", "bos-noteprint", new Object[0]));
			}
		}
	}

	@Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // The id must match the one registered in deleteScheme; only a Yes result runs the delete
        // operation.
        if (callBackId.equals("delete_comfirm")
                && event.getResult().equals(MessageBoxResult.Yes)) {
        	this.getView().invokeOperation("delete");
        }
    }

	public static boolean checkPagePermission(String permissionItemId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, "bos_printingscheme", permissionItemId);
		// Only a return flag of exactly 1 counts as permitted.
		boolean isHasPermission = flag == 1;
		return isHasPermission;
	}
	
	private void deleteScheme() {
		BillList billList = (BillList) this.getView().getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// With nothing selected, no confirmation is shown.
		if(selectedRows == null || selectedRows.isEmpty()) return;
		this.getView().showConfirm(
				ResManager.loadKDString("删除当前打印方案，将无法恢复，确认要删除当前打印方案吗？", "PrintingSchemeListEdit_8", "bos-noteprint", new Object[0]),
				MessageBoxOptions.OKCancel,
				new ConfirmCallBackListener("delete_comfirm", this));
	}
	
	/**
	 * Sets the chosen scheme's flag to "1", then sets "0" on every other scheme of the same form,
	 * so each form keeps one preferred scheme. For example, if form F has schemes 1, 2 and 3 and
	 * scheme 2 is chosen, 2 gets 1 while 1 and 3 get 0. Schemes of other forms are untouched.
	 */
	private void updateInfo(Object id,Object billFormId) {
		String sql = String.format(UPDATE_SQL, TABLENAME);
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter("fisdefault", 1, "1");
		params[1] = new SqlParameter("fid", -5, id);
		
		String updataOtherSql = String.format(UPDATEOTHER_SQL, TABLENAME);
		SqlParameter[] otherParams = new SqlParameter[3];
		otherParams[0] = new SqlParameter("fisdefault", 1, "0");
		otherParams[1] = new SqlParameter("fbillformid", 12, billFormId);
		otherParams[2] = new SqlParameter("fid", -5, id);
		
		try{
			TXHandle txHandle = TX.required();
	        Throwable primaryError = null;
	        // Both updates run under one transaction handle. The finally block closes the handle,
	        // and an error while closing is attached as suppressed to the original error.
	        try {
	          DB.execute(DBRoute.basedata, sql, params);
	          DB.execute(DBRoute.basedata, updataOtherSql, otherParams);
	        }catch(Throwable t){
	          primaryError = t;
	          throw t;
	        } finally {
	          if (txHandle != null) if (primaryError != null) try { txHandle.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); } else txHandle.close(); 
	        } 
		}catch (KDException e) {
			throw e;
		}catch (OrmException e) {
			throw e;
		}catch (Exception e) {
			throw new KDException(e,BosErrorCode.sQL,String.format("Error:%s.", e.getMessage()));
		}
		
	}
	
}
