// Stand-in for the permission service's operation helper: an entity's operations from t_meta_entityoperation.
package kd.bos.permission.cache.helper;

import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.permission.model.PermResult;
import stubhost.StubDatabase;

public class OperationHelper {

	/** Operation type to the name of the entity's operation of that type. */
	public static Map<String, String> getOperationTypeInfoMap(String entityNum) {
		return queryOperations(entityNum, "ftype");
	}

	/** Operation key to the name of the entity's operation of that key. */
	public static Map<String, String> getOperationInfoMap(String entityNum) {
		return queryOperations(entityNum, "fkey");
	}

	private static Map<String, String> queryOperations(String entityNum, String keyColumn) {
		return StubDatabase.queryMap("SELECT " + keyColumn + ", fname FROM t_meta_entityoperation WHERE fentitynum = ?", entityNum);
	}

	public static PermResult returnPermResultByOpResult(OperationResult opResult) {
		return new PermResult(opResult.isSuccess(), opResult.getMessage());
	}
}
