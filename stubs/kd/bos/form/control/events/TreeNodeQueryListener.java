// Stand-in for the platform's tree node expand listener.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {

	void queryTreeNodeChildren(TreeNodeEvent evt);
}
