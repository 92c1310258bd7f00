// The example: does the host's part on the demo data. It opens each page as the host would, performs a few user
// actions and prints what the page then shows.
package example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import stubhost.Host;
import stubhost.PageView;
import stubhost.StubDatabase;

public class Example {

	public static void main(String[] args) {
		// The database is rebuilt from /demo.sql before any page opens, so each run starts from
		// the same rows. RequestContext keeps its user per thread, so user 1001 is set on this
		// thread before Host.open is called.
		StubDatabase.reset("/demo.sql");
		RequestContext.get().setCurrUserId(1001L);

		System.out.println("== Operation rule: new rule on node bd_a@A1#entity");
		// A new operation rule is opened on one node of the function tree. The node id carries the
		// entity number before the '@', which AllFuncPermTreeUtil.getEntityNumFromNodeId turns
		// into "bd_a". The node type is passed again on its own as "nodeType".
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("perm_operationrule_edit");
		fsp.setCustomParam("paramBizObjectId", "bd_a@A1#entity");
		fsp.setCustomParam("nodeType", "#entity");
		PageView page = Host.open(fsp);
		// The "rule" FilterGrid shows which entity the filter columns were built for and which
		// columns it offers.
		FilterGrid grid = page.getControl("rule");
		System.out.println("filter columns: " + grid.getEntityNumber() + " " + grid.getFilterColumns());
		System.out.println("bizobject: " + ((DynamicObject) page.getModel().getValue("bizobject")).getString("number")
				+ ", bizapp: " + ((DynamicObject) page.getModel().getValue("bizapp")).getString("id"));
		// The visibility of these two buttons on a new rule can be compared with btn_delete on the
		// reopened rule further down.
		System.out.println("btn_applyorg visible: " + page.isVisible("btn_applyorg") + ", btn_delete visible: " + page.isVisible("btn_delete"));

		// LocaleString(String) stores the text under the request's language, which is zh_CN unless
		// it is changed.
		page.setValue("name", new LocaleString("审核规则"));
		page.click("operation");
		// get(0) assumes the click showed at least one form. On an empty list it throws
		// IndexOutOfBoundsException.
		System.out.println("shown: " + page.getShownForms().get(0).getFormId() + " " + page.getShownForms().get(0).getCustomParams());
		// This map plays the picker's answer: an OK result and the chosen operation's key, type
		// and name. The next print shows which of them the page copied into its model.
		Map<String, Object> operationInfo = new HashMap<>();
		operationInfo.put("infoOperationKey", "audit");
		operationInfo.put("infoOperationType", "audit");
		operationInfo.put("infoOperationName", "审核");
		Map<String, Object> returnData = new HashMap<>();
		returnData.put("returnDataResult", "returnDataOK");
		returnData.put("returnDataSelectedOperationInfo", operationInfo);
		page.closeShownForm(returnData);
		System.out.println("operation: " + page.getModel().getValue("operation") + ", type: "
				+ page.getModel().getValue("operation_type") + ", key: " + page.getModel().getValue("operation_key"));
		// This enters a condition on the billno field with the value PZ-001 into the "rule" grid
		// before saving.
		page.enterFilter("rule", "billno", "67", "PZ-001");
		page.click("btn_save");
		// After the save, the model holds the new rule's id as a String. The cast fails if the
		// value has any other type.
		String ruleId = (String) page.getModel().getValue("operationrule_id");
		System.out.println("after save: " + page.getLastNotification() + " operationrule_id=" + ruleId);
		// The main table is joined to its language table on fid, so the name and the stored rule
		// text come back in one row. If no row matches the id, the answer is "none".
		System.out.println("stored: " + DB.query(DBRoute.permission, "SELECT r.foperationtype, r.foperationkey, r.fbizobjectid, l.fname, r.frule "
				+ "FROM t_perm_operationrule r JOIN t_perm_operationrule_l l ON l.fid = r.fid WHERE r.fid = ?", new Object[] { ruleId },
				rs -> rs.next() ? rs.getString(1) + ", " + rs.getString(2) + ", " + rs.getString(3) + ", " + rs.getString(4) + ", " + rs.getString(5) : "none"));

		System.out.println("== Operation rule: reopen the stored rule");
		// The same rule is opened again in EDIT status by its id, with the same node parameters as
		// before. The printed values show what the page loaded from the database.
		FormShowParameter editFsp = new FormShowParameter();
		editFsp.setFormId("perm_operationrule_edit");
		editFsp.setStatus(OperationStatus.EDIT);
		editFsp.setCustomParam("paramOperationRuleId", ruleId);
		editFsp.setCustomParam("paramBizObjectId", "bd_a@A1#entity");
		editFsp.setCustomParam("nodeType", "#entity");
		PageView edit = Host.open(editFsp);
		for (String key : new String[] { "operationrule_id", "name", "operation", "operation_type", "operation_key" }) {
			System.out.println(key + ": " + edit.getModel().getValue(key));
		}
		FilterGrid editGrid = edit.getControl("rule");
		// The grid state is turned into JSON so that the condition can be compared with the one
		// entered before the save.
		System.out.println("rule: " + SerializationUtils.toJsonString(editGrid.getFilterGridState().getFilterCondition()));
		System.out.println("btn_delete visible: " + edit.isVisible("btn_delete"));

		System.out.println("== Field-permission-scheme list");
		FormShowParameter listFsp = new FormShowParameter();
		listFsp.setFormId("perm_fieldpermscheme_list");
		PageView list = Host.open(listFsp);
		TreeView tree = list.getControl("treeview");
		// The tree is printed as it first loads, before any node is expanded.
		printTree(tree.getRoots(), "");
		System.out.println("list filter: " + list.getListFilter() + " order by " + list.getListOrderBy());
		// Both nodes are expanded, and then the same TreeView object is printed again.
		list.expandNode("treeview", "cloud#C1");
		list.expandNode("treeview", "app#A1");
		System.out.println("after expanding cloud#C1 and app#A1:");
		printTree(tree.getRoots(), "");
		list.clickNode("treeview", "entity#bd_a@A1");
		System.out.println("after clicking entity#bd_a@A1, list filter: " + list.getListFilter() + " order by " + list.getListOrderBy());
	}

	/**
	 * Prints the nodes depth first, adding two spaces of indent per level. For example, a root
	 * prints at "" and its child at "  ". A null list of children ends the recursion, and an empty
	 * list prints nothing.
	 */
	private static void printTree(List<TreeNode> nodes, String indent) {
		if (nodes == null) {
			return;
		}
		for (TreeNode node : nodes) {
			System.out.println(indent + node.getText() + " [" + node.getId() + "]");
			printTree(node.getChildren(), indent + "  ");
		}
	}
}
