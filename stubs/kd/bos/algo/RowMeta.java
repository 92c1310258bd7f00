// Stand-in for the platform's data set row description: the fields in order.
package kd.bos.algo;

public class RowMeta {

	private final Field[] fields;

	public RowMeta(Field[] fields) {
		this.fields = fields;
	}

	public Field[] getFields() {
		return fields;
	}

	/** The index of the field with this name, ignoring case, or -1 when there is none. */
	public int getFieldIndex(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
