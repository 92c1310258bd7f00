// Stand-in for the platform's page data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

	Object getValue(String key);

	void setValue(String key, Object value);

	DynamicObject getDataEntity(boolean includeEntries);

	MainEntityType getDataEntityType();

	void setDataChanged(boolean dataChanged);

	boolean getDataChanged();
}
