// Stand-in for the permission service's form helper: reads entities from t_meta_entitydesign, forms from t_meta_formdesign and their items from t_perm_functionperm.
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.model.perm.Entity;
import stubhost.StubSettings;

public class FormHelper {

	private static final String ENTITY_NAME_SQL = "SELECT ent.fid, ent.fnumber, entl.fname FROM t_meta_entitydesign ent "
			+ "LEFT JOIN t_meta_entitydesign_l entl ON (entl.fid = ent.fid AND entl.flocaleid = ?) ";

	/** The entities with those numbers, named in the request's language, keyed by number ("number") or else by id. */
	public static Map<String, Set<Entity>> getFormMapForLayoutCheckPerm(Set<String> nums, String keyType) {
		Map<String, Set<Entity>> result = new HashMap<>();
		if (nums == null || nums.isEmpty()) {
			return result;
		}
		List<Object> params = new ArrayList<>();
		params.add(RequestContext.get().getLang().name());
		params.addAll(nums);
		String sql = ENTITY_NAME_SQL + "WHERE ent.fnumber IN (" + placeholders(nums) + ")";
		return DB.query(DBRoute.meta, sql, params.toArray(), rs -> {
			while (rs.next()) {
				String number = rs.getString("fnumber");
				String key = "number".equals(keyType) ? number : rs.getString("fid");
				result.computeIfAbsent(key, k -> new HashSet<>()).add(new Entity(number, rs.getString("fname")));
			}
			return result;
		});
	}

	/** Entity number to its permission item ids, in table order. */
	public static Map<String, List<String>> getEntBindPermItemListMap() {
		return DB.query(DBRoute.permission, "SELECT fentitytypeid, fpermitemid FROM t_perm_functionperm ORDER BY _ROWID_", rs -> {
			Map<String, List<String>> result = new HashMap<>();
			while (rs.next()) {
				result.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(rs.getString(2));
			}
			return result;
		});
	}

	public static Set<String> getCheckPermLayoutNums() {
		return new HashSet<>(StubSettings.list("FormHelper.getCheckPermLayoutNums"));
	}

	/** Number to the app of its form design, else of its entity design; numbers with neither are left out. */
	public static Map<String, String> getAppIdByFormNum(List<String> formNums) {
		Map<String, String> result = new HashMap<>();
		if (formNums == null || formNums.isEmpty()) {
			return result;
		}
		String where = " WHERE fnumber IN (" + placeholders(formNums) + ")";
		for (String table : new String[] { "t_meta_entitydesign", "t_meta_formdesign" }) {
			DB.query(DBRoute.meta, "SELECT fnumber, fbizappid FROM " + table + where, formNums.toArray(), rs -> {
				while (rs.next()) {
					if (rs.getString(2) != null) {
						result.put(rs.getString(1), rs.getString(2));
					}
				}
				return null;
			});
		}
		return result;
	}

	/** Every entity number to its name in the request's language. */
	public static Map<String, String> getAllCheckPermObjNumAndNameMap() {
		return DB.query(DBRoute.meta, ENTITY_NAME_SQL, new Object[] { RequestContext.get().getLang().name() }, rs -> {
			Map<String, String> result = new HashMap<>();
			while (rs.next()) {
				result.put(rs.getString("fnumber"), rs.getString("fname"));
			}
			return result;
		});
	}

	public static boolean checkEntityMetaExist(String entityNum) {
		return DB.query(DBRoute.meta, "SELECT 1 FROM t_meta_entitydesign WHERE fnumber = ?", new Object[] { entityNum },
				rs -> rs.next());
	}

	private static String placeholders(Collection<String> values) {
		return String.join(", ", Collections.nCopies(values.size(), "?"));
	}
}
