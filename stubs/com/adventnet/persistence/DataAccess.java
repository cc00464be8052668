// Stand-in for the product framework's DataAccess, written for this module: the in-memory store
// of rows that the Persistence bean, the Scheduler bean and PersistenceUtil share.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.List;

public class DataAccess {

    private static final List<Row> ROWS = new ArrayList<>();

    /** Stores a copy of every row of data. */
    public static synchronized void add(DataObject data) {
        for (Row row : data.rows) {
            ROWS.add(row.copy());
        }
    }

    /** Returns copies of the stored rows that the criteria matches. */
    public static synchronized DataObject get(Criteria criteria) {
        DataObject found = new WritableDataObject();
        for (Row row : ROWS) {
            if (criteria.matches(row)) {
                found.addRow(row.copy());
            }
        }
        return found;
    }

    /** Stores each row of data in place of the stored row of its table with the same first value. */
    public static synchronized void update(DataObject data) {
        for (Row row : data.rows) {
            ROWS.replaceAll(held -> DataObject.sameKey(held, row) ? row.copy() : held);
        }
    }

    /** Deletes the matching rows, and the rows that hold the generated id of a deleted row. */
    public static synchronized void delete(Criteria criteria) throws DataAccessException {
        List<Row> deleted = new ArrayList<>();
        ROWS.removeIf(row -> criteria.matches(row) && deleted.add(row));
        for (Row row : deleted) {
            if (Row.GENERATED_ID.contains(row.getTableName())) {
                delete(new Criteria(new Column(null, row.getColumnName(1)), row.get(1), 0));
            }
        }
    }
}
