// Stand-in for the permission log service; the business types' texts are its resources, which cannot be had here.
package kd.bos.permission.log.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.permission.log.model.PermLogBusiType;

public class PermLogService {

	public static PermLogBusiType getPermLogBusiType(String busiType) {
		return new PermLogBusiType(busiType, ResManager.getKDString("PermLogBusiType_" + busiType, "bos-permission-log"));
	}
}
