package com.daldevel.stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): the state it
 * keeps, as named tables of rows (column name to text value). It is seeded from a text file
 * (stubs/replacement-data.txt): a line "[name]" starts a table, the next line names its columns,
 * each further line is a row; values are separated by '|'; lines starting with '#' are comments.
 * The methods change the rows in place, so the state lasts as long as the server.
 */
public class ReplacementData {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    public static ReplacementData load(File file) throws IOException {
        ReplacementData data = new ReplacementData();
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                rows = data.table(line.trim().substring(1, line.trim().length() - 1));
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].trim(), i < values.length ? values[i].trim() : "");
                }
                rows.add(row);
            }
        }
        return data;
    }

    /** The rows of a table; an unknown name gives a new empty table. */
    public List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose column holds the value, or null. */
    public Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(column))) return row;
        }
        return null;
    }

    /** All rows whose column holds the value. */
    public List<Map<String, String>> findAll(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(column))) found.add(row);
        }
        return found;
    }

    /** Appends a row built from column/value pairs and returns it. */
    public Map<String, String> add(String table, String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        table(table).add(row);
        return row;
    }

    /** One past the largest number in the column, so new rows get fresh ids. */
    public int nextId(String table, String column) {
        int max = 0;
        for (Map<String, String> row : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(row.get(column)));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        return max + 1;
    }

    /** The value of a key in the [settings] table, or "". */
    public String setting(String key) {
        Map<String, String> row = find("settings", "key", key);
        return row == null ? "" : row.get("value");
    }

    /** An amount column as a number; an empty value counts as zero. */
    public static BigDecimal amount(Map<String, String> row, String column) {
        String value = row.get(column);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** Stores an amount with two decimals, as the app shows it. */
    public static void setAmount(Map<String, String> row, String column, BigDecimal value) {
        row.put(column, value.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }
}
