// Stand-in for the app's servers (see Backend): reads the seed data in stubs/backend/data/
// (tab-separated tables and properties files), relative to the working directory unless the system
// property backend.data names another folder.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

final class Seed {

    /** One row of a table: column name to text ("" for an empty cell). */
    static final class Row {
        private final Map<String, String> cells;

        Row(Map<String, String> cells) {
            this.cells = cells;
        }

        String s(String column) {
            String v = cells.get(column);
            if (v == null) {
                throw new IllegalStateException("no column " + column + " in " + cells.keySet());
            }
            return v;
        }

        int i(String column) {
            return Integer.parseInt(s(column).trim());
        }

        boolean flag(String column) {
            String v = s(column).trim();
            return v.equals("1") || v.equalsIgnoreCase("true");
        }

        /** A time column ("yyyy-MM-dd HH:mm") in epoch seconds. */
        long time(String column) {
            return seconds(s(column));
        }
    }

    private Seed() {
    }

    static Path dir() {
        return Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
    }

    static List<Row> table(String name) {
        Path file = dir().resolve(name + ".tsv");
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("backend seed data missing: " + file.toAbsolutePath(), e);
        }
        String[] header = null;
        List<Row> rows = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? cells[i] : "");
            }
            rows.add(new Row(row));
        }
        return Collections.unmodifiableList(rows);
    }

    static Properties props(String name) {
        Path file = dir().resolve(name + ".properties");
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException("backend seed data missing: " + file.toAbsolutePath(), e);
        }
        return p;
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f;
    }

    /** "yyyy-MM-dd HH:mm" in epoch seconds. */
    static long seconds(String time) {
        try {
            return format("yyyy-MM-dd HH:mm").parse(time.trim()).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in seed data: " + time, e);
        }
    }

    static String formatSeconds(long seconds, String pattern) {
        return format(pattern).format(new java.util.Date(seconds * 1000));
    }
}
