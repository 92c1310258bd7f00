// Stand-in for the permission log's image of an operation rule: the stored rule as JSON, empty when it is gone.
package kd.bos.permission.log.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OprLogHelper {

	public static String oprEventImage(String opRuleId, String lang, boolean isAfter, PermLogBusiType busiType,
			Map<String, Object> preObjs, Map<String, Object> afterObjs, String preData) {
		DynamicObject rule = BusinessDataServiceHelper.loadSingle("perm_operationrule", null,
				new QFilter[] { new QFilter("id", "=", opRuleId) });
		return rule == null ? "" : SerializationUtils.toJsonString(rule.getValues());
	}
}
