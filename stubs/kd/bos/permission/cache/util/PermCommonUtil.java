// Stand-in for the permission service's common utility: switches and lists from the settings, all-user apps from t_perm_alluserappent.
package kd.bos.permission.cache.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.util.StringUtils;
import stubhost.StubSettings;

public class PermCommonUtil {

	public static boolean hasEnabledLayoutCheckPerm() {
		return StubSettings.isTrue("PermCommonUtil.hasEnabledLayoutCheckPerm");
	}

	public static boolean isEnableSysAuthority() {
		return StubSettings.isTrue("PermCommonUtil.isEnableSysAuthority");
	}

	public static boolean isEnablePermLog() {
		return StubSettings.isTrue("PermCommonUtil.isEnablePermLog");
	}

	public static String[] getSuitableDimType(String dimType) {
		return new String[] { dimType };
	}

	public static List<String> getAllUserAppIds() {
		return StubSettings.list("PermCommonUtil.getAllUserAppIds");
	}

	public static List<String> getCheckPermAllUserAppIdList() {
		return StubSettings.list("PermCommonUtil.getCheckPermAllUserAppIdList");
	}

	/** Each permission-checked all-user app, with the entity numbers t_perm_alluserappent links to it (maybe none). */
	public static Map<String, List<String>> getCheckPermAllUserAppEntMap() {
		Map<String, List<String>> result = new HashMap<>();
		for (String appId : getCheckPermAllUserAppIdList()) {
			List<String> entityNums = DB.query(DBRoute.permission, "SELECT fentitynum FROM t_perm_alluserappent WHERE fappid = ?",
					new Object[] { appId }, rs -> {
						List<String> nums = new ArrayList<>();
						while (rs.next()) {
							nums.add(rs.getString(1));
						}
						return nums;
					});
			result.put(appId, entityNums);
		}
		return result;
	}

	public static Set<String> getCheckPermAllUserEntNumSet() {
		Set<String> result = new HashSet<>();
		for (List<String> entityNums : getCheckPermAllUserAppEntMap().values()) {
			result.addAll(entityNums);
		}
		return result;
	}

	/** The setting lists appId:entityNum pieces. */
	public static Map<String, Set<String>> getRunModeBlackList_AppEntMap() {
		Map<String, Set<String>> result = new HashMap<>();
		for (String piece : StubSettings.list("PermCommonUtil.getRunModeBlackList_AppEntMap")) {
			int index = piece.indexOf(':');
			if (index > 0) {
				result.computeIfAbsent(piece.substring(0, index), k -> new HashSet<>()).add(piece.substring(index + 1));
			}
		}
		return result;
	}

	/** The setting lists the entity numbers hidden from the tree; each gets "false". */
	public static void getFormShowOnTreeStatusMap(Map<String, Object> paraMap, Map<String, String> formShowOnTreeStatusMap,
			Map<String, Boolean> entForbidDataPermTreeMap) {
		for (String entityNum : StubSettings.list("PermCommonUtil.getFormShowOnTreeStatusMap")) {
			formShowOnTreeStatusMap.put(entityNum, "false");
		}
	}

	public static void closeDataSet(DataSet... dataSets) {
		if (dataSets == null) {
			return;
		}
		for (DataSet dataSet : dataSets) {
			if (dataSet != null) {
				dataSet.close();
			}
		}
	}

	/**
	 * Splits a node id after its prefix: "cloud#C" gives [C], "app#A" gives [A], "entity#E@A" gives [A, E]
	 * and "permitem#P@E|A" gives [A, E, P].
	 */
	public static String[] getPermInfoFromNodeId(String prefix, String nodeId) {
		if (StringUtils.isEmpty(nodeId)) {
			return new String[0];
		}
		String info = prefix != null && nodeId.startsWith(prefix) ? nodeId.substring(prefix.length()) : nodeId;
		int atIndex = info.indexOf('@');
		if (atIndex < 0) {
			return new String[] { info };
		}
		String first = info.substring(0, atIndex);
		String rest = info.substring(atIndex + 1);
		int barIndex = rest.indexOf('|');
		if (barIndex < 0) {
			return new String[] { rest, first };
		}
		return new String[] { rest.substring(barIndex + 1), rest.substring(0, barIndex), first };
	}

	/** Collapses each doubled backslash into one. */
	public static String replaceBackSlach(String json) {
		return json == null ? null : json.replace("\\\\", "\\");
	}

	/** A user missing from the admin list setting may not open the page: the open is cancelled with a message. */
	public static void showMesIfUserIsNotAdmin(PreOpenFormEventArgs e) {
		String userId = String.valueOf(RequestContext.get().getCurrUserId());
		if (!StubSettings.list("PermCommonUtil.showMesIfUserIsNotAdmin").contains(userId)) {
			e.setCancel(true);
			e.setCancelMessage(ResManager.loadKDString("当前用户不是管理员，无权打开此页面。", "PermCommonUtil_0", "bos-permission-cache"));
		}
	}

	/** Each row's field must be a field of the entity. */
	public static void validateFilterCondition(String entityNum, FilterCondition filterCondition, boolean checkField) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNum);
		for (SimpleFilterRow row : filterCondition.getFilterRow()) {
			if (checkField && !entityType.getFieldTypes().containsKey(row.getFieldName())) {
				throw new KDBizException(ResManager.getKDString("PermCommonUtil_1", "bos-permission-cache", row.getFieldName(), entityNum));
			}
		}
	}

	/** Drops the columns that are not the entity's own fields. */
	public static void removeExtraColumn(List<Map<String, Object>> filterColumns, MainEntityType entityType) {
		filterColumns.removeIf(column -> !entityType.getFieldTypes().containsKey(column.get("fieldName")));
	}
}
