// Stand-in for the platform's filter grid: its columns and the condition the user entered.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

	private String entityNumber;
	private List<Map<String, Object>> filterColumns;
	private final FilterGridState filterGridState = new FilterGridState();

	public static class FilterGridState {

		private FilterCondition filterCondition;

		public FilterCondition getFilterCondition() {
			return filterCondition;
		}
	}

	public void SetValue(FilterCondition filterCondition) {
		filterGridState.filterCondition = filterCondition;
	}

	public FilterGridState getFilterGridState() {
		return filterGridState;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public List<Map<String, Object>> getFilterColumns() {
		return filterColumns;
	}

	public void setFilterColumns(List<Map<String, Object>> filterColumns) {
		this.filterColumns = filterColumns;
	}
}
