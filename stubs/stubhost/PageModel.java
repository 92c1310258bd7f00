// Host part of the stand-in: a page's data model, with the fields and types its layout names. Basedata fields
// hold the referenced row (id, number, name), loaded from the database.
package stubhost;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class PageModel implements IDataModel {

	private final MainEntityType entityType;
	private final Map<String, String> fieldTypes;
	private final DynamicObject dataEntity;
	private boolean dataChanged;

	public PageModel(String entityName, Map<String, String> fieldTypes) {
		this.entityType = new MainEntityType(entityName, new LocaleString(entityName));
		this.fieldTypes = fieldTypes;
		this.dataEntity = new DynamicObject(entityName);
		for (Map.Entry<String, String> field : fieldTypes.entrySet()) {
			if ("boolean".equals(field.getValue())) {
				dataEntity.set(field.getKey(), Boolean.FALSE);
			} else if ("muliLang".equals(field.getValue())) {
				dataEntity.set(field.getKey(), new LocaleString());
			} else {
				dataEntity.set(field.getKey(), null);
			}
		}
	}

	@Override
	public Object getValue(String key) {
		return dataEntity.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		// Unlike the platform's model, no propertyChanged is fired here; PageView.setValue fires
		// it.
		String type = fieldTypes.get(key);
		if (type == null) {
			throw new IllegalArgumentException("No field " + key + " on " + entityType.getName());
		}
		if (type.startsWith("basedata:")) {
			value = loadBasedata(type.split(":"), value);
		}
		dataEntity.set(key, value);
	}

	/** Type basedata:table:keycolumn:numbercolumn; the value is the key column's value. */
	private static DynamicObject loadBasedata(String[] type, Object key) {
		if (key == null) {
			return null;
		}
		// Only id and number are set and name stays unset, whereas the platform's basedata value
		// carries the referenced object's properties.
		return DB.query(DBRoute.meta, "SELECT fid, " + type[3] + " FROM " + type[1] + " WHERE " + type[2] + " = ?",
				new Object[] { key }, rs -> {
					if (!rs.next()) {
						return null;
					}
					DynamicObject row = new DynamicObject(type[1]);
					row.set("id", rs.getString(1));
					row.set("number", rs.getString(2));
					return row;
				});
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntries) {
		// includeEntries is ignored; the same object comes back either way.
		return dataEntity;
	}

	@Override
	public MainEntityType getDataEntityType() {
		return entityType;
	}

	@Override
	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	@Override
	public boolean getDataChanged() {
		return dataChanged;
	}
}
