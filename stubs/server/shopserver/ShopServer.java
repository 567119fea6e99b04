/*
 * Stand-in for the shop's PHP server, which can't be had. It answers every PHP file the app links
 * to (see LinkFactory), in production shape (/pizza/androidX.php) and test shape
 * (/test/pizza/androidX_test.php), with replies computed from the request and its own small data
 * in stubs/server/data: settings, users, winners, action products and the menu SQL. It also serves
 * the menu database zip (see MenuPackage) and the action pictures.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=shopserver.ShopServer
 *            -Dexec.classpathScope=test [-Dexec.args="suspended=true ..."]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {

    public static final Path DATA = Paths.get("stubs", "server", "data");

    private static final Pattern ACTION_PICTURE = Pattern.compile("image/action/(\\d+)s(\\d+)c0\\.00i\\.jpg");

    private final HttpServer http;
    private final Properties settings = new Properties();
    /** email -> firstName, lastName, phone, zipcode, city, address */
    private final Map<String, String[]> users = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> winners = Collections.synchronizedList(new ArrayList<>());
    /** id, name, categoryId, price, description */
    private final List<String[]> actions = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    private final MenuPackage menu = new MenuPackage(DATA.resolve("menu.sql"));

    private ShopServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on localhost at port, with the settings of the data files. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads every setting and list from the data files and forgets added menu SQL and orders. */
    public synchronized void reset() throws IOException {
        settings.clear();
        try (InputStream in = Files.newInputStream(DATA.resolve("settings.properties"))) {
            settings.load(in);
        }
        users.clear();
        for (String[] user : read("users.txt")) {
            users.put(user[0], Arrays.copyOfRange(user, 1, 7));
        }
        winners.clear();
        for (String[] winner : read("winners.txt")) {
            winners.add(String.join(";", winner));
        }
        actions.clear();
        actions.addAll(read("actions.txt"));
        orders.clear();
        menu.reset();
    }

    private static List<String[]> read(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(";", -1));
            }
        }
        return rows;
    }

    public void set(String key, String value) {
        settings.setProperty(key, value);
    }

    /** Adds a statement to the menu SQL; the next zip holds its effect. */
    public void addMenuSql(String sql) {
        menu.addSql(sql);
    }

    public Map<String, String[]> users() {
        return users;
    }

    public List<String> winners() {
        return winners;
    }

    public List<String[]> actions() {
        return actions;
    }

    public List<Map<String, String>> orders() {
        return orders;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/test/")) {
                path = path.substring("/test".length());
            }
            if (!path.startsWith("/pizza/")) {
                send(exchange, 404, "text/plain", bytes("Not found"));
                return;
            }
            String file = path.substring("/pizza/".length());
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pizza/";
            Matcher picture = ACTION_PICTURE.matcher(file);
            if (file.equals(MenuPackage.ZIP_NAME)) {
                send(exchange, 200, "application/zip", menu.zip(version()));
            } else if (picture.matches() && action(picture.group(1)) != null) {
                send(exchange, 200, "image/jpeg",
                        MenuPackage.picture(Integer.parseInt(picture.group(2)), Integer.parseInt(picture.group(1))));
            } else if (file.startsWith("android") && file.endsWith(".php")) {
                String name = file.substring(0, file.length() - ".php".length()).replaceFirst("_test$", "");
                Set<String> broken = Set.of(settings.getProperty("broken", "").split(","));
                if (broken.contains(name) || broken.contains("all")) {
                    send(exchange, 500, "text/plain", bytes("Internal Server Error"));
                } else {
                    String reply = reply(name, form(exchange), host);
                    send(exchange, reply == null ? 404 : 200, "text/plain; charset=UTF-8",
                            bytes(reply == null ? "Not found" : reply));
                }
            } else {
                send(exchange, 404, "text/plain", bytes("Not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    /** The plain-text answer of one PHP file, as PedroConnection and UpdaterManager read it. */
    private String reply(String name, Map<String, String> form, String host) throws Exception {
        switch (name) {
            case "androidGetTime":
                return Boolean.parseBoolean(settings.getProperty("suspended")) ? "SUSPENDED"
                        : open(LocalTime.now()) ? "OPEN" : "CLOSE";
            case "androidVersionSS":
                int version = number(form.get("clientVersion"));
                return version < 1 ? "ERROR: no client version"
                        : version < Integer.parseInt(settings.getProperty("minVersion")) ? "NOT_SUPPORTED" : "OK";
            case "androidGetWinner":
                return String.join("\t", winners);
            case "androidAction":
                List<String> entries = new ArrayList<>();
                for (String[] a : actions) {
                    entries.add(String.join(";", a[0], a[1], a[2], a[3],
                            host + "image/action/" + a[0] + "sIMAGE_SIZEc0.00i.jpg", a[4]));
                }
                return entries.isEmpty() ? "NOT_EXISTS" : String.join("\t", entries);
            case "androidGetUser":
                String[] user = users.get(form.get("email"));
                return user == null ? "NOT_EXISTS" : "OK;" + form.get("email") + ";" + String.join(";", user);
            case "androidRegister":
                String[] fields = userFields(form);
                if (fields == null) {
                    return "ERROR: missing or wrong field";
                }
                return users.putIfAbsent(form.get("email"), fields) == null ? "OK" : "ALREADY_EXISTS";
            case "androidUpdateUser":
                fields = userFields(form);
                if (fields == null || !users.containsKey(form.get("email"))) {
                    return "SQL error! No such user or missing field.";
                }
                users.put(form.get("email"), fields);
                return "OK";
            case "androidOrder":
                return order(form);
            case "androidCheckDatabase":
                int databaseVersion = version();
                return databaseVersion + ";" + menu.zip(databaseVersion).length + ";" + host + MenuPackage.ZIP_NAME;
            default:
                return null;
        }
    }

    private int version() {
        return Integer.parseInt(settings.getProperty("databaseVersion"));
    }

    private boolean open(LocalTime now) {
        String[] hours = settings.getProperty("hours").split("-");
        int minute = now.getHour() * 60 + now.getMinute();
        return minutes(hours[0]) <= minute && minute < minutes(hours[1]);
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * firstName, lastName, phone, zipcode, city, address of the form; null when one is empty or
     * the phone number is not at least 9 digits (spaces, '+', '/' and '-' allowed).
     */
    private static String[] userFields(Map<String, String> form) {
        String[] fields = {form.get("firstName"), form.get("lastName"), form.get("phoneNumber"),
            form.get("zipcode"), form.get("city"), form.get("address")};
        for (String field : fields) {
            if (field == null || field.isBlank()) {
                return null;
            }
        }
        boolean phone = fields[2].replaceAll("[ +/-]", "").matches("\\d{9,}");
        return form.getOrDefault("email", "").isBlank() || !phone ? null : fields;
    }

    private String action(String id) {
        for (String[] a : actions) {
            if (a[0].equals(id)) {
                return a[0];
            }
        }
        return null;
    }

    private String order(Map<String, String> form) throws Exception {
        for (String key : new String[] {"email", "name", "address", "phoneNumber", "products", "price"}) {
            if (form.getOrDefault(key, "").isBlank()) {
                return "ERROR: " + key + " is missing";
            }
        }
        Set<Integer> menuIds = menu.productIds(version());
        for (String id : form.get("products").split(",")) {
            int productId = number(id.trim());
            if (!menuIds.contains(productId) && action(String.valueOf(productId)) == null) {
                return "ERROR: product " + id + " is not on the menu";
            }
        }
        orders.add(form);
        System.out.println("ShopServer - order: " + form);
        return "OK";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // Without a charset the form is ISO-8859-1, HTTP's default, as the app's client sends it.
        String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
        String body = new String(exchange.getRequestBody().readAllBytes(), charset);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return form;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The port of the app's domain_production string, the one place that names it. */
    public static int appPort() throws IOException {
        String strings = Files.readString(Paths.get("src", "main", "res", "values", "strings.xml"));
        Matcher m = Pattern.compile("name=\"domain_production\">[^<]*:(\\d+)<").matcher(strings);
        if (!m.find()) {
            throw new IOException("no port in domain_production");
        }
        return Integer.parseInt(m.group(1));
    }

    /** Runs the stand-in alone; each argument key=value overrides a setting. */
    public static void main(String[] args) throws IOException {
        ShopServer server = start(appPort());
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            server.set(kv[0], kv.length > 1 ? kv[1] : "");
        }
        System.out.println("ShopServer - listening on http://localhost:" + appPort() + "/pizza/ with " + server.settings);
    }

}
