// Stand-in for the product framework's DataObject, written for this module: a set of rows held
// apart from the store; changes reach the store only when the rows are handed back to it.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataObject {

    final List<Row> rows = new ArrayList<>();

    public void addRow(Row row) {
        rows.add(row);
    }

    public List<Row> getRows(String tableName) {
        List<Row> found = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equals(tableName)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Returns the first row of the table, or null. */
    public Row getRow(String tableName) {
        return getRow(tableName, null);
    }

    /** Returns the first row of the table that the criteria matches, or null. */
    public Row getRow(String tableName, Criteria criteria) {
        List<Row> found = getDataObject(tableName, criteria).rows;
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows of the table that the criteria matches, all of them when it is null. */
    public DataObject getDataObject(String tableName, Criteria criteria) {
        DataObject found = new WritableDataObject();
        for (Row row : getRows(tableName)) {
            if (criteria == null || criteria.matches(row)) {
                found.addRow(row);
            }
        }
        return found;
    }

    /** Puts row in place of the held row of its table with the same first value. */
    public void updateRow(Row row) {
        rows.replaceAll(held -> sameKey(held, row) ? row : held);
    }

    static boolean sameKey(Row a, Row b) {
        return a.getTableName().equals(b.getTableName()) && Objects.equals(a.get(1), b.get(1));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getRow(tableName);
        return row == null ? null : row.get(columnName);
    }
}
