/*
 * Opens the field-permission-scheme list through the host and checks its navigation tree and the
 * list filter that the tree drives. Each test starts from fieldperm.sql with user 1001. tree()
 * prints the nodes as text[id], with children in braces. The tree fills lazily: clouds on open,
 * apps and entities only on expand, and a click narrows the list to the clicked node.
 */
package kd.bos.permission.formplugin.plugin.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.permission.formplugin.PageTestSupport;
import stubhost.PageView;

class FieldPermSchemeTreeListPluginTest {

	/**
	 * This is the filter when the root is focused: non-system schemes whose entity is one of the
	 * tree's three entities.
	 */
	private static final String ALL = "[issystem = 0, ent in [bd_a, bd_b, bd_c]]";

	@BeforeEach
	void seed() {
		PageTestSupport.seed("fieldperm.sql");
	}

	private static PageView openList(String... params) {
		return PageTestSupport.open("perm_fieldpermscheme_list", OperationStatus.VIEW, null, params);
	}

	private static String tree(PageView page) {
		return nodes(((TreeView) page.getControl("treeview")).getRoots());
	}

	private static String nodes(List<TreeNode> nodes) {
		return PageTestSupport.tree(nodes, List.of());
	}

	private static String children(PageView page, String nodeId) {
		return nodes(((TreeView) page.getControl("treeview")).getNode(nodeId).getChildren());
	}

	@Test
	void nonAdminIsRefusedUnlessOpenedForTheSpecialUser() {
		RequestContext.get().setCurrUserId(1002L);
		// User 1002 is not an admin, so opening sets a cancel message. The special-user flag lets
		// the page open, with only the root in the tree.
		assertNotNull(openList().getCancelMessage());

		PageView special = openList("FormShowParam_ShowForSpecialUser", "true");
		assertNull(special.getCancelMessage());
		assertEquals("全部[-1]", tree(special));
	}

	@Test
	void openBuildsRootAndCloudsAndNarrowsTheListToTheTreesEntities() {
		PageView page = openList();

		assertEquals("全部[-1]{财务云[cloud#C1] 基础云[cloud#C2]}", tree(page));
		assertEquals(ALL, page.getListFilter().toString());
		// Default order is number desc. Sorting by a column puts that column first and keeps
		// number desc after it.
		assertEquals("number desc", page.getListOrderBy());
		page.sortList("createtime");
		assertEquals("createtime, number desc", page.getListOrderBy());
	}

	@Test
	void expandListsAppsUnderCloudAndEntitiesUnderApp() {
		PageView page = openList();
		page.expandNode("treeview", "cloud#C1");
		assertEquals("总账[app#A1] 应付[app#A2]", children(page, "cloud#C1"));

		// Turning on shownum rebuilds the tree down to the clouds, as a later test shows. cloud#C1
		// must therefore be expanded again before app#A1.
		page.setValue("shownum", true);
		page.expandNode("treeview", "cloud#C1");
		page.expandNode("treeview", "app#A1");
		assertEquals("凭证(bd_a)[entity#bd_a@A1]", children(page, "app#A1"));
	}

	@Test
	void clickNarrowsListToCloudAppOrEntity() {
		PageView page = openList();
		page.expandNode("treeview", "cloud#C1");
		page.expandNode("treeview", "app#A1");

		page.clickNode("treeview", "cloud#C1");
		// Each click sets the first filter to its cloud, app or entity, while the second filter,
		// the tree's entity list, stays. Clicking the root returns to ALL.
		assertEquals("[issystem = 0 AND ent in [bd_a, bd_b], ent in [bd_a, bd_b, bd_c]]", page.getListFilter().toString());
		page.clickNode("treeview", "app#A1");
		assertEquals("[issystem = 0 AND ent in [bd_a], ent in [bd_a, bd_b, bd_c]]", page.getListFilter().toString());
		page.clickNode("treeview", "entity#bd_a@A1");
		assertEquals("[issystem = 0 AND ent = bd_a, ent in [bd_a, bd_b, bd_c]]", page.getListFilter().toString());
		page.clickNode("treeview", "-1");
		assertEquals(ALL, page.getListFilter().toString());
	}

	@Test
	void searchRebuildsTreeFromMatchingEntitiesAndBlankRestoresIt() {
		PageView page = openList();
		// 物 matches only the name 物料. The number bd_b matches nothing until shownum is on, and
		// then it finds 应付单 with its cloud and app.
		page.search("searchap", "物");
		assertEquals("全部[-1]{基础云[cloud#C2]{基础资料[app#A3]{物料[entity#bd_c@A3]}}}", tree(page));
		page.search("searchap", "bd_b");
		assertEquals("全部[-1]", tree(page));

		page.setValue("shownum", true);
		page.search("searchap", "bd_b");
		assertEquals("全部[-1]{财务云(FI)[cloud#C1]{应付(AP)[app#A2]{应付单(bd_b)[entity#bd_b@A2]}}}", tree(page));

		// A blank search key rebuilds the tree to the root and its clouds.
		page.search("searchap", " ");
		assertEquals("全部[-1]{财务云(FI)[cloud#C1] 基础云(BD)[cloud#C2]}", tree(page));
	}

	@Test
	void showNumRelabelsCloudsClearsSearchAndKeepsPageUnchanged() {
		PageView page = openList();
		page.search("searchap", "物");
		page.setValue("shownum", true);

		assertEquals("全部[-1]{财务云(FI)[cloud#C1] 基础云(BD)[cloud#C2]}", tree(page));
		assertEquals("", ((Search) page.getControl("searchap")).getSearchKey());
		// Turning on shownum does not mark the model as changed and leaves the page out of
		// loading.
		assertFalse(page.getModel().getDataChanged());
		assertFalse(page.isLoading());
	}

	@Test
	void newFromListPassesFocusedEntityOnly() {
		PageView page = openList();
		page.expandNode("treeview", "cloud#C1");
		page.expandNode("treeview", "app#A1");
		page.clickNode("treeview", "entity#bd_a@A1");
		page.runOperation("new");
		FormShowParameter shown = page.getShownForms().get(0);
		assertEquals("A1", shown.getCustomParam("formShowCustomParam_appId"));
		assertEquals("bd_a", shown.getCustomParam("formShowCustomParam_entityNum"));

		page.clickNode("treeview", "cloud#C1");
		page.runOperation("new");
		// With a cloud focused, new passes no custom params at all.
		assertNull(page.getShownForms().get(1).getCustomParams());
	}

	@Test
	void refreshNodeGivesCachedTreeAndRefreshReloadsFocusedCloud() {
		PageView page = openList();
		// Asking the root's children gives the clouds already built at open.
		RefreshNodeEvent e = page.refreshNode("treeview", "-1");
		assertEquals("-1", e.getNodeId());
		assertEquals("财务云[cloud#C1] 基础云[cloud#C2]", nodes(e.getChildNodes()));

		page.clickNode("treeview", "cloud#C2");
		// Refresh reloads the focused cloud's apps and narrows the list to its entities, here only
		// bd_c.
		page.runOperation("refresh");
		assertEquals("基础资料[app#A3]", children(page, "cloud#C2"));
		assertTrue(page.getListFilter().toString().startsWith("[issystem = 0 AND ent in [bd_c]"));
	}
}
