// Stand-in for the platform's filter row: a field, a compare type and its values.
package kd.bos.entity.filter;

import java.util.List;

public class SimpleFilterRow {

	private String fieldName;
	private String compareType;
	private List<String> value;

	public SimpleFilterRow(String fieldName, String compareType, List<String> value) {
		this.fieldName = fieldName;
		this.compareType = compareType;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public List<String> getValue() {
		return value;
	}
}
