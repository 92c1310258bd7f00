// Stand-in for the platform's data set row: the values of one row, read by field name or index.
package kd.bos.algo;

public class Row {

	private final RowMeta rowMeta;
	private final Object[] values;

	Row(RowMeta rowMeta, Object[] values) {
		this.rowMeta = rowMeta;
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}

	/** The value of the named field (case ignored) as a string; null stays null. */
	public String getString(String name) {
		int index = rowMeta.getFieldIndex(name);
		if (index < 0) {
			throw new IllegalArgumentException("No field " + name);
		}
		return values[index] == null ? null : String.valueOf(values[index]);
	}
}
