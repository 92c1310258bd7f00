// Stand-in for the platform's tree control: its nodes, focus and checked nodes, and its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {

	private final List<TreeNode> roots = new ArrayList<>();
	private final TreeState treeState = new TreeState();
	private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
	private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();

	public static class TreeState {

		private final List<String> checkedNodeIds = new ArrayList<>();
		private Map<String, Object> focusNode;

		public List<String> getCheckedNodeIds() {
			return checkedNodeIds;
		}

		public Map<String, Object> getFocusNode() {
			return focusNode;
		}

		public String getFocusNodeId() {
			return focusNode == null ? null : (String) focusNode.get("id");
		}
	}

	public TreeState getTreeState() {
		return treeState;
	}

	public List<TreeNode> getRoots() {
		return roots;
	}

	public TreeNode getNode(String nodeId) {
		for (TreeNode root : roots) {
			TreeNode node = root.getTreeNode(nodeId);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/** Adds the node under its parent when the tree holds the parent, else as a root; a child of the same id is replaced. */
	public void addNode(TreeNode node) {
		TreeNode parent = node.getParentid() == null ? null : getNode(node.getParentid());
		List<TreeNode> siblings = parent == null ? roots : parent.getChildren();
		if (parent != null && siblings == null) {
			parent.addChild(node);
			return;
		}
		siblings.removeIf(sibling -> sibling.getId().equals(node.getId()));
		siblings.add(node);
	}

	public void addNodes(List<TreeNode> nodes) {
		for (TreeNode node : nodes) {
			addNode(node);
		}
	}

	public void deleteAllNodes() {
		roots.clear();
	}

	public void focusNode(TreeNode node) {
		Map<String, Object> focusNode = new HashMap<>();
		focusNode.put("id", node.getId());
		focusNode.put("parentid", node.getParentid());
		focusNode.put("text", node.getText());
		treeState.focusNode = focusNode;
	}

	public void checkNodes(List<TreeNode> nodes) {
		for (TreeNode node : nodes) {
			treeState.checkedNodeIds.add(node.getId());
		}
	}

	public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
		queryListeners.add(listener);
	}

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		clickListeners.add(listener);
	}

	/** Tells the click listeners that the node was clicked. */
	public void treeNodeClick(String parentId, String nodeId) {
		for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
			listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
		}
	}

	/** The host's part: the user expands a node. */
	public void expandNode(String nodeId) {
		TreeNode node = getNode(nodeId);
		for (TreeNodeQueryListener listener : queryListeners) {
			listener.queryTreeNodeChildren(new TreeNodeEvent(this, node == null ? null : node.getParentid(), nodeId));
		}
	}

	/** The host's part: the user clicks a node, which takes the focus. */
	public void clickNode(String nodeId) {
		TreeNode node = getNode(nodeId);
		focusNode(node);
		treeNodeClick(node.getParentid(), nodeId);
	}
}
