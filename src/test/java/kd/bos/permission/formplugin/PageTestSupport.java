package kd.bos.permission.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.permission.cache.CacheMrg;
import stubhost.Host;
import stubhost.PageView;
import stubhost.StubDatabase;

/**
 * Seeds the stand-in database and opens pages through the stand-in host, as the platform would.
 */
public class PageTestSupport {

	/** Resets the database to the schema and the script, clears the rule caches and signs in user 1001. */
	public static void seed(String script) {
		StubDatabase.reset("/" + script);
		CacheMrg.clearCache(CacheMrg.getType4OperationRule());
		CacheMrg.clearCache(CacheMrg.getType4OperationRuleObj());
		RequestContext.get().setCurrUserId(1001L);
	}

	/** Opens the page with the custom params given as key, value pairs. */
	public static PageView open(String formId, OperationStatus status, IFormView parentView, String... params) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId(formId);
		fsp.setStatus(status);
		for (int i = 0; i < params.length; i += 2) {
			fsp.setCustomParam(params[i], params[i + 1]);
		}
		return Host.open(fsp, parentView);
	}

	/** The nodes as text: each node "text[id]", a star when it is checked, its children in braces. */
	public static String tree(List<TreeNode> nodes, List<String> checkedNodeIds) {
		List<String> texts = new ArrayList<>();
		for (TreeNode node : nodes == null ? List.<TreeNode>of() : nodes) {
			String children = node.getChildren() == null || node.getChildren().isEmpty() ? ""
					: "{" + tree(node.getChildren(), checkedNodeIds) + "}";
			texts.add(node.getText() + "[" + node.getId() + "]" + (checkedNodeIds.contains(node.getId()) ? "*" : "") + children);
		}
		return String.join(" ", texts);
	}
}
