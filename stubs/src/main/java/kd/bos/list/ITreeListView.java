/* Stand-in for the platform's tree list view: a list with a tree of groups beside it. */
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeView getTreeView();

    ITreeModel getTreeModel();
}
