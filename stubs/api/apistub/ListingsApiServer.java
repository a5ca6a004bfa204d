/*
 * Reads the agents and listings once in the constructor, binds to a free loopback port and
 * registers three JSON handlers that parse the raw query with query(), take single values with
 * first() and reply with answer(); start() must run before any request is served and returns the
 * URL with the chosen port. Paging takes matches from (page-1)*5 up to page*5, so page 2 of 7
 * matches returns the last two and page 0 returns none.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the listings API (https://api.example/api/v1), which can't be had here. It serves
 * the three calls of NoMaklerRestClient.NoMaklerApi on 127.0.0.1 from a data file:
 * {"agents": ["0671234567", ...], "items": [ItemDescription JSON, ...]}.
 * <ul>
 * <li>/isMakler?phones=N answers {"result": true} when N is one of the agents' numbers.</li>
 * <li>/searchitems?category&amp;page&amp;street&amp;type... answers {"items": [...]}: the listings of
 * that category whose street contains the given one (ignoring case) and whose apartment type is
 * one of the given types, PAGE_SIZE a page, pages counted from 1; past the end the page is empty.</li>
 * <li>/getitem?itemid=N answers the listing with that apartment id, or 404.</li>
 * </ul>
 */
public class ListingsApiServer {
    public static final int PAGE_SIZE = 5;

    private final JsonArray items;
    private final Set<String> agents = new HashSet<>();
    private final HttpServer server;

    public ListingsApiServer(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        items = data.getAsJsonArray("items");
        for (JsonElement phone : data.getAsJsonArray("agents")) {
            agents.add(phone.getAsString());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/isMakler", exchange -> {
            JsonObject status = new JsonObject();
            status.addProperty("result", agents.contains(first(query(exchange), "phones")));
            answer(exchange, 200, status);
        });
        server.createContext("/api/v1/searchitems", exchange -> answer(exchange, 200, search(query(exchange))));
        server.createContext("/api/v1/getitem", exchange -> {
            String id = first(query(exchange), "itemid");
            for (JsonElement item : items) {
                if (apartment(item).get("id").getAsString().equals(id)) {
                    answer(exchange, 200, item);
                    return;
                }
            }
            answer(exchange, 404, new JsonObject());
        });
    }

    /** Starts serving and returns the base URL that NoMaklerRestClient takes as its endpoint. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    private JsonObject search(Map<String, List<String>> query) {
        int category = Integer.parseInt(first(query, "category"));
        int page = Integer.parseInt(first(query, "page"));
        String street = first(query, "street");
        List<String> types = query.get("type");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement item : items) {
            JsonObject apartment = apartment(item);
            if (apartment.get("category").getAsInt() != category) {
                continue;
            }
            if (street != null && !apartment.get("street").getAsString().toLowerCase(Locale.ROOT)
                    .contains(street.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (types != null && !types.contains(apartment.get("type").getAsString())) {
                continue;
            }
            found.add(item);
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
            pageItems.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("items", pageItems);
        return result;
    }

    private static JsonObject apartment(JsonElement item) {
        return item.getAsJsonObject().getAsJsonObject("apartment");
    }

    /** The first value of a parameter, or null when it is missing or empty. */
    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.get(0).isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
