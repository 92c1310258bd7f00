// Stand-in for the platform's tree-list model: the tree's root and current node.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {

	private TreeNode root;
	private Object currentNodeId;

	public void setRoot(TreeNode root) {
		this.root = root;
	}

	public void setCurrentNodeId(Object currentNodeId) {
		this.currentNodeId = currentNodeId;
	}
}
