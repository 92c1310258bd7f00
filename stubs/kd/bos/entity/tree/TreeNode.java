// Stand-in for the platform's tree node.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

	private String parentid;
	private String id;
	private String text;
	private boolean isOpened;
	private boolean checkable;
	private List<TreeNode> children;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	/** A parent node gets an empty child list, so the tree shows it as expandable. */
	public TreeNode(String parentid, String id, String text, boolean isParent) {
		this(parentid, id, text);
		if (isParent) {
			children = new ArrayList<>();
		}
	}

	public String getParentid() {
		return parentid;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	/** Finds this node or one of its descendants by id, or null. */
	public TreeNode getTreeNode(String nodeId) {
		if (nodeId.equals(id)) {
			return this;
		}
		if (children != null) {
			for (TreeNode child : children) {
				TreeNode found = child.getTreeNode(nodeId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
