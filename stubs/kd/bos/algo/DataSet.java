// Stand-in for the platform's data set: an in-memory row set, read once from its first row; copy gives another reader.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DataSet implements Iterator<Row>, AutoCloseable {

	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	private int position;

	DataSet(RowMeta rowMeta, List<Object[]> rows) {
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		return position < rows.size();
	}

	@Override
	public Row next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return new Row(rowMeta, rows.get(position++));
	}

	/** A second reader of the same rows, from the first row. */
	public DataSet copy() {
		return new DataSet(rowMeta, rows);
	}

	public JoinDataSet join(DataSet right) {
		return new JoinDataSet(this, right);
	}

	/** This set's rows, then the other's rows by position, under this set's field names. */
	public DataSet union(DataSet other) {
		List<Object[]> all = new ArrayList<>(rest());
		for (Object[] row : other.rest()) {
			all.add(Arrays.copyOf(row, rowMeta.getFields().length));
		}
		return new DataSet(rowMeta, all);
	}

	/** The rows without repeats, in their first order. */
	public DataSet distinct() {
		Map<List<Object>, Object[]> unique = new LinkedHashMap<>();
		for (Object[] row : rest()) {
			unique.putIfAbsent(Arrays.asList(row), row);
		}
		return new DataSet(rowMeta, new ArrayList<>(unique.values()));
	}

	@Override
	public void close() {
		position = rows.size();
	}

	/** The rows not read yet; afterwards they count as read. */
	List<Object[]> rest() {
		List<Object[]> rest = rows.subList(position, rows.size());
		position = rows.size();
		return rest;
	}
}
