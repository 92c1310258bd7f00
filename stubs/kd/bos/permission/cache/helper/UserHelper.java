// Stand-in for the permission service's user helper: reads user types from t_sec_user.
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UserHelper {

	/** User id to the types of its comma-separated fusertype. */
	public static Map<Long, Set<String>> getUserTypeMap(Set<Long> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return new HashMap<>();
		}
		String sql = "SELECT fid, fusertype FROM t_sec_user WHERE fid IN ("
				+ String.join(", ", Collections.nCopies(userIds.size(), "?")) + ")";
		return DB.query(DBRoute.permission, sql, userIds.toArray(), rs -> {
			Map<Long, Set<String>> result = new HashMap<>();
			while (rs.next()) {
				Set<String> userTypes = new HashSet<>();
				String userType = rs.getString("fusertype");
				if (userType != null) {
					for (String piece : userType.split(",")) {
						if (!piece.trim().isEmpty()) {
							userTypes.add(piece.trim());
						}
					}
				}
				result.put(rs.getLong("fid"), userTypes);
			}
			return result;
		});
	}
}
