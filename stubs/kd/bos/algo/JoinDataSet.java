// Stand-in for the platform's data set join: an inner join on one field of each side, with the selected fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

	private final DataSet left;
	private final DataSet right;
	private String leftField;
	private String rightField;
	/** Indexes into a left row followed by a right row, in the selected order. */
	private final List<Integer> picks = new ArrayList<>();
	private final List<Field> fields = new ArrayList<>();

	JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	public JoinDataSet on(String leftField, String rightField) {
		this.leftField = leftField;
		this.rightField = rightField;
		return this;
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		for (String name : leftFields) {
			pick(name, left.getRowMeta().getFieldIndex(name), -1);
		}
		for (String name : rightFields) {
			pick(name, -1, right.getRowMeta().getFieldIndex(name));
		}
		return this;
	}

	/** Picks each name from either side, the left side first when both have it. */
	public JoinDataSet select(String[] fields) {
		for (String name : fields) {
			pick(name, left.getRowMeta().getFieldIndex(name), right.getRowMeta().getFieldIndex(name));
		}
		return this;
	}

	private void pick(String name, int leftIndex, int rightIndex) {
		Field[] leftFields = left.getRowMeta().getFields();
		if (leftIndex >= 0) {
			picks.add(leftIndex);
			fields.add(leftFields[leftIndex]);
		} else if (rightIndex >= 0) {
			picks.add(leftFields.length + rightIndex);
			fields.add(right.getRowMeta().getFields()[rightIndex]);
		} else {
			throw new IllegalArgumentException("No field " + name);
		}
	}

	/** The rows where the left and right values are equal and not null. */
	public DataSet finish() {
		int leftIndex = left.getRowMeta().getFieldIndex(leftField);
		int rightIndex = right.getRowMeta().getFieldIndex(rightField);
		if (leftIndex < 0 || rightIndex < 0) {
			throw new IllegalArgumentException("No join field " + (leftIndex < 0 ? leftField : rightField));
		}
		int leftWidth = left.getRowMeta().getFields().length;
		List<Object[]> rightRows = right.rest();
		List<Object[]> result = new ArrayList<>();
		for (Object[] leftRow : left.rest()) {
			if (leftRow[leftIndex] == null) {
				continue;
			}
			for (Object[] rightRow : rightRows) {
				if (leftRow[leftIndex].equals(rightRow[rightIndex])) {
					Object[] row = new Object[picks.size()];
					for (int i = 0; i < row.length; i++) {
						int pick = picks.get(i);
						row[i] = pick < leftWidth ? leftRow[pick] : rightRow[pick - leftWidth];
					}
					result.add(row);
				}
			}
		}
		return new DataSet(new RowMeta(fields.toArray(new Field[0])), result);
	}
}
