/*
 * Drives the page where a single permission operation rule is created, edited or deleted. It works
 * from the rule id, business-object node id, node type and public/preset flags passed in when the
 * page opens. On new-data creation the filter grid's columns are built from the resolved entity,
 * and the model and button visibility are filled in. After binding, the stored rule JSON is loaded
 * into the grid and permission checks hide buttons further. Save validates the fields locally and
 * then hands all values to a "donothing_save" operation as option variables. Delete runs after a
 * confirmation and its own checks, removes the rule and its object links in one transaction,
 * clears caches, and optionally writes a permission log.
 */
package kd.bos.permission.formplugin;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.bd.log.enums.EnumBDLogType;
import kd.bos.bd.log.helper.BDLogHelper;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.OperationHelper;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.formplugin.util.AllFuncPermTreeUtil;
import kd.bos.permission.formplugin.util.PermFormCommonUtil;
import kd.bos.permission.log.helper.ConstantsHelper;
import kd.bos.permission.log.helper.OprLogHelper;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.log.util.PermLogUtil;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.service.user.UserHandOverService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 操作规则编辑页面逻辑
 */
public class OperationRuleEditPlugin extends AbstractFormPlugin {

	/**
	 * Shared by the log writer, the entity-name builder and the save-time filter validation; each
	 * of them logs a failure and carries on instead of rethrowing.
	 */
	private static final Log logger = LogFactory.getLog(OperationRuleEditPlugin.class);

	private static final String PROP_OPERATION_KEY = "operation_key";
	private static final String SYSTEM_TYPE = "bos-permission-formplugin";
	/**
	 * Entity whose new, modify and delete permission items are checked in validatePerm to decide
	 * which toolbar buttons stay visible.
	 */
	private static final String PERM_OPERATIONRULEASSIGN_ENTITY = "perm_operationruleassign";
	/**
	 * Enabled flag on a perm_operationruleobj row; the delete check loads only this field for
	 * private rules.
	 */
	private static final String ENABLE = "objenabled";// 启用
	/**
	 * Field on perm_operationruleobj that points back to its operation rule; it filters the
	 * private-rule delete check.
	 */
	private static final String RULE_ID = "operationrule";// 操作规则id，操作规则适用对象的字段名
	/**
	 * Column read from each row of the public-rule delete query, which selects fentitytypeid from
	 * t_perm_operationruleobj.
	 */
	private static final String PROP_ENTITYTYPEID = "fentitytypeid";// 实体标识

	@Override
	public void initialize() {
		super.initialize();
		// Listeners are attached once, during initialize, so the "operation" and "toolbarap"
		// controls must exist on the form at this point.
		addListener();
	}

	/**
	 * 返回界面传入的操作规则id
	 *
	 * @return 操作规则id
	 */
	private String getOperationRuleId() {
		// Null when the page is opened without a rule id; getOperationRuleData and beforeClosed
		// then treat the page as having no stored rule.
		return (String) this.getView().getFormShowParameter().getCustomParam("paramOperationRuleId");
	}

	/**
	 * 返回打开界面时带过来的业务对象参数
	 * 
	 * @return 打开界面时带过来的业务对象参数
	 */
	private String getBizObject() {
		return (String) this.getView().getFormShowParameter().getCustomParam("paramBizObjectId");
	}
	
	/**
	 * 返回打开界面时带过来的节点类型参数
	 * 
	 * @return 打开界面时带过来的节点类型参数
	 */
	private String getNodeType() {
		return (String) this.getView().getFormShowParameter().getCustomParam("nodeType");
	}

	/**
	 * 从节点id中提取出单据类型id
	 * 
	 * @param pNodeId
	 *            节点id
	 * @return 实体类型标识
	 */
	private String getEntityNumFromNodeId(String pNodeId) {
		// The node id is first reduced to a form number by the tree utility.
		String entityNum = AllFuncPermTreeUtil.getEntityNumFromNodeId(pNodeId);
		// The form config then maps that form number to its entity type id, which may differ from
		// the form number.
		entityNum = FormMetadataCache.getFormConfig(entityNum).getEntityTypeId();
		return entityNum;
	}

	/**
	 * 从节点id中提取出应用标识（位于'@'与'#'之间）
	 * 
	 * @param pNodeId
	 *            节点id
	 * @return 应用标识
	 */
	private String getAppIdFromNodeId(String pNodeId) {
		// Takes the text between the first '@' and the first '#', so a node id "a@b#c" gives "b".
		// Both characters must be present with '@' before '#', or substring throws.
		return pNodeId.substring(pNodeId.indexOf('@') + 1, pNodeId.indexOf('#'));
	}

	/**
	 * 返回打开界面时带过来的是否公共的参数
	 * 
	 * @return 打开界面时带过来的是否公共的参数
	 */
	private boolean getIsPublic() {
		String ispublic = (String) this.getView().getFormShowParameter().getCustomParam("paramIspulic");
		// Only the strings "1" and "true" count as public; null or any other value gives false.
		return "1".equals(ispublic) || "true".equals(ispublic);
	}

	private String getPreset() {
		String isPreset = (String) this.getView().getFormShowParameter().getCustomParam("paramIspreset");
		// An empty or missing parameter becomes "false", so initializeData can call equals on the
		// result without a null check.
		if (StringUtils.isEmpty(isPreset)) {
			isPreset = "false";
		}
		return isPreset;
	}

	/**
	 * 获取操作规则实体数据
	 * 
	 * @return 操作规则实体数据
	 */
	private DynamicObject getOperationRuleData() {
		String operationRuleId = getOperationRuleId();
		// A missing id means there is no stored rule to load, and callers read the null as a new,
		// unsaved rule.
		if (StringUtils.isEmpty(operationRuleId)) {
			return null;
		}
		// Reads through the cache by primary key. Both initializeData and
		// initializeFilterCondition call this, so the rule is looked up twice per open.
		return BusinessDataServiceHelper.loadSingleFromCache(
				"perm_operationrule", new QFilter[] { new QFilter("id", "=", operationRuleId) });
	}

	/**
	 * 初始化过滤器
	 */
	private void initializeFilterCondition() {
		DynamicObject operationRule = getOperationRuleData();
		if (operationRule == null) {
			return;
		}
		// The "rule" field holds the filter condition as serialized JSON.
		String ruleJson = operationRule.getString("rule");

		// Backslashes in the stored JSON are normalized by PermCommonUtil before the string is
		// deserialized into a FilterCondition.
		ruleJson = PermCommonUtil.replaceBackSlach(ruleJson);
		FilterCondition filterCondition = SerializationUtils.fromJsonString(ruleJson, FilterCondition.class);

		FilterGrid filterGrid = this.getControl("rule");
		// Runs from afterBindData, after setFilterColumn has already given the grid its columns,
		// so the condition's fields can be matched to columns.
		filterGrid.SetValue(filterCondition);
		this.getView().updateView("rule");
	}

	/**
	 * 初始化数据
	 */
	private void initializeData() {
		String strIsPreset = getPreset();
		boolean isPublic = getIsPublic();
		String bizObjectId = getBizObject();
		String nodeType = getNodeType();
		// getPreset never returns null, so this comparison is safe; only the exact string "true"
		// sets the preset flag.
		boolean isPreset = strIsPreset.equals("true");

		// 设置公共
		if (isPublic) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "bizobject" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bizapp" });
			this.getModel().setValue("ispublic", isPublic);
		}

		// 设置预置
		if (isPreset) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "bizobject" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bizapp" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_delete" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_save" });//保存
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_saveandnew" });//保存并新增
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_applyorg" });
			PermFormCommonUtil.setFilterGridAddBtnVisible(this.getView(), "rule", false);
			this.getView().setEnable(Boolean.FALSE, new String[] { "name" });
			this.getView().setEnable(Boolean.FALSE, new String[] { "operation" });
			this.getView().setEnable(Boolean.FALSE, new String[] { "rule" });

			this.getModel().setValue("ispreset", isPreset);
		}
		
		// 仅对象节点显示 btn_applyorg
		if ("#entity".equals(nodeType)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "btn_applyorg" });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_applyorg" });
		}
		
		// 公共对象级别，前端规则条件也不能保存修改
		if (isPublic && "#entity".equals(nodeType)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_delete" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_save" });//保存
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_saveandnew" });//保存并新增
			PermFormCommonUtil.setFilterGridAddBtnVisible(this.getView(), "rule", false);
			this.getView().setEnable(Boolean.FALSE, new String[] { "name" });
			this.getView().setEnable(Boolean.FALSE, new String[] { "operation" });
			this.getView().setEnable(Boolean.FALSE, new String[] { "rule" });
		}
		
		String entityNum = null;
		String appId = null;
		// Only node ids ending in "#entity" resolve to an entity and app. For any other node both
		// values stay null, and the bizobject and bizapp fields are set to null.
		if (bizObjectId != null && bizObjectId.endsWith("#entity")) {
			entityNum = getEntityNumFromNodeId(bizObjectId);
			appId = getAppIdFromNodeId(bizObjectId);
		}
		getModel().setValue("bizobject", entityNum);
		getModel().setValue("bizapp", appId);

		DynamicObject operationRule = getOperationRuleData();
		// No stored rule means a new record: delete is hidden and none of the stored fields below
		// are loaded.
		if (operationRule == null) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_delete" });
			return;
		}
		String operationRuleId = getOperationRuleId();
		ILocaleString operationRuleName = operationRule.getLocaleString("name");
		String operationType = operationRule.getString("operation_type");
		String operationKey = operationRule.getString(PROP_OPERATION_KEY);

		// Both maps are keyed by the entity resolved above, which is null when the node is not an
		// entity node.
		Map<String, String> operationInfoMap = OperationHelper.getOperationTypeInfoMap(entityNum);
		Map<String, String> operationKeyMap = OperationHelper.getOperationInfoMap(entityNum);
		// The display name comes from the operation-type map first. A stored operation key then
		// overrides it with the key map's entry, which can be null if the key is not in that map.
		String operationName = operationInfoMap.get(operationType);
		if (StringUtils.isNotEmpty(operationKey) && (operationKeyMap!=null)) {
			operationName = operationKeyMap.get(operationKey);
		}

		IDataModel iDataModel = this.getModel();		
		iDataModel.setValue("operationrule_id", operationRuleId);
		iDataModel.setValue("name", operationRuleName);
		iDataModel.setValue("operation_type", operationType);
		iDataModel.setValue("operation", operationName);
		iDataModel.setValue(PROP_OPERATION_KEY, operationKey);
	}

	/**
	 * 注册事件监听器
	 */
	private void addListener() {
		TextEdit operation = this.getControl("operation");
		operation.addButtonClickListener(new ClickListener() {
			@Override
			public void click(EventObject evt) {
				// Clicking the button on the operation field opens the operation chooser, whose
				// result comes back through closedCallBack.
				showChoiceOperationPage();
			}
		});

		Toolbar toolbar = this.getControl("toolbarap");
		toolbar.addItemClickListener(new ItemClickListener() {
			
			@Override
			public void itemClick(ItemClickEvent evt) {
				String itemKey = evt.getItemKey();
				
				// Captured before the save runs and passed as the "operationrule_id" variable, so
				// the save operation sees the id the page held when the button was pressed.
				String preOprId = (String) getModel().getValue("operationrule_id");
				
				switch (itemKey) {
				case "btn_save":
				case "btn_saveandnew":
					// Local checks (name, operation, non-empty filter, unique names) must pass
					// before anything is sent to the save operation.
					if (!validateForSave()) {
						return;
					}
					
					String localeOpRuleName = ((ILocaleString) getModel().getValue("name")).getLocaleValue();
					String opType = (String) getModel().getValue("operation_type");
					String operationKey = (String) getModel().getValue(PROP_OPERATION_KEY);
					Boolean isPreset = (Boolean) OperationRuleEditPlugin.this.getModel().getValue("ispreset");
					DynamicObject entityType = (DynamicObject) getModel().getValue("bizobject");
					DynamicObject bizApp = (DynamicObject) getModel().getValue("bizapp");
					// Public status is passed on as "1" or "0", taken from the open parameter
					// rather than from the model field.
					String isPublic = OperationRuleEditPlugin.this.getIsPublic() ? "1" : "0";
					
					String entityTypeNumber = null;
					String bizAppId = null;
					// App id is read only when a business object is set, because it is taken from
					// the same business-object context.
					if (entityType != null) {
						entityTypeNumber = entityType.getString("number");
						bizAppId = bizApp.getString("id");
					}
					
					FilterGrid filterGrid = (FilterGrid)OperationRuleEditPlugin.this.getView().getControl("rule");
					FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
					FilterCondition filterCondition = filterGridState.getFilterCondition();
					// The grid's current condition, not the stored one, is serialized so unsaved
					// edits in the grid are what get saved.
					String filterConditionJson = SerializationUtils.toJsonString(filterCondition);
					
					// Every value the save needs travels as an option variable on the
					// "donothing_save" operation, together with the rule id from the open
					// parameter and the page's app id.
					OperateOption opt = OperateOption.create();
					opt.setVariableValue("operationrule_id", preOprId);
					opt.setVariableValue("OperationRuleIdFromFSP", OperationRuleEditPlugin.this.getOperationRuleId());
					opt.setVariableValue("filterConditionJson", filterConditionJson);
					opt.setVariableValue("bos_perm_fromview_name", localeOpRuleName);
					opt.setVariableValue("itemKey", "btn_saveandnew");
					opt.setVariableValue("bos_perm_fromview_opType", opType);
					opt.setVariableValue("bos_perm_fromview_operationKey", operationKey);
					opt.setVariableValue("bos_perm_fromview_bizobject", entityTypeNumber);
					opt.setVariableValue("bos_perm_fromview_bizapp", bizAppId == null ? "" : bizAppId);
					opt.setVariableValue("bos_perm_fromview_isPublic", isPublic);
					opt.setVariableValue("bos_perm_fromview_isPreset", isPreset == null ? "false" :isPreset.toString() );
					opt.setVariableValue("appIdFromView", OperationRuleEditPlugin.this.getView().getFormShowParameter().getAppId());
					opt.setVariableValue("bos_perm_formop_invokeFromView", "true");
					
					String currentFormNum = "perm_operationrule_edit";
					DynamicObject curObj = (DynamicObject) OperationRuleEditPlugin.this.getModel().getDataEntity(true);
					// The current data entity is passed as the single target object of the
					// operation.
					OperationResult opResult = OperationServiceHelper.executeOperate("donothing_save", currentFormNum, new DynamicObject[] { curObj }, opt);

					if (opResult.isSuccess()) {
						OperationRuleEditPlugin.this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
								"OperationRuleEditPlugin_2", SYSTEM_TYPE, new Object[0]), 2000);
						
						// 回写保存后的操作规则id
						Map<String, String> customData = opResult.getCustomData();
						// The operation can return the saved rule id in its custom data. If that
						// map or key is missing or empty, the model keeps its previous id.
						String savedRuleId = customData != null ? customData.get("afterSave_opRuleId") : null;
						if (StringUtils.isNotEmpty(savedRuleId)) {
							OperationRuleEditPlugin.this.getModel().setValue("operationrule_id", savedRuleId);
						}
						
						// Save-and-new reopens a fresh page only after a successful save. A failed
						// save leaves the current page in place with a tip message.
						if (itemKey.equals("btn_saveandnew")) {
							addNew();
						}
					} else {
						// The failed operation result is turned into a PermResult just to obtain a
						// readable message.
						PermResult permResult = OperationHelper.returnPermResultByOpResult(opResult);
						OperationRuleEditPlugin.this.getView().showTipNotification(permResult.getMsg());
					}

					break;

				case "btn_delete":
					ifDel();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 操作事件日志化
	 * 
	 * @param op
	 *            操作事件
	 * @param opbtn
	 *            操作按钮
	 * @param opItemId
	 *            操作记录Id
	 * @param opItemName
	 *            操作记录名称
	 * @param preData
	 *            操作前数据
	 * @param afterData
	 *            操作后数据
	 * @param permLogBusiType
	 *            日志业务类型，一级
	 */
	private void oprEvent2PermLog(String op, String opbtn, String opItemId, String opItemName, String preData, String afterData, PermLogBusiType permLogBusiType) {
		// Any failure while building or writing the log entry is caught and logged as a warning,
		// so logging never interrupts the delete that called it.
		try {
			String formNum = this.getModel().getDataEntityType().getName();
			// The log's app id is resolved from the form number and the app id the page was opened
			// with, and the cloud id is looked up from that app.
			String appId = AppHelper.getCurAppId(formNum, this.getView().getFormShowParameter().getAppId());
			String cloudId = AppHelper.getMetaAppInfo(appId).getCloudId();

			Map<String, Object> map = new HashMap<>();
			map.put("number", PermLogUtil.getPermLogFnumber());
			// A null business type gives empty busi_from and busi_type values instead of failing.
			map.put("busi_from", null == permLogBusiType ? "" : permLogBusiType.getBusiTypeDesc());
			map.put("busi_type", null == permLogBusiType ? "" : permLogBusiType.getBusiType());
			map.put("cloud_id", cloudId);
			map.put("app_id", appId);
			map.put("form_identity", formNum);
			map.put("op", op);
			map.put("opbtn", opbtn);
			map.put("interface_method", "kd.bos.permission.formplugin.OperationRuleEditPlugin.oprEvent2PermLog");
			map.put("op_item_id", opItemId);
			map.put("op_item_name", opItemName);
			map.put("pre_data", preData);
			map.put("after_data", afterData);

			// Stays empty unless a business object is set on the model. It feeds the affected-user
			// description for the log.
			String bizAppId = "";
			DynamicObject entityType = (DynamicObject) this.getModel().getValue("bizobject");
			DynamicObject bizApp = (DynamicObject) this.getModel().getValue("bizapp");

			if (entityType != null) {
				bizAppId = bizApp.getString("id");
			}
			map.put("op_desc", ConstantsHelper.getOprAffectUserDesc(bizAppId, permLogBusiType));
			List<Map<String, Object>> list = new ArrayList<>();
			list.add(map);
			// A single-entry permission-type log is written through BDLogHelper.
			BDLogInfo info = new BDLogInfo(EnumBDLogType.PERM.getType(), list, true);
			BDLogHelper.addBDLog(info);
		} catch (Exception e) {
			logger.warn("OperationRuleEditPlugin.oprEvent2PermLog error, opItemId:{}, opItemName:{}", opItemId, opItemName, e);
		}
	}

	/**
	 * 二次确认框,确定删除当前记录
	 */
	private void ifDel() {
		// The callback id "del" is what confirmCallBack checks before it deletes.
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("del", this);
		this.getView().showConfirm(ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗？",
				"OperationRuleEditPlugin_1", SYSTEM_TYPE, new Object[0]), MessageBoxOptions.OKCancel,
				confirmCallBacks);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);

		// Only an OK/Yes answer to the "del" confirmation leads to delete; other confirmations and
		// Cancel are ignored.
		if (e.getResult() == MessageBoxResult.Yes && e.getCallBackId().equals("del")) {
			delete();
		}
	}

	/**
	 * 删除当前操作规则
	 */
	private boolean delete() {
		// Stops with a tip message for new, preset, referenced or enabled rules; nothing is
		// deleted in those cases.
		if(!validateForDel()) {
			return false;
		}

		String opRuleId = (String) getModel().getValue("operationrule_id");
		String langStr = RequestContext.get().getLang().name();

		String preData = ""; // 删除前的数据
		PermLogBusiType oprDelBusiType = null;
		// The "before" image is captured while the rule still exists, and only when permission
		// logging is enabled.
		boolean enablePermLog = PermCommonUtil.isEnablePermLog();
		if (enablePermLog) {
			// 操作删除业务类型
			oprDelBusiType = PermLogService.getPermLogBusiType("opr_del");
			
		}	
		if (enablePermLog) {
			preData = OprLogHelper.oprEventImage(opRuleId, langStr, false, oprDelBusiType, null, null, null);
		}
		
		// Both deletes and the cache clears share one transaction. Link rows in
		// perm_operationruleobj are removed before the rule itself.
		try (TXHandle h = TX.required()) {
			try {
				// 删除操作规则和适用对象中间表
				DeleteServiceHelper.delete("perm_operationruleobj",
						new QFilter[] { new QFilter("operationrule", "=", opRuleId) });

				// 删除操作规则
				DeleteServiceHelper.delete("perm_operationrule",
						new QFilter[] { new QFilter("id", "=", opRuleId) });				
				
				// 清缓存
				CacheMrg.clearCache(CacheMrg.getType4OperationRule());
				// Rule and rule-object caches are cleared so later permission checks do not see
				// the deleted rule.
				CacheMrg.clearCache(CacheMrg.getType4OperationRuleObj());

			} catch (Exception e) {
				// An exception marks the transaction for rollback and is thrown on, so the page
				// stays open and no deletion log is written.
				h.markRollback();
				throw e;
			}
		}

		// The view is closed before logging, but the model values read below are still taken from
		// this plugin's model.
		this.getView().close();

		if (enablePermLog) {
			String opRuleName = ((ILocaleString) getModel().getValue("name")).getLocaleValue();
			// The "after" image is built with the earlier pre-data passed in.
			String afterData = OprLogHelper.oprEventImage(opRuleId, langStr, true, oprDelBusiType, null, null, preData);
			String opbtn = kd.bos.permission.cache.helper.ConstantsHelper.getDel();
			oprEvent2PermLog("btn_delete", opbtn, opRuleId, opRuleName, preData, afterData, oprDelBusiType);
		}
		return true;
	}

	/**
	 * 新增操作规则
	 */
	private void addNew() {
		FormShowParameter param = this.getView().getFormShowParameter();

		// A fresh id is generated for the next rule and passed as the open parameter, so the
		// reopened page treats it as the rule id.
		String ruleId = ORM.create().genStringId("perm_operationrule");
		IFormView parentView = this.getView().getParentView();
		// The page id joins the new rule id with the parent's page id, for example "R-op-P", or
		// "R-op-" when there is no parent view.
		String newPageId = ruleId + "-op-" + (null == parentView ? "" : parentView.getPageId());

		// The same show parameter is reused, so the business object, node type and public and
		// preset flags carry over to the new page, which opens in place in ADDNEW status.
		param.getOpenStyle().setShowType(ShowType.InCurrentForm);
		param.setCustomParam("paramOperationRuleId", ruleId);
		param.setPageId(newPageId);
		param.setStatus(OperationStatus.ADDNEW);

		this.getView().showForm(param);
	}

	/**
	 * 新建数据后设置过滤字段并初始化数据
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		 // Columns must be set before data is initialized, and before afterBindData applies any
		 // stored condition to the grid.
		 setFilterColumn();
		 initializeData();
	}

	/**
	 * 设置过滤器字段
	 */
	private void setFilterColumn() {
		String bizObjectId = getBizObject();
		// With no business object passed in, a default entity from PermFormCommonUtil is used.
		if (StringUtils.isEmpty(bizObjectId)) {
			bizObjectId = PermFormCommonUtil.getOperationRuleEntity();
		}
		FilterGrid filterGrid = this.getControl("rule");
		if (bizObjectId != null && bizObjectId.contains("#")) {
			// Node ids containing '#' are reduced to an entity type id first. The form config
			// lookup after that maps whatever form number remains to its entity type id.
			bizObjectId = getEntityNumFromNodeId(bizObjectId);
		}
		bizObjectId = FormMetadataCache.getFormConfig(bizObjectId).getEntityTypeId();

		MainEntityType entityType = EntityMetadataCache.getDataEntityType(bizObjectId);
		GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(entityType);
		// Fields based on multi-select base data are included in the filter field list.
		getFilterFieldsParameter.setNeedMulBasedataField(true);
		// 添加自定义比较枚举类型
		UserHandOverService.addCustomCompareType(filterGrid, getFilterFieldsParameter);
		List<Map<String, Object>> filterColumns = EntityTypeUtil.createFilterColumns(getFilterFieldsParameter);
		filterGrid.setEntityNumber(entityType.getName());
		// 清理额外的字段
		PermCommonUtil.removeExtraColumn(filterColumns, entityType);
		filterGrid.setFilterColumns(filterColumns);
	}

	/**
	 * 重写绑定数据事件
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Loads the stored condition first and then checks permissions. Because this runs after
		// initializeData, the permission check can only hide more buttons, never show them again.
		initializeFilterCondition();
		validatePerm();
	}

	/**
	 * 权限校验
	 */
	private void validatePerm() {
		// EDIT status means an existing rule is open; any other status is treated as a new rule.
		boolean isEdit = OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus());// 编辑页面为true
		boolean hasNewPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
				this.getView().getFormShowParameter().getAppId(), PERM_OPERATIONRULEASSIGN_ENTITY,
				"47156aff000000ac");// 新增权限
		boolean hasModifyPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
				this.getView().getFormShowParameter().getAppId(), PERM_OPERATIONRULEASSIGN_ENTITY,
				"4715a0df000000ac");// 修改权限
		boolean hasDeletePerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
				this.getView().getFormShowParameter().getAppId(), PERM_OPERATIONRULEASSIGN_ENTITY,
				"4715e1f1000000ac");// 删除权限		

		// 编辑页面且没有修改权限，不显示保存/保并新
		if (isEdit && !hasModifyPerm) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_save" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_saveandnew" });
		}

		// 不是编辑(即新建)且没有新建权限，不显示保存/保并新
		if (!isEdit && !hasNewPerm) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_save" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_saveandnew" });
		}

		// 没有删除的权限,不显示删除
		if (!hasDeletePerm) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btn_delete" });
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// Only results from the operation chooser opened by showChoiceOperationPage are handled
		// here.
		if (!"perm_choiceoperationpage".equals(actionId)) {
			return;
		}
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		String result = (String) returnData.get("returnDataResult");
		// A cancelled chooser leaves the current operation fields unchanged.
		if ("returnDataCancel".equals(result)) {
			return;
		}

		// The chooser returns the key, type and display name of the selected operation, and all
		// three are copied into the model.
		Map<String, String> operationInfo = (Map<String, String>) returnData.get("returnDataSelectedOperationInfo");

		String operationKey = operationInfo.get("infoOperationKey");
		String operationType = operationInfo.get("infoOperationType");
		String operationName = operationInfo.get("infoOperationName");

		IDataModel iDataModel = this.getModel();
		iDataModel.setValue("operation", operationName);
		iDataModel.setValue("operation_type", operationType);
		iDataModel.setValue(PROP_OPERATION_KEY, operationKey);
	}

	/**
	 * 打开操作选择界面
	 */
	private void showChoiceOperationPage() {
		boolean isPublic = getIsPublic();
		String nodeType = getNodeType();
		// For public rules the chooser opens only when the node type equals
		// AllFuncPermTreeUtil.NODESUFFIX_FIRST; otherwise the click does nothing.
		if (isPublic && !AllFuncPermTreeUtil.NODESUFFIX_FIRST.equals(nodeType)) {
			return;
		}

		Map<String, Object> param = new HashMap<>();
		param.put("formId", "perm_choiceoperationpage");
		FormShowParameter fsp = FormShowParameter.createFormShowParameter(param);

		// The action id given here is the one closedCallBack filters on.
		fsp.setCloseCallBack(new CloseCallBack(this, "perm_choiceoperationpage"));
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		// The chooser gets the same business-object node id this page received, so it lists
		// operations for that object.
		fsp.setCustomParam("paramBizObjectId", getBizObject());
        fsp.setCustomParam("SceneType_OperationRuleEdit_OpSelect", "true");// 操作选择新的场景
		this.getView().showForm(fsp);
	}
	
	/**
	 * 删除校验
	 * @return boolean
	 */
	private boolean validateForDel() {
		// An empty rule id means the record was never saved, so there is nothing to delete.
		String opRuleId = (String) getModel().getValue("operationrule_id");
		boolean isPreset = (boolean) getModel().getValue("ispreset");
		if (StringUtils.isEmpty(opRuleId)) {
			getView().showTipNotification(ResManager.loadKDString("删除失败，新建数据不允许删除。",
					"OperationRuleEditPlugin_3", SYSTEM_TYPE, new Object[0]));
			return false;
		}
		// 系统预置数据不允许删除
		if (isPreset) {			
			getView().showTipNotification(ResManager.loadKDString("删除失败，系统预置数据不允许删除。",
					"OperationRuleEditPlugin_4", SYSTEM_TYPE, new Object[0]));
			return false;
		}

		boolean isPublic = (boolean) getModel().getValue("ispublic");
		// 公共
		if (isPublic) {
			// For a public rule, the entities of all its enabled link rows are collected. The rule
			// id is bound as a parameter.
			StringBuilder sql = new StringBuilder()
					.append("select  fentitytypeid from t_perm_operationruleobj where fobjenabled = '1' and foperationruleid = ")
					.append("?");
			List<String> entities = DB.query(DBRoute.permission, sql.toString(), new Object[]{opRuleId}, rs -> {
				List<String> result = new ArrayList<>(8);
				while (rs.next()) {
					String fentitytypeid = rs.getString(PROP_ENTITYTYPEID);
					result.add(fentitytypeid);
				}
				return result;
			});
			// Filters the list down to entities that still exist in metadata. As a side effect it
			// also deletes link rows for entities that no longer exist.
			List<String> existEntities = getExistEntities(entities);
			// 是否有适用对象
			if (null != existEntities && !existEntities.isEmpty()) {
				int count = existEntities.size();
				// 适用对象超过3个时二次提示
				if (count > 3) {
					List<String> idArray = existEntities.subList(0, 3);
					String entityTypeAndName = getEntityTypeAndName(idArray);
					getView().showTipNotification(
							ResManager.loadKDString("删除失败，该数据被“%1$s”等%2$s个表单引用。", "OperationRuleEditPlugin_5",
									SYSTEM_TYPE, new Object[] { entityTypeAndName, Integer.valueOf(count) }));
					return false;
				}
				//如果小于或等于3个二次提示
				String entityTypeAndName = getEntityTypeAndName(existEntities);
				getView().showTipNotification(
						ResManager.loadKDString("删除失败，该数据被表单“%s”引用。", "OperationRuleEditPlugin_6",
								SYSTEM_TYPE, new Object[] { entityTypeAndName }));
				return false;
			}
			
		} else {// 私有
			// A private rule is blocked only when its link row, if one exists, is enabled. With no
			// link row the rule counts as disabled.
			boolean enabled = false;
			QFilter qFilter = new QFilter(RULE_ID, "=", opRuleId);
			DynamicObject operationRuleData = BusinessDataServiceHelper
					.loadSingle("perm_operationruleobj", ENABLE, new QFilter[] { qFilter });
			if (operationRuleData != null) {
				enabled = (boolean) operationRuleData.get(ENABLE);
			}

			// "启用"状态的数据不允许删除
			if (enabled) {
				getView().showTipNotification(ResManager.loadKDString("删除失败，“启用”状态的数据不允许删除。",
						"OperationRuleEditPlugin_7", SYSTEM_TYPE, new Object[0]));
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据实体标识获取实体标识和名称拼接的字符串
	 * @param entityTypeIds
	 * @return
	 */
	private String getEntityTypeAndName(List<String> entityTypeIds) {
		// Builds "Name（id）" entries joined by a full-width comma. For ids a and b this gives
		// "A（a），B（b）", using each entity's localized display name.
		if(CollectionUtils.isEmpty(entityTypeIds)) {
			return "";
		}
		StringBuilder entityInfo = new StringBuilder();
		int size = entityTypeIds.size();
		boolean isFirstTime = true;
		for (int j = 0; j < size; j++) {
			String entityTypeId = entityTypeIds.get(j);
			String localEntityName = "";
			try {
				// An entity whose metadata cannot be read is logged and skipped, so it adds no
				// entry and no separator.
				localEntityName = EntityMetadataCache.getDataEntityType(entityTypeId).getDisplayName()
						.getLocaleValue();
			} catch (Exception e) {
				logger.warn(e.getLocalizedMessage(), e);
				continue;
			}
			if (!isFirstTime) {
				entityInfo.append('，');
			} else {
				isFirstTime = false;
			}
			entityInfo.append(localEntityName).append('（').append(entityTypeId).append('）');

		}
		return entityInfo.toString();
	}
	
	/**
	 * 通过实体集合获取已解析的实体集合
	 * @param entityNums 实体集合
	 * @return
	 */
	private List<String> getExistEntities(List<String> entityNums) {
		
		// Returns null rather than an empty list for empty input, and validateForDel checks for
		// null before using the result.
		if (CollectionUtils.isEmpty(entityNums)) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
        // One placeholder is generated per entity number, and the numbers are bound as parameters,
        // not written into the SQL.
        sql.append("select fnumber from t_meta_entitydesign where fnumber in ")
        	.append(arrayToSql(entityNums));
        
		List<String> existEntities = DB.query(DBRoute.meta,  sql.toString(), entityNums.toArray(), new ResultSetHandler<List<String>> () {
        	
        	@Override
        	public List<String> handle(ResultSet rs) throws Exception {
        		List<String> result = new ArrayList<>(8);
                while (rs.next()) {
                	String entityNum = rs.getString("fnumber");
                    result.add(entityNum);
                }
                return result;
        	}
		});
		// Fewer rows than requested means some of the referenced entities no longer exist in
		// metadata.
		if (entityNums.size() > existEntities.size()) {
			
			// 从待查询实体中删除已存在的实体
			if (!CollectionUtils.isEmpty(existEntities)) {
				// Mutates the caller's list in place, leaving only the entity numbers that were
				// not found.
				entityNums.removeAll(existEntities);
			}
			// 对过期的实体执行删除
			if (!entityNums.isEmpty()) {
				StringBuilder operationDelSql = new StringBuilder();
				// Removes link rows for the missing entities from t_perm_operationruleobj,
				// whatever rule they belong to.
				operationDelSql.append("DELETE FROM t_perm_operationruleobj WHERE fentitytypeid in ")
					.append(arrayToSql(entityNums));
				DB.execute(DBRoute.permission, operationDelSql.toString(), entityNums.toArray());
			}
			
			return existEntities;
		}
		return existEntities;
	}
	
	/**
	 * 按集合大小生成 SQL 的 in 占位符列表，如 "( ?,? )"
	 */
	private String arrayToSql(List<String> array) {
		// Empty input gives null. Otherwise the result has one placeholder per element, for
		// example "( ?,?,? )" for three items.
		if (CollectionUtils.isEmpty(array)) {
			return null;
		}
		StringBuilder sqlArray = new StringBuilder();
		boolean isFirst = true;
		for (String entityNum : array) {
			if (isFirst) {
				sqlArray.append("( ").append('?');
				isFirst = false;
			} else {
				sqlArray.append(',').append('?');
			}
		}
		sqlArray.append(" )");
		return sqlArray.toString();
	}

	private boolean validateForSave() {

		String operationRuleId = (String) this.getModel().getValue("operationrule_id");
		// An empty model id means this is a new rule, which changes the duplicate-name query
		// below.
		boolean ifNewOpRule = StringUtils.isEmpty(operationRuleId);

		ILocaleString operationRuleName = (ILocaleString) this.getModel().getValue("name");
		String operationRuleOperationType = (String) this.getModel().getValue("operation_type");
		
		FilterGrid filterGrid = (FilterGrid)this.getView().getControl("rule");
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		FilterCondition filterCondition = filterGridState.getFilterCondition();
		List<SimpleFilterRow> simpleFilterRows = filterCondition == null ? null : filterCondition.getFilterRow();


        String errorMsg = null;
		// The checks run in order and only the first failure's message is kept. The
		// name-uniqueness query runs only after name, operation and filter rows are all present.
		if (operationRuleName == null || operationRuleName.isEmpty()) {
			//名字不能为空
			errorMsg = ResManager.loadKDString("请输入“名称”。", "OperationRuleEditPlugin_8", SYSTEM_TYPE, new Object[0]);
			
		} else if (StringUtils.isEmpty(operationRuleOperationType)){
			//操作类型不能为空
			errorMsg = ResManager.loadKDString("请选择一个“操作”。", "OperationRuleEditPlugin_9", SYSTEM_TYPE, new Object[0]);
			
		} else if (simpleFilterRows == null || simpleFilterRows.isEmpty()) {
			//规则不能为空
			errorMsg = ResManager.loadKDString("请选择一个过滤条件。", "OperationRuleEditPlugin_10", SYSTEM_TYPE, new Object[0]);
			
		} else {
			//多语言名称不能重复
			int size = operationRuleName.values().size();
			// One placeholder is added per localized name value. An existing rule gets one more
			// parameter that excludes its own row. For example, two language values on an existing
			// rule give "IN (?,?) and fid != ?" with three parameters.
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT fname FROM t_perm_operationrule_l WHERE fname IN (");
			Object[] param;
			if (ifNewOpRule) {
				param = new Object[size];
			} else {
				param = new Object[size+1];
			}
			int i=0;
			for (String name : operationRuleName.values()) {
				sql.append('?');
				if (i != (size-1)) {
					sql.append(',');
				}
				param[i] = name;
				
				i++;
			}
			sql.append(") ");
			if (!ifNewOpRule) {
			    sql.append(" and fid != ? ");
			    param[size] = operationRuleId;
			}
			
			Set<String> existsNames = DB.query(DBRoute.permission, sql.toString(), param, new ResultSetHandler<Set<String>>(){
			    @Override
			    public Set<String> handle(ResultSet rs) throws Exception {
			    	Set<String> resultList = new HashSet<>(16);
				    while (rs.next()) {
					    String name = rs.getString(1);
					    resultList.add(name);
				    }
				    return resultList;
			    }});
			if (!CollectionUtils.isEmpty(existsNames)) {
				// The set's bracketed form is stripped, so names A and B show as "A, B" in the
				// message.
				errorMsg = ResManager.loadKDString("名称“%s”已存在。", "OperationRuleEditPlugin_11", SYSTEM_TYPE, new Object[] {existsNames.toString().replaceAll("\\[", "").replaceAll("\\]", "")});
			}
		}
		
		
		DynamicObject entityType = (DynamicObject) this.getModel().getValue("bizobject");
		String entityTypeNumber = null;
		if (entityType != null) {
			entityTypeNumber = entityType.getString("number");
		}

        // 过滤条件校验
        try {
            // Validation runs on a JSON round-trip copy, so the grid's own condition object is not
            // changed. Rules without a business object are validated against "bos_billorgtpl".
            FilterCondition fcCopy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterCondition), FilterCondition.class);
            if (StringUtils.isNotEmpty(entityTypeNumber)) {
                PermCommonUtil.validateFilterCondition(entityTypeNumber, fcCopy, true);
            } else {
                PermCommonUtil.validateFilterCondition("bos_billorgtpl", fcCopy, true);
            }
        } catch (Exception e) {
            logger.error(e);
        }
		
		// Any collected message is shown as a tip, and the save handler stops before calling the
		// operation.
		if (StringUtils.isNotEmpty(errorMsg)) {
			getView().showTipNotification(errorMsg);
			return false;
		}
		return true;
	}
	
	/**
	 * 关闭之前释放锁
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		String operationRuleId = getOperationRuleId();
		// On close of a page opened in EDIT status, the "modify" mutex on perm_operationrule is
		// released for this rule id. New-rule pages release nothing.
		if (null != operationRuleId) {		
			OperationStatus status = this.getView().getFormShowParameter().getStatus();
			if (OperationStatus.EDIT.equals(status)) {
				MutexHelper.release("perm_operationrule", "modify", operationRuleId);
			}
		}
	}
}
