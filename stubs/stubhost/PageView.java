// Host part of the stand-in: a page's view. It records what the plug-in asks it to show, so that a run or a test
// can read it back, and offers the user's actions, each firing the plug-in's events as the host would.
package stubhost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class PageView implements IFormView {

	private final FormShowParameter formShowParameter;
	private final IDataModel model;
	private final Map<String, Control> controls;
	private final IPageCache pageCache = new PageCache();
	private final IFormView parentView;
	AbstractFormPlugin plugin;

	private final Map<String, Boolean> visible = new HashMap<>();
	private final Map<String, Boolean> enable = new HashMap<>();
	private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	private final List<String> notifications = new ArrayList<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private String confirmMessage;
	private ConfirmCallBackListener confirmListener;
	private boolean loading;
	private boolean closed;
	private String cancelMessage;
	private List<QFilter> listFilter;
	private String listOrderBy;
	private String listSortOrder;

	PageView(FormShowParameter formShowParameter, IDataModel model, Map<String, Control> controls, IFormView parentView) {
		this.formShowParameter = formShowParameter;
		this.model = model;
		this.controls = controls;
		this.parentView = parentView;
	}

	// ---- what the plug-ins call

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	@Override
	public String getPageId() {
		return formShowParameter.getPageId();
	}

	@Override
	public IFormView getParentView() {
		return parentView;
	}

	@Override
	public void setVisible(Boolean value, String... keys) {
		for (String key : keys) {
			visible.put(key, value);
		}
	}

	@Override
	public void setEnable(Boolean value, String... keys) {
		for (String key : keys) {
			enable.put(key, value);
		}
	}

	@Override
	public void updateView(String key) {
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
	}

	@Override
	public void showTipNotification(String msg) {
		notifications.add(msg);
	}

	@Override
	public void showSuccessNotification(String msg, int duration) {
		notifications.add(msg);
	}

	@Override
	public void showErrorNotification(String msg) {
		notifications.add(msg);
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
		confirmMessage = msg;
		confirmListener = listener;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public void showLoading(LocaleString text) {
		loading = true;
	}

	@Override
	public void hideLoading() {
		loading = false;
	}

	@Override
	public void close() {
		closed = true;
	}

	public void setListFilter(List<QFilter> filter, String orderBy) {
		listFilter = filter;
		listOrderBy = orderBy;
	}

	public String getListSortOrder() {
		return listSortOrder;
	}

	// ---- what the page shows

	/** A control is visible and enabled unless the plug-in said otherwise. */
	public boolean isVisible(String key) {
		return visible.getOrDefault(key, Boolean.TRUE);
	}

	public boolean isEnabled(String key) {
		return enable.getOrDefault(key, Boolean.TRUE);
	}

	public Map<String, Object> getControlMetadata(String key) {
		return controlMetadata.getOrDefault(key, new HashMap<>());
	}

	public String getLastNotification() {
		return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isClosed() {
		return closed;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	public List<QFilter> getListFilter() {
		return listFilter;
	}

	public String getListOrderBy() {
		return listOrderBy;
	}

	// ---- the user's actions

	/** Clicks a field's button, or a toolbar item of that key. */
	public void click(String key) {
		Control control = controls.get(key);
		if (control instanceof TextEdit) {
			((TextEdit) control).clickButton();
			return;
		}
		for (Control each : new ArrayList<>(controls.values())) {
			if (each instanceof Toolbar) {
				((Toolbar) each).clickItem(key);
			}
		}
	}

	public void setValue(String key, Object value) {
		model.setValue(key, value);
		model.setDataChanged(true);
		plugin.propertyChanged(new PropertyChangedArgs(key));
	}

	/** Adds a row to a filter grid's condition. */
	public void enterFilter(String key, String fieldName, String compareType, String... values) {
		FilterGrid filterGrid = getControl(key);
		FilterCondition condition = filterGrid.getFilterGridState().getFilterCondition();
		if (condition == null) {
			condition = new FilterCondition();
			filterGrid.SetValue(condition);
		}
		condition.getFilterRow().add(new SimpleFilterRow(fieldName, compareType, Arrays.asList(values)));
	}

	public void answerConfirm(MessageBoxResult result) {
		ConfirmCallBackListener listener = confirmListener;
		confirmListener = null;
		((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
	}

	/** Closes the last page this page showed, handing its return data to the plug-in that asked to be told. */
	public void closeShownForm(Object returnData) {
		FormShowParameter shown = shownForms.get(shownForms.size() - 1);
		((AbstractFormPlugin) shown.getCloseCallBack().getPlugin())
				.closedCallBack(new ClosedCallBackEvent(this, shown.getCloseCallBack().getActionId(), returnData));
	}

	public void expandNode(String treeKey, String nodeId) {
		((TreeView) getControl(treeKey)).expandNode(nodeId);
	}

	public void clickNode(String treeKey, String nodeId) {
		((TreeView) getControl(treeKey)).clickNode(nodeId);
	}

	public void search(String searchKey, String text) {
		((Search) getControl(searchKey)).enter(text);
	}

	/** Sorts the list by a column, then refreshes it. */
	public void sortList(String orderBy) {
		listSortOrder = orderBy;
		((AbstractTreeListPlugin) plugin).refreshList();
	}

	public RefreshNodeEvent refreshNode(String treeKey, String nodeId) {
		RefreshNodeEvent e = new RefreshNodeEvent(getControl(treeKey), nodeId);
		((AbstractTreeListPlugin) plugin).refreshNode(e);
		return e;
	}

	/** Runs a list operation; "new" shows a new bill of the list's entity. */
	public void runOperation(String operateKey) {
		// The operation goes on even if the plug-in cancels beforeDoOperation, whereas the
		// platform stops it there.
		plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new AbstractOperate(operateKey)));
		if ("new".equals(operateKey)) {
			BillShowParameter bsp = new BillShowParameter();
			bsp.setStatus(OperationStatus.ADDNEW);
			bsp.setCustomParams(null);
			((AbstractListPlugin) plugin).beforeShowBill(new BeforeShowBillFormEvent(this, bsp));
			// The bill is only recorded, like showForm, and no bill page is opened.
			shownForms.add(bsp);
		}
		plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey));
	}

	public void closePage() {
		// closed is set even when the plug-in cancels beforeClosed, which on the platform keeps
		// the page open.
		plugin.beforeClosed(new BeforeClosedEvent(this));
		closed = true;
	}

	EventObject event() {
		return new EventObject(this);
	}
}
