/*
 * Stand-in for the Aliyun OpenSearch cloud service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps the documents in memory per app and serves the two calls the SDK makes for
 * TomatoSearchService, the bulk push and the search. It checks no signature.
 */
package opensearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OpenSearchStub {

    private static final Map<String, Map<String, JsonObject>> apps = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Port 0 takes a free port.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // /v3/openapi/apps/{app}/search or /v3/openapi/apps/{app}/{table}/actions/bulk
        server.createContext("/v3/openapi/apps/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Map<String, JsonObject> docs = apps.computeIfAbsent(path[4], app -> new HashMap<>());
            JsonObject answer = new JsonObject();
            JsonArray errors = new JsonArray();
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer.add("result", "search".equals(path[5]) ? search(docs, exchange.getRequestURI().getRawQuery()) : bulk(docs, body));
                answer.addProperty("status", "OK");
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 400);
                error.addProperty("message", e.toString());
                errors.add(error);
                answer.addProperty("status", "FAIL");
            }
            answer.add("errors", errors);
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Body: [{"cmd":"add"|"update"|"delete","fields":{"id":...}}]. Anything else throws.
     */
    private static JsonElement bulk(Map<String, JsonObject> docs, String body) {
        for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject command = element.getAsJsonObject();
            JsonObject fields = command.getAsJsonObject("fields");
            String id = fields.get("id").getAsString();
            switch (command.get("cmd").getAsString()) {
                case "add":
                    docs.put(id, fields);
                    break;
                case "update":
                    JsonObject doc = docs.computeIfAbsent(id, key -> new JsonObject());
                    fields.entrySet().forEach(field -> doc.add(field.getKey(), field.getValue()));
                    break;
                case "delete":
                    docs.remove(id);
                    break;
                default:
                    throw new IllegalArgumentException("unknown cmd " + command.get("cmd"));
            }
        }
        return new JsonPrimitive(true);
    }

    /**
     * query holds config=..&&query=field:'term'&&filter=..&&sort=.. clauses. A hit's RANK is how
     * often the term occurs in its field.
     */
    private static JsonObject search(Map<String, JsonObject> docs, String rawQuery) {
        long begin = System.nanoTime();
        Map<String, String> params = pairs(rawQuery, "&", "=");
        Map<String, String> clauses = pairs(URLDecoder.decode(params.get("query"), StandardCharsets.UTF_8), "&&", "=");
        Map<String, String> config = pairs(clauses.get("config"), ",", ":");
        String query = clauses.get("query");
        String field = query.substring(0, query.indexOf(':'));
        String term = quoted(query, field.length() + 1);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : docs.values()) {
            // In this stub a hit is any document whose field contains the term as a plain
            // substring, and RANK is the number of times it occurs, whereas the real service
            // matches text through the field's analyzer and scores hits with its rank expressions.
            int rank = doc.has(field) ? doc.get(field).getAsString().split(Pattern.quote(term), -1).length - 1 : 0;
            if (rank > 0 && matches(doc, clauses.get("filter"))) {
                JsonObject hit = doc.deepCopy();
                hit.addProperty("RANK", rank);
                hits.add(hit);
            }
        }
        // + ascending, - descending
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String key : clauses.get("sort").split(";")) {
            Comparator<JsonObject> by = Comparator.comparing(hit -> hit.get(key.substring(1)), Comparator.nullsFirst(OpenSearchStub::compare));
            order = order.thenComparing(key.startsWith("-") ? by.reversed() : by);
        }
        hits.sort(order);
        int start = Math.min(Integer.parseInt(config.get("start")), hits.size());
        String[] fetches = URLDecoder.decode(params.get("fetch_fields"), StandardCharsets.UTF_8).split(";");
        JsonArray items = new JsonArray();
        for (JsonObject hit : hits.subList(start, Math.min(start + Integer.parseInt(config.get("hit")), hits.size()))) {
            JsonObject item = new JsonObject();
            for (String fetch : fetches) {
                item.add(fetch, hit.get(fetch));
            }
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("searchtime", (System.nanoTime() - begin) / 1e9);
        result.addProperty("total", hits.size());
        result.addProperty("num", items.size());
        result.addProperty("viewtotal", hits.size());
        result.add("items", items);
        return result;
    }

    /**
     * Clauses joined by " AND ", each in(field, "a|b") or field="value". A list field matches when
     * any of its values does.
     */
    private static boolean matches(JsonObject doc, String filter) {
        for (String clause : null == filter ? new String[0] : filter.split(" AND ")) {
            boolean in = clause.startsWith("in(");
            String field = clause.substring(in ? 3 : 0, clause.indexOf(in ? ',' : '=')).trim();
            String value = quoted(clause, clause.indexOf('"'));
            List<String> values = Arrays.asList(in ? value.split("\\|") : new String[] {value});
            JsonElement docValue = doc.has(field) ? doc.get(field) : new JsonArray();
            boolean found = false;
            for (JsonElement each : docValue.isJsonArray() ? docValue.getAsJsonArray() : Collections.singleton(docValue)) {
                found |= values.contains(each.getAsString());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the quoted string at from, undoing backslash escapes.
     */
    private static String quoted(String text, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from + 1; text.charAt(i) != text.charAt(from); i++) {
            sb.append(text.charAt(i) == '\\' ? text.charAt(++i) : text.charAt(i));
        }
        return sb.toString();
    }

    private static Map<String, String> pairs(String text, String separator, String assign) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text.split(separator)) {
            String[] kv = pair.split(assign, 2);
            pairs.put(kv[0], kv[1]);
        }
        return pairs;
    }

    /**
     * Numbers compare as numbers, other values as strings.
     */
    private static int compare(JsonElement a, JsonElement b) {
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        return x.isNumber() && y.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString());
    }
}
