/*
 * Drives the operation-rule edit page through the host as a user would, and checks what it shows,
 * saves and deletes. Each test starts from operationrule.sql with user 1001 and three stored
 * rules, R1 to R3. newRule opens an ADDNEW page, and storedRule opens an EDIT page for a stored
 * rule on node bd_a@A1#entity. The helpers pick an operation through the chooser, fill the name,
 * operation and filter, and count rows in the permission database. Tests can therefore check both
 * the page state and the stored rows.
 */
package kd.bos.permission.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.permission.formplugin.util.AllFuncPermTreeUtil;
import stubhost.PageView;

class OperationRuleEditPluginTest {

	private static final String FORM = "perm_operationrule_edit";
	private static final String NODE = "bd_a@A1#entity";

	@BeforeEach
	void seed() {
		// Reseeding before each test keeps counts such as the three stored rules fixed, because
		// the save and delete tests change the tables. It also clears both rule caches.
		PageTestSupport.seed("operationrule.sql");
	}

	/**
	 * Custom params come as key, value pairs; an odd count fails on the missing value.
	 */
	private static PageView newRule(String... params) {
		return PageTestSupport.open(FORM, OperationStatus.ADDNEW, null, params);
	}

	private static PageView storedRule(String ruleId, String... params) {
		// A stored rule is always opened on the entity node. Extra params are appended after the
		// fixed ones, so a caller can add flags such as paramIspreset or paramIspulic.
		List<String> all = new ArrayList<>(List.of("paramOperationRuleId", ruleId, "paramBizObjectId", NODE, "nodeType", "#entity"));
		all.addAll(List.of(params));
		return PageTestSupport.open(FORM, OperationStatus.EDIT, null, all.toArray(new String[0]));
	}

	/**
	 * Gives the field names of the grid's columns in grid order, so a test can compare them with a
	 * list.
	 */
	private static List<Object> columns(PageView page) {
		List<Object> names = new ArrayList<>();
		((FilterGrid) page.getControl("rule")).getFilterColumns().forEach(column -> names.add(column.get("fieldName")));
		return names;
	}

	/**
	 * The chooser only fills the operation when it is closed. The return map carries the result
	 * flag and the picked operation's key, type and name, here audit, audit and 审核.
	 */
	private static void chooseOperation(PageView page, String result) {
		page.click("operation");
		page.closeShownForm(Map.of("returnDataResult", result, "returnDataSelectedOperationInfo",
				Map.of("infoOperationKey", "audit", "infoOperationType", "audit", "infoOperationName", "审核")));
	}

	private static void fill(PageView page, String name) {
		page.setValue("name", new LocaleString(name));
		chooseOperation(page, "returnDataOK");
		// billno with compare code 67 and value PZ-001 is the one filter row that save requires.
		// It ends up in frule, which the later LIKE on PZ-001 checks.
		page.enterFilter("rule", "billno", "67", "PZ-001");
	}

	/**
	 * Returns the first column of the first row, or 0 when the query yields no row.
	 */
	private static int count(String sql, Object... params) {
		return DB.query(DBRoute.permission, sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	private static void assertHidden(PageView page, String... keys) {
		for (String key : keys) {
			assertFalse(page.isVisible(key), key);
		}
	}

	private static void assertDisabled(PageView page, String... keys) {
		for (String key : keys) {
			assertFalse(page.isEnabled(key), key);
		}
	}

	@Test
	void newRuleOnEntityNodeShowsEntityColumnsAndNode() {
		// Node bd_a@A1#entity gives entity bd_a to the grid and bizobject, and app A1 to bizapp.
		// Delete stays hidden on a new rule because nothing is stored yet.
		PageView page = newRule("paramBizObjectId", NODE, "nodeType", "#entity");

		assertEquals("bd_a", ((FilterGrid) page.getControl("rule")).getEntityNumber());
		assertEquals(List.of("billno", "amount"), columns(page));
		assertEquals("bd_a", ((DynamicObject) page.getModel().getValue("bizobject")).getString("number"));
		assertEquals("A1", ((DynamicObject) page.getModel().getValue("bizapp")).getString("id"));
		assertTrue(page.isVisible("btn_applyorg"));
		assertTrue(page.isVisible("btn_save"));
		assertHidden(page, "btn_delete");
	}

	@Test
	void newRuleWithoutNodeTakesDefaultEntityAndUserWithoutNewPermCannotSave() {
		// User 1002 lacks the new permission, so save, save-and-new and apply-org must be hidden.
		// With no node given, the grid falls back to bos_billorgtpl, whose only filter column is
		// org.
		RequestContext.get().setCurrUserId(1002L);
		PageView page = newRule();

		assertEquals("bos_billorgtpl", ((FilterGrid) page.getControl("rule")).getEntityNumber());
		assertEquals(List.of("org"), columns(page));
		assertHidden(page, "btn_save", "btn_saveandnew", "btn_applyorg");
	}

	@Test
	void publicPresetAndPublicEntityRulesLockThePage() {
		// The page reads the public flag under the key paramIspulic. Value 1 hides bizobject and
		// bizapp but keeps save.
		PageView publicRule = newRule("paramIspulic", "1");
		assertHidden(publicRule, "bizobject", "bizapp");
		assertTrue(publicRule.isVisible("btn_save"));
		assertTrue((boolean) publicRule.getModel().getValue("ispublic"));

		// A preset rule is read-only: the action buttons are hidden, the inputs are disabled and
		// the grid's add button is switched off through control metadata.
		PageView preset = newRule("paramBizObjectId", NODE, "paramIspreset", "true");
		assertHidden(preset, "btn_delete", "btn_save", "btn_saveandnew", "btn_applyorg");
		assertDisabled(preset, "name", "operation", "rule");
		assertEquals(false, preset.getControlMetadata("rule").get("addBtnVisible"));

		// A public rule opened on an entity node is locked the same way as a preset one.
		PageView publicEntity = newRule("paramBizObjectId", NODE, "nodeType", "#entity", "paramIspulic", "1");
		assertHidden(publicEntity, "btn_delete", "btn_save", "btn_saveandnew");
		assertDisabled(publicEntity, "name", "operation", "rule");
		assertEquals(false, publicEntity.getControlMetadata("rule").get("addBtnVisible"));
	}

	@Test
	void storedRuleIsShownWithOperationNameByKeyElseByType() {
		// R1 stores key audit2 and type audit. Its shown name, 二审, is looked up by key, while R2's
		// name, 保存, is checked last and comes by type.
		PageView page = storedRule("R1");

		assertEquals("R1", page.getModel().getValue("operationrule_id"));
		assertEquals("规则一", ((LocaleString) page.getModel().getValue("name")).getLocaleValue());
		assertEquals("audit", page.getModel().getValue("operation_type"));
		assertEquals("audit2", page.getModel().getValue("operation_key"));
		assertEquals("二审", page.getModel().getValue("operation"));
		// The stored frule is read back into the grid state; its first row holds billno with the
		// value list [PZ].
		SimpleFilterRow row = ((FilterGrid) page.getControl("rule")).getFilterGridState().getFilterCondition().getFilterRow().get(0);
		assertEquals("billno", row.getFieldName());
		assertEquals(List.of("PZ"), row.getValue());
		assertTrue(page.isVisible("btn_delete"));
		assertTrue(page.isVisible("btn_save"));

		assertEquals("保存", storedRule("R2").getModel().getValue("operation"));
	}

	@Test
	void storedRuleHidesSaveAndDeleteWithoutModifyAndDeletePerms() {
		// User 1002 lacks the modify and delete permissions, so a stored rule shows no save or
		// delete buttons.
		RequestContext.get().setCurrUserId(1002L);
		assertHidden(storedRule("R1"), "btn_save", "btn_saveandnew", "btn_delete");
	}

	@Test
	void operationButtonOpensChooserWhoseResultFillsTheOperation() {
		PageView page = newRule("paramBizObjectId", NODE, "nodeType", "#entity");
		chooseOperation(page, "returnDataOK");

		// The chooser opens modal and receives the page's node id and the operation-select scene
		// flag as custom params.
		FormShowParameter shown = page.getShownForms().get(0);
		assertEquals("perm_choiceoperationpage", shown.getFormId());
		assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
		assertEquals(NODE, shown.getCustomParam("paramBizObjectId"));
		assertEquals("true", shown.getCustomParam("SceneType_OperationRuleEdit_OpSelect"));
		assertEquals("审核", page.getModel().getValue("operation"));
		assertEquals("audit", page.getModel().getValue("operation_type"));
		assertEquals("audit", page.getModel().getValue("operation_key"));

		PageView cancelled = newRule("paramBizObjectId", NODE, "nodeType", "#entity");
		// A cancel result leaves the operation field empty.
		chooseOperation(cancelled, "returnDataCancel");
		assertEquals(null, cancelled.getModel().getValue("operation"));
	}

	@Test
	void publicRuleChoosesOperationOnlyOnFirstLevelNode() {
		// On a public rule the chooser opens only from a first-level (#first) node; from an entity
		// node the click shows nothing.
		PageView entityNode = newRule("paramIspulic", "1", "nodeType", "#entity");
		entityNode.click("operation");
		assertTrue(entityNode.getShownForms().isEmpty());

		PageView firstLevel = newRule("paramIspulic", "1", "nodeType", AllFuncPermTreeUtil.NODESUFFIX_FIRST);
		firstLevel.click("operation");
		assertEquals(1, firstLevel.getShownForms().size());
	}

	@Test
	void saveRefusesMissingNameOperationFilterAndDuplicateName() {
		PageView page = newRule("paramBizObjectId", NODE, "nodeType", "#entity");
		// Save checks, in order, name, operation, filter and then unique name, and reports only
		// the first failure. That is why each step fills just the next missing piece.
		page.click("btn_save");
		assertEquals("请输入“名称”。", page.getLastNotification());
		page.setValue("name", new LocaleString("新规则"));
		page.click("btn_save");
		assertEquals("请选择一个“操作”。", page.getLastNotification());
		chooseOperation(page, "returnDataOK");
		page.click("btn_save");
		assertEquals("请选择一个过滤条件。", page.getLastNotification());
		page.enterFilter("rule", "billno", "67", "PZ-001");
		// 规则一 is R1's name, so the duplicate check fires. The count staying at three shows that no
		// refused save wrote a row.
		page.setValue("name", new LocaleString("规则一"));
		page.click("btn_save");
		assertEquals("名称“规则一”已存在。", page.getLastNotification());
		assertEquals(3, count("SELECT COUNT(*) FROM t_perm_operationrule"));
	}

	@Test
	void saveStoresRuleWritesIdBackAndSavingAgainUpdatesIt() {
		PageView page = newRule("paramBizObjectId", NODE, "nodeType", "#entity");
		fill(page, "新规则");
		page.click("btn_save");

		assertEquals("保存成功。", page.getLastNotification());
		String ruleId = (String) page.getModel().getValue("operationrule_id");
		// The stored row takes its type and key from the chooser, its object and app from the node
		// id, and the filter text into frule. The name goes to the _l table.
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule WHERE fid = ? AND foperationtype = 'audit' AND foperationkey = 'audit' "
				+ "AND fbizobjectid = 'bd_a' AND fbizappid = 'A1' AND frule LIKE '%PZ-001%'", ruleId));
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule_l WHERE fid = ? AND fname = '新规则'", ruleId));

		// A second save, with the id already in the model, updates the same row: the id is
		// unchanged and the total is four, three seeded plus this one.
		page.setValue("name", new LocaleString("改名规则"));
		page.click("btn_save");
		assertEquals("保存成功。", page.getLastNotification());
		assertEquals(ruleId, page.getModel().getValue("operationrule_id"));
		assertEquals(4, count("SELECT COUNT(*) FROM t_perm_operationrule"));
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule_l WHERE fid = ? AND fname = '改名规则'", ruleId));
	}

	@Test
	void saveAndNewShowsFreshPageWithNewRuleId() {
		PageView parent = newRule();
		// The parent's page id, P1, becomes part of the next page's id: the new rule id plus -op-
		// plus P1.
		parent.getFormShowParameter().setPageId("P1");
		PageView page = PageTestSupport.open(FORM, OperationStatus.ADDNEW, parent, "paramBizObjectId", NODE, "nodeType", "#entity");
		fill(page, "新规则");
		page.click("btn_saveandnew");

		String savedId = (String) page.getModel().getValue("operationrule_id");
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule WHERE fid = ?", savedId));
		// The last shown form is the fresh page. It gets a new rule id and ADDNEW status, and
		// opens in place of the current form.
		FormShowParameter shown = page.getShownForms().get(page.getShownForms().size() - 1);
		String newId = (String) shown.getCustomParam("paramOperationRuleId");
		assertNotEquals(savedId, newId);
		assertEquals(OperationStatus.ADDNEW, shown.getStatus());
		assertEquals(ShowType.InCurrentForm, shown.getOpenStyle().getShowType());
		assertEquals(newId + "-op-P1", shown.getPageId());
	}

	@Test
	void deleteAsksToConfirmAndCancelKeepsTheRule() {
		PageView page = storedRule("R1");
		// Delete asks for confirmation first; nothing is removed until the question is answered.
		page.click("btn_delete");
		assertEquals("删除当前记录后，将无法恢复，确认要删除当前记录吗？", page.getConfirmMessage());
		page.answerConfirm(MessageBoxResult.Cancel);

		assertFalse(page.isClosed());
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule WHERE fid = 'R1'"));
	}

	/**
	 * Clicks delete, confirms with Yes and returns the message the page then shows.
	 */
	private static String deleteAndReadMessage(PageView page) {
		page.click("btn_delete");
		page.answerConfirm(MessageBoxResult.Yes);
		return page.getLastNotification();
	}

	@Test
	void deleteRefusesNewPresetAndEnabledPrivateRules() {
		// A new rule has nothing stored and a preset rule may not go. Once its object link is
		// enabled, a private rule may not go either. The count confirms that none was removed.
		assertEquals("删除失败，新建数据不允许删除。", deleteAndReadMessage(newRule("paramBizObjectId", NODE, "nodeType", "#entity")));
		assertEquals("删除失败，系统预置数据不允许删除。", deleteAndReadMessage(storedRule("R2", "paramIspreset", "true")));
		DB.execute(DBRoute.permission, "UPDATE t_perm_operationruleobj SET fobjenabled = '1'", null);
		assertEquals("删除失败，“启用”状态的数据不允许删除。", deleteAndReadMessage(storedRule("R1")));
		assertEquals(3, count("SELECT COUNT(*) FROM t_perm_operationrule"));
	}

	@Test
	void deleteRefusesPublicRuleUsedByFormsAndDropsLinksToMissingForms() {
		// R3 is public and linked to bd_a, which exists, and to bd_gone, which does not. Delete
		// refuses because of bd_a, yet still drops the bd_gone link.
		DB.execute(DBRoute.permission, "INSERT INTO t_perm_operationruleobj (fid, foperationruleid, fentitytypeid) VALUES "
				+ "('O2', 'R3', 'bd_a'), ('O3', 'R3', 'bd_gone')", null);
		assertEquals("删除失败，该数据被表单“凭证（bd_a）”引用。", deleteAndReadMessage(storedRule("R3", "paramIspulic", "1")));
		assertEquals(0, count("SELECT COUNT(*) FROM t_perm_operationruleobj WHERE fentitytypeid = 'bd_gone'"));

		DB.execute(DBRoute.permission, "INSERT INTO t_perm_operationruleobj (fid, foperationruleid, fentitytypeid) VALUES "
				+ "('O4', 'R3', 'bd_b'), ('O5', 'R3', 'bd_c'), ('O6', 'R3', 'bd_d')", null);
		assertEquals("删除失败，该数据被“凭证（bd_a），单据B（bd_b），单据C（bd_c）”等4个表单引用。",
				deleteAndReadMessage(storedRule("R3", "paramIspulic", "1")));
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule WHERE fid = 'R3'"));
	}

	@Test
	void deleteRemovesRuleNamesAndLinksClearsCachesClosesAndLogs() {
		// Opening the stored rule fills the rule cache. An entry is put into the object cache by
		// hand so that both clears can be seen.
		PageView page = storedRule("R1");
		assertFalse(CacheMrg.getCache(CacheMrg.getType4OperationRule()).isEmpty());
		CacheMrg.getCache(CacheMrg.getType4OperationRuleObj()).put("R1", "O1");
		deleteAndReadMessage(page);

		assertEquals(0, count("SELECT COUNT(*) FROM t_perm_operationrule WHERE fid = 'R1'"));
		assertEquals(0, count("SELECT COUNT(*) FROM t_perm_operationrule_l WHERE fid = 'R1'"));
		assertEquals(0, count("SELECT COUNT(*) FROM t_perm_operationruleobj WHERE foperationruleid = 'R1'"));
		assertTrue(CacheMrg.getCache(CacheMrg.getType4OperationRule()).isEmpty());
		assertTrue(CacheMrg.getCache(CacheMrg.getType4OperationRuleObj()).isEmpty());
		assertTrue(page.isClosed());
		// The log row is JSON. The button key may sit under opbtn or op, and pre_data holds the
		// rule while after_data is empty after a delete.
		String log = DB.query(DBRoute.permission, "SELECT fdata FROM t_bd_log WHERE ftype = 'perm'", null, rs -> rs.next() ? rs.getString(1) : "");
		assertTrue(log.contains("\"opbtn\":\"btn_delete\"") || log.contains("\"op\":\"btn_delete\""), log);
		assertTrue(log.contains("\"op_item_id\":\"R1\"") && log.contains("\"op_item_name\":\"规则一\""), log);
		assertTrue(log.contains("\"pre_data\":\"{") && log.contains("\"after_data\":\"\""), log);
		assertEquals(1, count("SELECT COUNT(*) FROM t_bd_log"));
	}

	@Test
	void failedDeleteRollsBackKeepsThePageOpenAndWritesNoLog() {
		PageView page = storedRule("R1");
		// A table referencing R1 makes the delete of the rule row fail. The link and name rows
		// must survive, so all deletes have to roll back together.
		DB.execute(DBRoute.permission, "CREATE TABLE t_rule_user (fruleid VARCHAR(36) REFERENCES t_perm_operationrule (fid))", null);
		DB.execute(DBRoute.permission, "INSERT INTO t_rule_user VALUES ('R1')", null);
		page.click("btn_delete");
		assertThrows(RuntimeException.class, () -> page.answerConfirm(MessageBoxResult.Yes));

		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationruleobj WHERE foperationruleid = 'R1'"));
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_operationrule_l WHERE fid = 'R1'"));
		assertFalse(page.isClosed());
		assertEquals(0, count("SELECT COUNT(*) FROM t_bd_log"));
	}

	@Test
	void closingAnEditPageReleasesTheRuleLockAndANewPageReleasesNothing() {
		// An ADDNEW page closed with R1's id leaves R1's row in t_perm_mutex; only closing the
		// EDIT page releases it.
		PageTestSupport.open(FORM, OperationStatus.ADDNEW, null, "paramOperationRuleId", "R1").closePage();
		assertEquals(1, count("SELECT COUNT(*) FROM t_perm_mutex WHERE fdataid = 'R1'"));

		storedRule("R1").closePage();
		assertEquals(0, count("SELECT COUNT(*) FROM t_perm_mutex WHERE fdataid = 'R1'"));
	}
}
