// Stand-in for the product framework's Criteria, written for this module: a condition on one column.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Objects;

public class Criteria {

    private final Column column;
    private final Object value;
    private final int comparator;

    /** comparator 0 is equal; 8 is in, with an array of values. */
    public Criteria(Column column, Object value, int comparator) {
        if (comparator != 0 && comparator != 8) {
            throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public boolean matches(Row row) {
        if (column.tableName == null ? !row.hasColumn(column.columnName) : !column.tableName.equals(row.getTableName())) {
            return false;
        }
        Object actual = row.get(column.columnName);
        return comparator == 0 ? Objects.equals(actual, value) : Arrays.asList((Object[]) value).contains(actual);
    }
}
