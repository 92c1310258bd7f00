// Host part of the stand-in: maps the business objects the plug-ins load and delete onto their tables. A
// property's column is "f" and its name without underscores, unless the map names another; a multi-language
// "name" lives in the table's _l table under the request's language.
package stubhost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class StubOrm {

	private static final Map<String, String> TABLES = Map.of("perm_operationrule", "t_perm_operationrule",
			"perm_operationruleobj", "t_perm_operationruleobj", "bos_user", "t_sec_user");
	private static final Map<String, String> PROPERTIES = Map.of(
			"perm_operationrule", "id,name,operation_type,operation_key,rule,ispublic,ispreset,bizobject,bizapp",
			"perm_operationruleobj", "id,operationrule,entitytype,objenabled", "bos_user", "id,usertype");
	private static final Map<String, String> COLUMNS = Map.of("id", "fid", "operationrule", "foperationruleid");
	private static final List<String> BOOLEANS = List.of("objenabled", "ispublic", "ispreset");

	public static String table(String entityName) {
		return TABLES.get(entityName);
	}

	public static String column(String property) {
		return COLUMNS.getOrDefault(property, "f" + property.replace("_", ""));
	}

	/** The WHERE clause of the filters, each value a parameter added to params. */
	public static String where(QFilter[] filters, List<Object> params) {
		StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
		for (QFilter filter : filters) {
			sql.append(" AND ").append(column(filter.getProperty())).append(' ').append(filter.getCP()).append(" ?");
			params.add(filter.getValue());
		}
		return sql.toString();
	}

	/** Loads the rows of the entity that pass the filters, with the named properties (all columns when null). */
	public static List<DynamicObject> load(String entityName, String properties, QFilter[] filters) {
		List<Object> params = new ArrayList<>();
		String lang = RequestContext.get().getLang().name();
		String sql = "SELECT * FROM " + table(entityName) + where(filters, params);
		List<DynamicObject> rows = DB.query(DBRoute.permission, sql, params.toArray(), rs -> {
			List<DynamicObject> result = new ArrayList<>();
			while (rs.next()) {
				DynamicObject row = new DynamicObject(entityName);
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.set(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				result.add(row);
			}
			return result;
		});
		List<DynamicObject> objects = new ArrayList<>();
		for (DynamicObject row : rows) {
			DynamicObject object = new DynamicObject(entityName);
			String names = properties == null ? PROPERTIES.get(entityName) : properties;
			for (String property : names.split(",")) {
				property = property.trim();
				if ("name".equals(property)) {
					object.set(property, DB.query(DBRoute.permission, "SELECT fname FROM " + table(entityName) + "_l WHERE fid = ? AND flocaleid = ?",
							new Object[] { row.get("fid"), lang }, rs -> {
								LocaleString name = new LocaleString();
								if (rs.next()) {
									name.put(lang, rs.getString(1));
								}
								return name;
							}));
				} else if (row.getValues().containsKey(column(property))) {
					String value = row.getString(column(property));
					object.set(property, BOOLEANS.contains(property) ? (Object) "1".equals(value) : value);
				}
			}
			objects.add(object);
		}
		return objects;
	}
}
