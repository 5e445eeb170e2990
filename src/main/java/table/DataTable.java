package table;

import java.util.ArrayList;

public class DataTable {
	private ArrayList<DataRow> rows = new ArrayList<DataRow>();

	public ArrayList<DataRow> GetRows() {
		return rows;
	}

	public DataRow GetRow(int index) {
		return rows.get(index);
	}

	/**
	 * The rows whose columns named in keys (comma-separated) equal the values given in the same
	 * order, e.g. Select("module,parmname", "DELAYMODE,PX").
	 */
	public DataTable Select(String keys, String values) {
		String[] k = keys.split(",");
		String[] v = values.split(",", -1);
		DataTable table = new DataTable();
		for (DataRow row : rows) {
			boolean match = true;
			for (int i = 0; i < k.length && match; i++) {
				match = v[i].equals(row.getValue(k[i]));
			}
			if (match)
				table.rows.add(row);
		}
		return table;
	}
}
