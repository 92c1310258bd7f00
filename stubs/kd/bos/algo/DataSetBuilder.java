// Stand-in for the platform's data set builder: collects rows, then gives them as a data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

	private final RowMeta rowMeta;
	private final List<Object[]> rows = new ArrayList<>();

	DataSetBuilder(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public DataSetBuilder append(Object[] row) {
		rows.add(row.clone());
		return this;
	}

	public DataSet build() {
		return new DataSet(rowMeta, new ArrayList<>(rows));
	}
}
