/*
 * List plugin for the library of print templates, shown as a group tree beside a bill list.
 * Clicking a non-root tree node stores its id in the page cache, and the toolbar's new, import and
 * export items all require that cached group before acting. New and import open modal forms whose
 * close callbacks refresh the list. A hyperlink click on a row in status "A" opens that template
 * in the print designer instead of the default bill form.
 */
package kd.bos.print.business.designer.plugin.library;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;

/**
 * 打印模版库<br>
 * 
 */
public class PrintTplLibraryListPlugin extends AbstractListPlugin implements TreeNodeClickListener, UploadListener {

	/**
	 * Toolbar item key that starts creation of a new template.
	 */
	private static final String TPL_NEW = "tblnew";

	/**
	 * Page-cache key for the selected group id; only treeNodeClick sets or removes it.
	 */
	private static final String CACHE_GROUP_ID = "cacheGroupId";

	private static final String KEY_TREE_VIEW = "treeview";

	private static final Log log = LogFactory.getLog(PrintTplLibraryListPlugin.class);

	private static final String PROJECT_NAME = "bos-print-business";

	private LibraryTplImpExp tplImpExp = new LibraryTplImpExp();

	/**
	 * Key of the bill list control; doExport looks up the same control by its literal value.
	 */
	public static final String BILLLISTAP = "billlistap";

	@Override
	public void registerListener(EventObject e) {
		Toolbar toolbar = getView().getControl("toolbarap");
		// Routes toolbar clicks to itemClick.
		toolbar.addItemClickListener(this);
		TreeView tree = getView().getControl(KEY_TREE_VIEW);
		tree.addTreeNodeClickListener(this);
	}

	/**
	 * Double clicks on tree nodes have no effect.
	 */
	public void treeNodeDoubleClick(TreeNodeEvent evt) {

	}

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		BillList billList = getControl(BILLLISTAP);
		// The focused row's primary key is taken as the template id and must be a String.
		String tplId = (String) billList.getFocusRowPkId();
        ListSelectedRow row = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
        String billStatus = row.getBillStatus();
        // Rows in status "A" cancel the default link handling and open in the designer in a new
        // window; any other status falls back to the base behaviour.
        if ("A".equals(billStatus)) {
        	args.setCancel(true);
            String formId = "ide_printdesigner";
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.setCustomParam("id", tplId);
            parameter.setCustomParam("tplType", TplType.LibraryTpl.toString());
            parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            getView().showForm(parameter);
        } else {
            super.billListHyperLinkClick(args);
        }
	}

	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if (StringUtils.equals(itemKey, TPL_NEW)) {
			// A blank value means no group node is selected, so nothing is opened.
			String tplGroupId = getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				getView().showTipNotification(ResManager.loadKDString("请选择模板分类", "PrintTplLibraryListPlugin_0", PROJECT_NAME));
				return;
			}

			FormShowParameter parameter = new FormShowParameter();
			parameter.setCustomParam("tplGroupId", tplGroupId);
			parameter.setFormId("bos_new_printtpl_lbr");
			// This action id is what closedCallBack matches to refresh after creation.
			CloseCallBack closeCallBack = new CloseCallBack(this, "newPrinttplLbr");
			parameter.setCloseCallBack(closeCallBack);
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(parameter);
		} else if ("tblimport".equals(itemKey)) {
			String tplGroupId = getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				getView().showTipNotification(ResManager.loadKDString("请选择模板分类", "PrintTplLibraryListPlugin_0", PROJECT_NAME));
				return;
			}
			doImport(tplGroupId);
		} else if ("tblexport".equals(itemKey)) {
			String tplGroupId = getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				getView().showTipNotification(ResManager.loadKDString("请选择模板分类", "PrintTplLibraryListPlugin_0", PROJECT_NAME));
				return;
			}
			// The group check gates export, but doExport works only from the selected rows and
			// ignores the group.
			doExport();
		}
	}

	@Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Import always refreshes the list on close; a new template refreshes only when the dialog
        // returned data, which it does only after a successful save.
        if ("doImport".equals(actionId)) {
            BillList list = getControl(BILLLISTAP);
            list.refresh();
        } else if ("newPrinttplLbr".equals(actionId) && e.getReturnData() != null) {
        	this.getView().invokeOperation("refresh");
        }
	}

	/**
	 * 导出
	 */
	private void doExport() {
		BillList billList = (BillList) getView().getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// An empty selection shows a tip and exports nothing.
		if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择需要导出的模板。", "PrintTplLibraryListPlugin_1", PROJECT_NAME));
			return;
		}
		// 模板主键ID集合（当前版本 ）
		Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
		List<String> pkIds = new ArrayList<>(10);
		// Each primary key is cast to String, so every selected row must have a string key.
		for (Object pkId : primaryKeyValues) {
			pkIds.add((String) pkId);
		}
		try {
			// 默认有效期5秒钟
			String url = tplImpExp.doExport(pkIds, 5000);
			// The export URL is opened right away.
			getView().openUrl(url);
		} catch (Exception e) {
			// Any exception is logged, and the user sees only a generic failure message.
			log.error(e);
            getView().showErrorNotification(ResManager.loadKDString("模板导出失败", "PrintTplLibraryListPlugin_2", PROJECT_NAME));
		}
    }

    private void doImport(String tplGroupId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_import_printtpl");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The import form receives the enum itself under capitalized keys, unlike the designer,
        // which gets tplType as a string.
        parameter.setCustomParam("TplType", TplType.LibraryTpl);
        parameter.setCustomParam("TplGroupId", tplGroupId);
        CloseCallBack callBack = new CloseCallBack(this, "doImport");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

	public void treeNodeClick(TreeNodeEvent evt) {
		String nodeId;
		// Only nodes with a parent count as groups; clicking the root clears the cached id, which
		// blocks new, import and export until a group is picked.
		if (StringUtils.isNotBlank(evt.getParentNodeId())) {
			nodeId = (String) evt.getNodeId();
			getPageCache().put(CACHE_GROUP_ID, nodeId);
		} else {
			getPageCache().remove(CACHE_GROUP_ID);
		}
	}
}
