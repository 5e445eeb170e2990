package table;

import java.util.HashMap;

public class DataRow {
	private HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * The column's text, or null where the row has no such column.
	 */
	public String getValue(String column) {
		return values.get(column);
	}

	void setValue(String column, String value) {
		values.put(column, value);
	}
}
