// Stand-in for the platform's tree-list plug-in base: after a node click the list is refreshed with
// the plug-in's nodeClickFilter(), then setFilter.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import stubhost.PageView;

public class AbstractTreeListPlugin extends AbstractListPlugin {

	private final TreeListModel treeModel = new TreeListModel();

	public TreeListModel getTreeModel() {
		return treeModel;
	}

	public void initializeTree(EventObject e) {
	}

	@Override
	public void registerListener(EventObject e) {
		TreeView treeView = getControl("treeview");
		if (this instanceof TreeNodeClickListener) {
			treeView.addTreeNodeClickListener((TreeNodeClickListener) this);
		}
		treeView.addTreeNodeClickListener(evt -> refreshList());
		Search search = getControl("searchap");
		if (search != null && this instanceof SearchEnterListener) {
			search.addEnterListener((SearchEnterListener) this);
		}
	}

	public void treeNodeClick(TreeNodeEvent evt) {
	}

	public void search(SearchEnterEvent evt) {
	}

	public void refreshNode(RefreshNodeEvent e) {
	}

	protected QFilter nodeClickFilter() {
		return null;
	}

	/** Refreshes the list: the node's filter first, then the plug-in's setFilter; the view records the result. */
	public void refreshList() {
		SetFilterEvent e = new SetFilterEvent(((PageView) getView()).getListSortOrder());
		QFilter filter = nodeClickFilter();
		if (filter != null) {
			e.getQFilters().add(filter);
		}
		setFilter(e);
		((PageView) getView()).setListFilter(e.getQFilters(), e.getOrderBy());
	}
}
