// Part of the backend stand-in (see BackendServer): the one store that every route reads and
// changes. It starts from the seed-*.json files in stubs/backend/data, each an object of
// collections ("users", "topics", ...) whose rows are joined in file-name order.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JSONObject>> mCollections = new HashMap<>();

    Store(String dataDir) {
        File[] seeds = new File(dataDir).listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (seeds == null) {
            return;
        }
        Arrays.sort(seeds);
        for (File seed : seeds) {
            try {
                JSONObject collections = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> names = collections.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONArray rows = collections.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        all(name).add(rows.getJSONObject(i));
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("bad seed file " + seed, e);
            }
        }
    }

    /** The collection's rows, in the order they were added (changing the list changes the store). */
    public List<JSONObject> all(String name) {
        List<JSONObject> rows = mCollections.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            mCollections.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field, read as a string, equals the value. */
    public List<JSONObject> where(String name, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : all(name)) {
            if (row.has(field) && row.optString(field).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field equals the value, or null. */
    public JSONObject first(String name, String field, String value) {
        List<JSONObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the row, giving it the next "id" of the collection when it has none. */
    public JSONObject add(String name, JSONObject row) throws JSONException {
        if (!row.has("id")) {
            row.put("id", nextId(name));
        }
        all(name).add(row);
        return row;
    }

    /** One more than the largest numeric "id" in the collection. */
    public String nextId(String name) {
        long max = 0;
        for (JSONObject row : all(name)) {
            max = Math.max(max, row.optLong("id", 0));
        }
        return String.valueOf(max + 1);
    }

    /** Removes the rows whose field equals the value; says whether there were any. */
    public boolean remove(String name, String field, String value) {
        return all(name).removeAll(where(name, field, value));
    }

    /** The value the request gives for the key, or a refusal naming it. */
    public static String require(Map<String, String> params, String key) throws BackendServer.ApiError {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.ApiError(1, "缺少参数" + key);
        }
        return value;
    }

    /** The request's number for the key, or the default when it gives none. */
    public static int number(Map<String, String> params, String key, int otherwise) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** Page number page (counted from 1) of the rows, size rows a page, as copies. */
    public static JSONArray page(List<JSONObject> rows, int page, int size) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++) {
            out.put(new JSONObject(rows.get(i).toString()));
        }
        return out;
    }
}
