/* Stand-in for the platform's tree model of a tree list page, held in memory. */
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ITreeModel;

public class TreeListModel implements ITreeModel {
    private TreeNode root;
    private Object currentNodeId;

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }
}
