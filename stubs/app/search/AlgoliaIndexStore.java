// Stand-in for the Algolia REST API's data side: in-memory indexes (objects by objectID) and the
// routes the Android client calls (add/save/get/delete/partial/batch/clear objects, task status, search).
package app.search;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlgoliaIndexStore {

    static final class Reply {
        final int code;
        final String json;

        Reply(int code, String json) {
            this.code = code;
            this.json = json;
        }
    }

    private static final Map<String, Map<String, JSONObject>> INDEXES = new HashMap<>();
    private static long lastTaskId;
    private static long lastObjectId;

    private AlgoliaIndexStore() {
    }

    static synchronized void clearAll() {
        INDEXES.clear();
    }

    /** Answers one request; path segments and the query string are URL-decoded here. */
    static synchronized Reply handle(String method, URL url, String body) {
        String[] raw = url.getPath() == null ? new String[0] : url.getPath().split("/");
        List<String> parts = new ArrayList<>();
        for (String segment : raw) {
            if (!segment.isEmpty()) {
                parts.add(decode(segment));
            }
        }
        try {
            return route(method, parts, url.getQuery(), body);
        } catch (JSONException e) {
            return error(400, "Invalid JSON: " + e.getMessage());
        }
    }

    private static Reply route(String method, List<String> p, String rawQuery, String body) throws JSONException {
        int n = p.size();
        if (n == 3 && p.get(0).equals("1") && p.get(1).equals("standin") && p.get(2).equals("reset")) {
            INDEXES.clear();
            return ok(200, new JSONObject());
        }
        if (n < 3 || !p.get(0).equals("1") || !p.get(1).equals("indexes")) {
            return error(404, "Not found: " + method + " /" + String.join("/", p));
        }
        String name = p.get(2);
        Map<String, JSONObject> index = index(name);
        if (n == 3 && method.equals("POST")) {
            JSONObject object = new JSONObject(body);
            String id = object.optString("objectID", "");
            if (id.isEmpty()) {
                id = String.valueOf(++lastObjectId);
            }
            put(index, id, object);
            return ok(201, task("createdAt").put("objectID", id));
        }
        if (n == 3 && method.equals("GET")) {
            return search(index, rawQuery == null ? "" : rawQuery);
        }
        if (n == 4 && method.equals("POST") && p.get(3).equals("query")) {
            String params = body.trim().isEmpty() ? "" : new JSONObject(body).optString("params", "");
            return search(index, params);
        }
        if (n == 4 && method.equals("POST") && p.get(3).equals("clear")) {
            index.clear();
            return ok(200, task("updatedAt"));
        }
        if (n == 4 && method.equals("POST") && p.get(3).equals("batch")) {
            return batch(index, new JSONObject(body).getJSONArray("requests"));
        }
        if (n == 5 && method.equals("GET") && p.get(3).equals("task")) {
            return ok(200, new JSONObject().put("status", "published").put("pendingTask", false));
        }
        if (n == 4 && method.equals("PUT")) {
            put(index, p.get(3), new JSONObject(body));
            return ok(200, task("updatedAt").put("objectID", p.get(3)));
        }
        if (n == 4 && method.equals("GET")) {
            JSONObject object = index.get(p.get(3));
            return object == null ? error(404, "ObjectID does not exist") : ok(200, new JSONObject(object.toString()));
        }
        if (n == 4 && method.equals("DELETE")) {
            index.remove(p.get(3));
            return ok(200, task("deletedAt").put("objectID", p.get(3)));
        }
        if (n == 5 && method.equals("POST") && p.get(4).equals("partial")) {
            JSONObject object = index.get(p.get(3));
            if (object == null && rawQuery != null && rawQuery.contains("createIfNotExists=false")) {
                return error(404, "ObjectID does not exist");
            }
            JSONObject merged = object == null ? new JSONObject() : new JSONObject(object.toString());
            JSONObject changes = new JSONObject(body);
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, changes.get(key));
            }
            put(index, p.get(3), merged);
            return ok(200, task("updatedAt").put("objectID", p.get(3)));
        }
        return error(404, "Not found: " + method + " /" + String.join("/", p));
    }

    private static Reply batch(Map<String, JSONObject> index, JSONArray requests) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String action = request.getString("action");
            JSONObject body = request.optJSONObject("body");
            String id = request.optString("objectID", body == null ? "" : body.optString("objectID", ""));
            if (action.equals("deleteObject")) {
                index.remove(id);
            } else if (action.equals("clear")) {
                index.clear();
            } else if (body != null) {
                if (id.isEmpty()) {
                    id = String.valueOf(++lastObjectId);
                }
                put(index, id, body); // addObject, updateObject (partial updates are treated as replacements)
            }
            ids.put(id);
        }
        return ok(200, new JSONObject().put("taskID", ++lastTaskId).put("objectIDs", ids));
    }

    private static Reply search(Map<String, JSONObject> index, String params) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String query = values.containsKey("query") ? values.get("query") : "";
        int perPage = Math.max(1, parseInt(values.get("hitsPerPage"), 20));
        int page = Math.max(0, parseInt(values.get("page"), 0));
        List<String> words = words(query);
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject object : index.values()) {
            if (matches(object, words)) {
                matches.add(object);
            }
        }
        JSONArray hits = new JSONArray();
        for (int i = page * perPage; i < matches.size() && i < (page + 1) * perPage; i++) {
            hits.put(new JSONObject(matches.get(i).toString()));
        }
        JSONObject answer = new JSONObject()
                .put("hits", hits)
                .put("nbHits", matches.size())
                .put("page", page)
                .put("nbPages", (matches.size() + perPage - 1) / perPage)
                .put("hitsPerPage", perPage)
                .put("processingTimeMS", 1)
                .put("exhaustiveNbHits", true)
                .put("query", query)
                .put("params", params);
        return ok(200, answer);
    }

    // Every query word must be a word of the object's strings; the last one may be a prefix.
    private static boolean matches(JSONObject object, List<String> words) throws JSONException {
        if (words.isEmpty()) {
            return true;
        }
        List<String> text = new ArrayList<>();
        collectWords(object, text);
        for (int i = 0; i < words.size(); i++) {
            boolean last = i == words.size() - 1;
            boolean found = false;
            for (String candidate : text) {
                if (last ? candidate.startsWith(words.get(i)) : candidate.equals(words.get(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static void collectWords(Object value, List<String> into) throws JSONException {
        if (value instanceof String) {
            into.addAll(words((String) value));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collectWords(array.get(i), into);
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("objectID") && !key.startsWith("_")) {
                    collectWords(object.get(key), into);
                }
            }
        }
    }

    // Lower-cased words with accents removed, split on anything that is not a letter or digit.
    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        List<String> words = new ArrayList<>();
        for (String word : plain.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static Map<String, JSONObject> index(String name) {
        Map<String, JSONObject> index = INDEXES.get(name);
        if (index == null) {
            index = new LinkedHashMap<>();
            INDEXES.put(name, index);
        }
        return index;
    }

    private static void put(Map<String, JSONObject> index, String id, JSONObject object) throws JSONException {
        JSONObject copy = new JSONObject(object.toString());
        copy.put("objectID", id);
        index.put(id, copy);
    }

    private static JSONObject task(String timeField) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put(timeField, format.format(new Date())).put("taskID", ++lastTaskId);
    }

    private static Reply ok(int code, JSONObject json) {
        return new Reply(code, json.toString());
    }

    private static Reply error(int code, String message) {
        try {
            return new Reply(code, new JSONObject().put("message", message).put("status", code).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
