// Stand-in for the product framework's Row, written for this module: one row of the tables that it
// uses, read and set by 1-based column index or by column name.
package com.adventnet.persistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Row {

    /** The named columns of each table, in index order; further indexes hold unnamed values. */
    private static final Map<String, List<String>> COLUMNS = Map.of(
            "TaskEngine_Task", List.of("TASK_ID", "TASK_NAME", "CLASS_NAME"),
            "Schedule", List.of("SCHEDULE_ID", "SCHEDULE_NAME"),
            "Scheduled_Task", List.of("SCHEDULE_ID", "TASK_ID"),
            "Calendar", List.of("SCHEDULE_ID", "schedule_type", "time_of_day", "date_of_month", "month_of_year", "year_of_decade", "skip_frequency"),
            "Task_Input", List.of("INSTANCE_ID", "SCHEDULE_ID", "TASK_ID", "SCHEDULE_TIME"),
            "Default_Task_Input", List.of("INSTANCE_ID", "VARIABLE_NAME", "VARIABLE_TYPE", "VARIABLE_VALUE"));
    /** Tables whose first column is an id generated when the row is made. */
    static final Set<String> GENERATED_ID = Set.of("TaskEngine_Task", "Schedule", "Task_Input");
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String tableName;
    private final Map<Integer, Object> values = new HashMap<>();

    public Row(String tableName) {
        if (!COLUMNS.containsKey(tableName)) {
            throw new IllegalArgumentException("Unknown table " + tableName);
        }
        this.tableName = tableName;
        if (GENERATED_ID.contains(tableName)) {
            values.put(1, NEXT_ID.getAndIncrement());
        }
    }

    public String getTableName() {
        return tableName;
    }

    public boolean hasColumn(String columnName) {
        return COLUMNS.get(tableName).contains(columnName);
    }

    String getColumnName(int index) {
        return COLUMNS.get(tableName).get(index - 1);
    }

    public Object get(int index) {
        return values.get(index);
    }

    public Object get(String columnName) {
        return get(index(columnName));
    }

    public String getString(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value.toString();
    }

    public void set(int index, Object value) {
        values.put(index, value);
    }

    public void set(String columnName, Object value) {
        set(index(columnName), value);
    }

    private int index(String columnName) {
        if (!hasColumn(columnName)) {
            throw new IllegalArgumentException("No column " + columnName + " in " + tableName);
        }
        return COLUMNS.get(tableName).indexOf(columnName) + 1;
    }

    Row copy() {
        Row row = new Row(tableName);
        row.values.putAll(values);
        return row;
    }
}
