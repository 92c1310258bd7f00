// Stand-in for the platform's query filter: a property, a compare operator and a value, and further filters joined with AND.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Collection values are shown sorted, so the same filter always reads the same. */
	@Override
	public String toString() {
		Object shown = value instanceof Collection ? new TreeSet<>((Collection<?>) value) : value;
		StringBuilder sb = new StringBuilder().append(property).append(' ').append(cp).append(' ').append(shown);
		for (QFilter filter : ands) {
			sb.append(" AND ").append(filter);
		}
		return sb.toString();
	}
}
