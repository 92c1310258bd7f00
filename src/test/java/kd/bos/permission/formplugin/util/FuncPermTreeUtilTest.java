/*
 * Exercises FuncPermTreeUtil, which builds the all-function-permission tree and keeps its data in
 * a PageCache. Each test starts from functree.sql with a fresh cache and a TreeView keyed
 * tree_allfunctionperm. Tree data comes back as lines of ten fields split by four spaces. The
 * tests read cloud, app, entity and item from fields 2, 5, 6 and 9. Rows in t_stub_setting switch
 * on the blacklists, disabled clouds and apps and the other switches the data must obey.
 */
package kd.bos.permission.formplugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.TreeView;
import kd.bos.permission.formplugin.PageTestSupport;
import stubhost.PageCache;

class FuncPermTreeUtilTest {

	/**
	 * One tree-data line: cloud C1, app A1, entity bd_a and item P1, at fields 2, 5, 6 and 9.
	 */
	private static final String BD_A_P1 = "1    FI    C1    1    GL    A1    bd_a    凭证    view    P1";

	private PageCache pageCache;
	private FuncPermTreeUtil util;
	private TreeView tv;

	@BeforeEach
	void seed() {
		PageTestSupport.seed("functree.sql");
		pageCache = new PageCache();
		util = new FuncPermTreeUtil(pageCache);
		tv = treeView("tree_allfunctionperm");
	}

	private static TreeView treeView(String key) {
		TreeView treeView = new TreeView();
		treeView.setKey(key);
		return treeView;
	}

	private static void setting(String key, String value) {
		// MERGE keyed on fkey replaces any earlier value, so a test may set the same setting
		// twice.
		DB.execute(DBRoute.meta, "MERGE INTO t_stub_setting (fkey, fvalue) KEY (fkey) VALUES (?, ?)", new Object[] { key, value });
	}

	private String tree(List<TreeNode> nodes) {
		// Stars mark the ids in the tree state's checked list.
		return PageTestSupport.tree(nodes, tv.getTreeState().getCheckedNodeIds());
	}

	/** The tree data as cloud/app/entity, sorted. */
	private Set<String> treeData(Object... params) {
		Map<String, Object> paraMap = new HashMap<>();
		// Every call asks for bos_org and turns off the system-cloud filter unless a param
		// overrides them.
		paraMap.put("dimType", "bos_org");
		paraMap.put("filterBySysCloudApp", false);
		for (int i = 0; i < params.length; i += 2) {
			paraMap.put((String) params[i], params[i + 1]);
		}
		Set<String> result = new TreeSet<>();
		for (String info : util.getAllFuncPermTreeData(paraMap)) {
			String[] arr = info.split("    ");
			// Keeps fields 2, 5 and 6; for example, BD_A_P1 gives C1/A1/bd_a. The TreeSet sorts
			// the lines and drops repeats.
			result.add(arr[2] + "/" + arr[5] + "/" + arr[6]);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, List<String>>> dataResource() {
		// The first build caches its data as JSON under the dimension type bos_org. The tests hand
		// that data to commonAddNode and getRealSelectedNode.
		return SerializationUtils.fromJsonString(pageCache.getBigObject("bos_org"), Map.class);
	}

	@Test
	void leftTreeIsBuiltOnceThenRestoredFromCacheOrFromSearch() {
		util.initFuncPermLeftTree(tv, "bos_org", false);
		String built = tree(tv.getRoots());
		assertEquals("功能权限[-1]{财务云[cloud#C1] 基础云[cloud#C2]}", built);

		// Deleting the app rows changes nothing on the next build, so after the first time the
		// tree comes from the page cache.
		DB.execute(DBRoute.permission, "DELETE FROM t_perm_bizobjapp", null);
		util.initFuncPermLeftTree(tv, "bos_org", false);
		assertEquals(built, tree(tv.getRoots()));

		// A cached search-mode entry wins over the cached data: the tree is rebuilt from its lines
		// down to the item.
		pageCache.putBigObject("allFuncPermTreeSearchMode", SerializationUtils.toJsonString(List.of(BD_A_P1)));
		util.initFuncPermLeftTree(tv, "bos_org", false);
		assertEquals("功能权限[-1]{财务云[cloud#C1]{总账[app#A1]{凭证[entity#bd_a@A1]{查看[permitem#P1@bd_a|A1]}}}}", tree(tv.getRoots()));
	}

	@Test
	void expandingNodesAddsAppsEntitiesAndItemsCheckedUnderCheckedParent() {
		util.initFuncPermLeftTree(tv, "bos_org", true);
		util.commonAddNode(tv, "cloud#C1", dataResource(), true);
		util.commonAddNode(tv, "app#A1", dataResource(), true);
		// Checking entity#bd_a@A1 before it is expanded makes its new items arrive checked. An
		// entity that is not in the data raises KDBizException.
		tv.getTreeState().getCheckedNodeIds().add("entity#bd_a@A1");
		util.commonAddNode(tv, "entity#bd_a@A1", dataResource(), true);

		assertEquals("总账(GL)[app#A1]{凭证(bd_a)[entity#bd_a@A1]*{查看(view)[permitem#P1@bd_a|A1]* 修改(modify)[permitem#P2@bd_a|A1]*}} "
				+ "应付(AP)[app#A2] 灰度(GRY)[app#AG]", tree(tv.getNode("cloud#C1").getChildren()));
		assertThrows(KDBizException.class, () -> util.commonAddNode(tv, "entity#bd_zz@A1", dataResource(), false));
	}

	@Test
	void rebuildTreeGivesEachTreeKeyItsRootAndItemsOnlyForFunctionTree() {
		// The two lines differ only in item, giving two items under one entity.
		List<String> infos = List.of(BD_A_P1, BD_A_P1.replace("view    P1", "modify    P2"));
		util.rebuildTree("tree_allfunctionperm", tv, infos, true, false);
		assertEquals("功能权限[-1]{财务云[cloud#C1]{总账[app#A1]{凭证[entity#bd_a@A1]{查看[permitem#P1@bd_a|A1] 修改[permitem#P2@bd_a|A1]}}}}",
				tree(tv.getRoots()));

		// Each tree key has its own root label, and tree_datarule without items stops at entities.
		// An unknown key leaves the tree as it was.
		util.rebuildTree("tree_datarule", tv, infos, false, true);
		assertEquals("分配对象[-1]{财务云(FI)[cloud#C1]{总账(GL)[app#A1]{凭证(bd_a)[entity#bd_a@A1]}}}", tree(tv.getRoots()));
		util.rebuildTree("unknown", tv, List.of(), false, false);
		assertEquals("分配对象[-1]{财务云(FI)[cloud#C1]{总账(GL)[app#A1]{凭证(bd_a)[entity#bd_a@A1]}}}", tree(tv.getRoots()));
		util.rebuildTree("tree_fieldperm", tv, List.of(), false, false);
		assertEquals("已分配[-1]", tree(tv.getRoots()));
	}

	@Test
	void realSelectedNodesExpandCheckedNodesToItemsWithoutRepeats() {
		util.initFuncPermLeftTree(tv, "bos_org", false);
		// The checked cloud, app, entity and item expand to their items. P1 under bd_a is reached
		// four times but appears once, giving four lines.
		Set<String> selected = util.getRealSelectedNode(true, dataResource(),
				List.of("cloud#C1", "app#A1", "entity#bd_a@A1", "permitem#P1@bd_a|A1"), util.getAllEntityInfoMap());

		Set<String> items = new TreeSet<>();
		for (String info : selected) {
			String[] arr = info.split("    ");
			assertEquals(10, arr.length);
			items.add(arr[6] + "|" + arr[9]);
		}
		assertEquals(Set.of("bd_a|P1", "bd_a|P2", "bd_b|P1", "bd_g|P1"), items);
		assertEquals(4, selected.size());
	}

	@Test
	void treeDataKeepsDeployedChargedAppsWithAllUserAndGrayForms() {
		assertEquals(Set.of("C1/A1/bd_a", "C1/A2/bd_b", "C1/AG/bd_g", "C2/A3/bd_c", "C2/A3/bd_s", "C2/AU/bd_m"), treeData());
		assertEquals("1    FI    C1    3    GRY    AG    bd_g    灰度单",
				util.getAllPermNodeInfoMap().get("AG|bd_g"));
		// Assignable items of an entity come joined by commas.
		assertEquals("P1,P2", util.getEntityAssignablePermItemMap().get("bd_a"));
	}

	@Test
	void treeDataFollowsAppNumberAndUserTypeFilters() {
		// These filters are read from page-cache keys on each call, so each put changes the next
		// result.
		pageCache.put("FormShowParam_appNum", "GL,AP");
		assertEquals(Set.of("C1/A1/bd_a", "C1/A2/bd_b", "C1/AG/bd_g"), treeData());
		pageCache.put("FormShowParam_appNum", "SCP");
		assertEquals(Set.of("C1/A2/bd_b"), treeData());
		pageCache.put("paramUserId", "1003");
		assertEquals(Set.of("C1/A2/bd_b", "C2/A3/bd_c", "C2/A3/bd_s"), treeData());
	}

	@Test
	void treeDataDropsBlacklistedDisabledAndHrApps() {
		// HR apps are left out by default; excludeHRApp false keeps bd_h.
		assertTrue(treeData("excludeHRApp", false).contains("C3/A6/bd_h"));
		setting("RunModeServiceHelper.getAppIdFromBlacklist", "A2");
		setting("PermCommonUtil.getRunModeBlackList_AppEntMap", "A1:bd_a");
		setting("ProductSettingService.getFormBlackList", "bd_s");
		setting("ProductSettingService.getAppIdBlackList", "AU");
		// The four blacklists remove A2, bd_a in A1, form bd_s and app AU, which leaves AG and
		// bd_c. Disabling cloud C2 and app AG then empties the data.
		assertEquals(Set.of("C1/AG/bd_g", "C2/A3/bd_c"), treeData());
		setting("ManageServiceHelper.getDisabledCloudIds", "C2");
		setting("ManageServiceHelper.getDisabledAppIds", "AG");
		assertEquals(Set.of(), treeData());
	}

	@Test
	void treeDataShowsOnlyChargedAppsUnlessForSpecialUser() {
		// Only apps left in t_perm_adminapp are shown, until the special-user flag brings back all
		// six.
		DB.execute(DBRoute.permission, "DELETE FROM t_perm_adminapp WHERE fappid <> 'A1'", null);
		assertEquals(Set.of("C1/A1/bd_a"), treeData());
		pageCache.put("FormShowParam_ShowForSpecialUser", "true");
		assertEquals(6, treeData().size());
	}

	@Test
	void treeDataNarrowsSystemAppsToAdminsEntitiesAndItems() {
		// With the system-cloud filter, bd_c stays out until system authority is on. Then only the
		// admin's entities and items remain, and bd_c keeps just P1.
		assertTrue(!treeData("filterBySysCloudApp", true).contains("C2/A3/bd_c"));
		setting("PermCommonUtil.isEnableSysAuthority", "true");
		Set<String> data = treeData("filterBySysCloudApp", true);
		assertTrue(data.contains("C2/A3/bd_c") && !data.contains("C2/A3/bd_s"), data.toString());
		assertEquals("P1", util.getEntityAssignablePermItemMap().get("bd_c"));
	}

	@Test
	void layoutCheckListsFormsWithTheirEntitysItems() {
		// With layout check on, form fm_a gets its entity's items P1 and P2. Try-with-resources
		// closes the DataSet after reading.
		setting("PermCommonUtil.hasEnabledLayoutCheckPerm", "true");
		Set<String> rows = new TreeSet<>();
		try (DataSet ds = util.getFuncPermDS("test")) {
			while (ds.hasNext()) {
				Row row = ds.next();
				rows.add(row.getString("entnum") + "|" + row.getString("permitem_id"));
			}
		}
		assertTrue(rows.containsAll(Set.of("fm_a|P1", "fm_a|P2", "bd_a|P1")), rows.toString());
		Set<String> data = treeData(); assertTrue(data.contains("C1/A1/fm_a"), data.toString());
		assertEquals("P1,P2", util.getEntityAssignablePermItemMap().get("fm_a"));
	}
}
