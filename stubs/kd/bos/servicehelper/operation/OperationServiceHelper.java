// Stand-in for the platform's operation service. It runs the permission service's save of an operation rule
// ("donothing_save" on perm_operationrule_edit) from the option variables the page sets.
package kd.bos.servicehelper.operation;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.util.StringUtils;

public class OperationServiceHelper {

	/**
	 * The objects argument is ignored: the saved values come only from the option variables,
	 * whereas the platform's service operates on the objects it is given.
	 */
	public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects, OperateOption option) {
		// Only this one operation on this one entity is run; any other pair gives a failed result,
		// whereas the platform's service runs whatever operation the entity defines.
		if (!"donothing_save".equals(operationKey) || !"perm_operationrule_edit".equals(entityName)) {
			return new OperationResult(false, ResManager.getKDString("OperationServiceHelper_0", "bos-stub", operationKey, entityName));
		}
		String name = option.getVariableValue("bos_perm_fromview_name");
		String ruleJson = option.getVariableValue("filterConditionJson");
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(ruleJson) || "null".equals(ruleJson)) {
			return new OperationResult(false, ResManager.getKDString("OperationServiceHelper_1", "bos-stub"));
		}
		String ruleId = option.getVariableValue("operationrule_id");
		if (StringUtils.isEmpty(ruleId)) {
			ruleId = option.getVariableValue("OperationRuleIdFromFSP");
		}
		if (StringUtils.isEmpty(ruleId)) {
			ruleId = ORM.create().genStringId("perm_operationrule");
		}
		Object[] values = new Object[] { option.getVariableValue("bos_perm_fromview_opType"),
				option.getVariableValue("bos_perm_fromview_operationKey"), ruleJson,
				"1".equals(option.getVariableValue("bos_perm_fromview_isPublic")) ? "1" : "0",
				"true".equals(option.getVariableValue("bos_perm_fromview_isPreset")) ? "1" : "0",
				option.getVariableValue("bos_perm_fromview_bizobject"), option.getVariableValue("bos_perm_fromview_bizapp"), ruleId };
		String lang = RequestContext.get().getLang().name();
		boolean exists = DB.query(DBRoute.permission, "SELECT fid FROM t_perm_operationrule WHERE fid = ?", new Object[] { ruleId },
				rs -> rs.next());
		try (TXHandle h = TX.required()) {
			try {
				if (exists) {
					DB.execute(DBRoute.permission, "UPDATE t_perm_operationrule SET foperationtype = ?, foperationkey = ?, frule = ?, "
							+ "fispublic = ?, fispreset = ?, fbizobjectid = ?, fbizappid = ? WHERE fid = ?", values);
				} else {
					DB.execute(DBRoute.permission, "INSERT INTO t_perm_operationrule (foperationtype, foperationkey, frule, fispublic, "
							+ "fispreset, fbizobjectid, fbizappid, fid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", values);
				}
				DB.execute(DBRoute.permission, "DELETE FROM t_perm_operationrule_l WHERE fid = ? AND flocaleid = ?",
						new Object[] { ruleId, lang });
				DB.execute(DBRoute.permission, "INSERT INTO t_perm_operationrule_l (fpkid, fid, flocaleid, fname) VALUES (?, ?, ?, ?)",
						new Object[] { ORM.create().genStringId("perm_operationrule_l"), ruleId, lang, name });
			} catch (RuntimeException e) {
				h.markRollback();
				return new OperationResult(false, e.getMessage());
			}
		}
		CacheMrg.clearCache(CacheMrg.getType4OperationRule());
		OperationResult result = new OperationResult(true, null);
		result.getCustomData().put("afterSave_opRuleId", ruleId);
		return result;
	}
}
