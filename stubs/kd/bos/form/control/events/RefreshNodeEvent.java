// Stand-in for the platform's tree refresh event: the plug-in names the node and its children.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Object nodeId;
	private List<TreeNode> childNodes;

	public RefreshNodeEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public void setNodeId(Object nodeId) {
		this.nodeId = nodeId;
	}

	public List<TreeNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<TreeNode> childNodes) {
		this.childNodes = childNodes;
	}
}
