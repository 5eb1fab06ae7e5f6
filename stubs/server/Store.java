// Stand-in for the app's backend, which can't be had here: the in-memory data all endpoints share.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Store {
    /** Rows of one kind (users, groups, posts...), kept in insertion order under ids 1, 2, 3... */
    public static final class Table {
        private final Map<Long, JSONObject> rows = new LinkedHashMap<>();
        private long lastId;

        /** Stores row under the next id, written into the row as idKey; returns the row. */
        public synchronized JSONObject insert(String idKey, JSONObject row) {
            long id = ++lastId;
            row.put(idKey, id);
            rows.put(id, row);
            return row;
        }

        public JSONObject insert(JSONObject row) {
            return insert("id", row);
        }

        /** Stores row under a given id (replacing any row there). */
        public synchronized JSONObject put(long id, JSONObject row) {
            rows.put(id, row);
            lastId = Math.max(lastId, id);
            return row;
        }

        /** Numbers the rows inserted from now on after first (unless ids are past it already). */
        public synchronized void numberAfter(long first) {
            lastId = Math.max(lastId, first);
        }

        public synchronized JSONObject get(long id) {
            return rows.get(id);
        }

        public synchronized JSONObject remove(long id) {
            return rows.remove(id);
        }

        public synchronized List<JSONObject> all() {
            return new ArrayList<>(rows.values());
        }

        public synchronized List<JSONObject> find(Predicate<JSONObject> test) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : rows.values()) {
                if (test.test(row)) {
                    out.add(row);
                }
            }
            return out;
        }

        public synchronized JSONObject first(Predicate<JSONObject> test) {
            for (JSONObject row : rows.values()) {
                if (test.test(row)) {
                    return row;
                }
            }
            return null;
        }

        public synchronized int size() {
            return rows.size();
        }
    }

    /** Bytes kept under a path and served back by the file route. */
    public static final class StoredFile {
        public final byte[] bytes;
        public final String contentType;

        public StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, Table> tables = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** The table named name, made empty on first use. */
    public Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    public void putFile(String path, byte[] bytes, String contentType) {
        files.put(path, new StoredFile(bytes, contentType));
    }

    public StoredFile file(String path) {
        return files.get(path);
    }

    /** Single values (settings, counters) under a name. */
    public Object value(String name) {
        return values.get(name);
    }

    /** Sets (or, with null, removes) the value under name. */
    public void setValue(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }
}
