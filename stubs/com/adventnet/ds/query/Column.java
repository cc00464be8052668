// Stand-in for the product framework's Column, written for this module: names a table's column.
package com.adventnet.ds.query;

public class Column {

    final String tableName;
    final String columnName;

    /** A null tableName names the column in every table that has it. */
    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public static Column getColumn(String tableName, String columnName) {
        return new Column(tableName, columnName);
    }
}
