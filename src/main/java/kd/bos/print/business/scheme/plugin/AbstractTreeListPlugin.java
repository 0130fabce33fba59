/*
 * Builds the menu tree for a print scheme page and turns clicks on business-object nodes into
 * page-cache entries for subclasses to read. initializeTree loads the tree and prefixes the id of
 * each node whose data is "menu". It also re-links each child to its parent's new id, then focuses
 * the root. treeNodeClick strips the prefix to recover the form id, caches it with the form
 * number, and then hands every clicked node id to afterTreeNodeFocus.
 */
package kd.bos.print.business.scheme.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.print.business.scheme.dao.CloudAppMenuDao;
import kd.bos.print.business.scheme.util.PageCacheUtils;

/**
 * 左树右表的打印方案界面：树为“全部 - 产品系列 - 应用 - 业务对象”，业务对象节点的id为 "menu_" 加表单id。
 * Focusing a node caches the form id and number of a business-object node ("form_id",
 * "form_number") and then calls afterTreeNodeFocus, where the subclass loads the right-hand side.
 */
public abstract class AbstractTreeListPlugin extends StandardTreeListPlugin {

    protected static final String MENU_PREFIX = "menu_";

    @Override
    public void initializeTree(EventObject e) {
        TreeNode root = CloudAppMenuDao.getTreeIncludeAll();
        // Must run before setRoot so the model holds the prefixed ids that treeNodeClick relies on
        // to spot business-object nodes.
        markMenuNodes(root);
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        super.treeNodeClick(e);
        String nodeId = e.getNodeId().toString();
        if (nodeId.startsWith(MENU_PREFIX)) {
            // For example, node "menu_abc" gives form id "abc".
            String formId = nodeId.substring(MENU_PREFIX.length());
            PageCacheUtils.cacheValueToPageCache(getPageCache(), "form_id", formId);
            PageCacheUtils.cacheValueToPageCache(getPageCache(), "form_number", MetadataDao.getNumberById(formId));
        }
        // Called for every node, not only business-object nodes; for other nodes the page cache
        // keeps whatever form id was cached before.
        afterTreeNodeFocus(nodeId);
    }

    /**
     * 树节点获得焦点后
     */
    public abstract void afterTreeNodeFocus(String nodeId);

    private static void markMenuNodes(TreeNode node) {
        if ("menu".equals(node.getData())) {
            node.setId(MENU_PREFIX + node.getId());
        }
        List<TreeNode> children = node.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                // The parent's id may have just been prefixed, so each child is re-pointed at it
                // before recursing; otherwise the child would still refer to the old id.
                child.setParentid(node.getId());
                markMenuNodes(child);
            }
        }
    }
}
