// Stand-in for the permission log's texts; they are its resources, which cannot be had here.
package kd.bos.permission.log.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.permission.log.model.PermLogBusiType;

public class ConstantsHelper {

	public static String getOprAffectUserDesc(String bizAppId, PermLogBusiType busiType) {
		return ResManager.getKDString("ConstantsHelper_OprAffectUserDesc", "bos-permission-log", bizAppId,
				busiType == null ? "" : busiType.getBusiType());
	}
}
