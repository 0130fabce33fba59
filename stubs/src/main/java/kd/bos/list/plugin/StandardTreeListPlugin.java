/* Stand-in for the platform's kd.bos.list.plugin.StandardTreeListPlugin: base of tree list plug-ins; a node click
   focuses the node and filters the list by it. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;

public abstract class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private final ITreeModel treeModel = new TreeListModel();

    /** The page's tree (control "treeview") and the tree's model. */
    public ITreeListView getTreeListView() {
        return new ITreeListView() {
            @Override
            public TreeView getTreeView() {
                return getView().getControl("treeview");
            }

            @Override
            public ITreeModel getTreeModel() {
                return treeModel;
            }
        };
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if (getTreeListView().getTreeView() != null) {
            getTreeListView().getTreeView().addTreeNodeClickListener(this);
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        getTreeModel().setCurrentNodeId(e.getNodeId());
        BuildTreeListFilterEvent filterEvent = new BuildTreeListFilterEvent(this, e.getNodeId());
        buildTreeListFilter(filterEvent);
        if (getView() instanceof ListView) {
            ((ListView) getView()).setTreeFilters(filterEvent.getFilters());
        }
    }

    /** Expands a node: its children are asked for and hung under it. */
    public void expandNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
        refreshNode(e);
        TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId, Integer.MAX_VALUE);
        if (node != null && e.getChildNodes() != null) {
            node.setChildren(e.getChildNodes());
        }
    }
}
