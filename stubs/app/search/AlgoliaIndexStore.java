// Stand-in for the Algolia REST API's data side: in-memory indexes (objects by objectID), filled by
// the client's addObject calls (PUT /1/indexes/<index>/<objectID>) and searched by its search calls
// (POST /1/indexes/<index>/query).
package app.search;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

    private AlgoliaIndexStore() {
    }

    static synchronized Reply handle(String method, String path, String body) {
        String[] p = path.split("/"); // "", "1", "indexes", <index>[, <objectID> | "query"]
        try {
            if (p.length == 5 && p[1].equals("1") && p[2].equals("indexes")) {
                // An index that was never written is created empty here, so a query on it gets 200
                // and no hits, where Algolia answers 404.
                Map<String, JSONObject> index = INDEXES.computeIfAbsent(decode(p[3]), name -> new LinkedHashMap<>());
                if (method.equals("POST") && p[4].equals("query")) {
                    return search(index, new JSONObject(body).optString("params"));
                }
                if (method.equals("PUT")) {
                    JSONObject object = new JSONObject(body).put("objectID", decode(p[4]));
                    // The object can be searched at once, where Algolia applies writes as an
                    // asynchronous task; this taskID is only a counter.
                    index.put(object.getString("objectID"), object);
                    return new Reply(200, new JSONObject().put("objectID", object.get("objectID")).put("taskID", ++lastTaskId).toString());
                }
            }
            return new Reply(404, new JSONObject().put("message", "Not found: " + method + " " + path).put("status", 404).toString());
        } catch (JSONException e) {
            return new Reply(400, "{\"status\":400,\"message\":\"Invalid JSON\"}");
        }
    }

    private static Reply search(Map<String, JSONObject> index, String params) throws JSONException {
        String query = "";
        for (String pair : params.split("&")) {
            // Only query is read: other search parameters such as hitsPerPage or filters are
            // ignored, and every hit comes on page 0.
            if (pair.startsWith("query=")) query = decode(pair.substring("query=".length()));
        }
        List<String> words = words(query);
        JSONArray hits = new JSONArray();
        for (JSONObject object : index.values()) {
            if (matches(object, words)) hits.put(object);
        }
        return new Reply(200, new JSONObject().put("hits", hits).put("nbHits", hits.length()).put("page", 0)
                .put("nbPages", 1).put("query", query).put("params", params).toString());
    }

    // Every query word must be a word of the object's text values; the last one may be a prefix.
    private static boolean matches(JSONObject object, List<String> words) throws JSONException {
        List<String> text = new ArrayList<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("objectID") && object.get(key) instanceof String) text.addAll(words(object.getString(key)));
        }
        for (int i = 0; i < words.size(); i++) {
            boolean found = false;
            for (String candidate : text) {
                found |= i == words.size() - 1 ? candidate.startsWith(words.get(i)) : candidate.equals(words.get(i));
            }
            if (!found) return false;
        }
        return true;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
