// Stand-in for the platform's filter-column builder: one column per field of the entity type.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityTypeUtil {

	public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
		MainEntityType entityType = parameter.getEntityType();
		List<Map<String, Object>> columns = new ArrayList<>();
		for (Map.Entry<String, String> field : entityType.getFieldTypes().entrySet()) {
			// Multi-select basedata fields are left out unless the parameter asks for them.
			if ("mulbasedata".equals(field.getValue()) && !parameter.isNeedMulBasedataField()) {
				continue;
			}
			Map<String, Object> column = new HashMap<>();
			column.put("fieldName", field.getKey());
			column.put("caption", entityType.getFieldCaptions().get(field.getKey()));
			column.put("type", field.getValue());
			columns.add(column);
		}
		return columns;
	}
}
