// Stand-in for the platform's algorithm entry: builds in-memory data sets.
package kd.bos.algo;

public class Algo {

	private Algo() {
	}

	public static Algo create(String algoKey) {
		return new Algo();
	}

	public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
		return new DataSetBuilder(rowMeta);
	}
}
