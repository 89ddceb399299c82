// ShopServer: a small working stand-in for the app's shop server, not the real server.
// It serves the server calls that the app's code makes (and no others) from an in-memory sample
// general store of its own, using only the JDK: com.sun.net.httpserver for HTTP, hand-written
// JSON, and java.awt.image + javax.imageio (headless) for the solid-colour PNG images.
// The app's callers send "//x.php" and unencoded spaces in query strings, which
// com.sun.net.httpserver rejects ("//x" parses as a host name) or cuts short. So the given
// port is a tiny front socket that repairs the request line and relays each request to the
// HttpServer on an internal port (see relay()).
// Run alone: java stubs/shopserver/ShopServer.java [port]   (default port 8080)
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ShopServer {

    // ---------------------------------------------------------------- sample data types

    static final class Category {
        final int id, parent, sort;
        final String name, added, modified;
        Category(int id, String name, int parent, int sort, String added, String modified) {
            this.id = id; this.name = name; this.parent = parent; this.sort = sort;
            this.added = added; this.modified = modified;
        }
    }

    static final class Product {
        int id, cat, quantity, minqty, maxqty, images;
        String code, name, desc, price, mrp, lowPrice /* null = no offer */, options, bulk, added, modified;
        int views; // the server's own view count, see countViews()
    }

    static final class Account {
        String email, pass, name, mobile, address, code;
        boolean active;
    }

    static final class Line {
        int lineId;
        String productId, name, thumb, option, qty, price, total, status;
    }

    static final class Order {
        int id;
        String user, status, total, net, disc, rate, items, qty, shipName, shipMobile, shipAddress, created;
        Map<String, String> form; // every field the checkout sent (coupon, pincode, state, note, ...)
        final List<Line> lines = new ArrayList<>();
    }

    static final String[] COUPON_CODES = {"SAVE10"};
    static final int[] COUPON_RATES = {10};
    static final String FLAT_CODE = "FLAT50"; // a fixed amount off, sent with discountRate 0
    static final double FLAT_OFF = 50;
    static final double SHIP_CHARGE = 50, FREE_SHIP_FROM = 500;

    // ---------------------------------------------------------------- state

    private final HttpServer http;
    private final ExecutorService pool, relays;
    private final ServerSocket front;
    private final String base; // "http://127.0.0.1:PORT/"
    private final SecureRandom random = new SecureRandom();

    private final List<Category> categories = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final List<String[]> slides = new ArrayList<>();          // name, image, catid
    private final List<String[]> countries = new ArrayList<>();       // id, name
    private final List<String[]> states = new ArrayList<>();          // zone id, country id, name
    private final List<String> enquiryTypes = List.of("Product question", "Order and delivery", "Payment", "Suggestion");
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Set<Integer>> wishlists = new HashMap<>(); // email (lower case) -> product ids
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> enquiries = new ArrayList<>();
    private int nextOrderId = 1001, nextLineId = 1;

    private ShopServer(HttpServer http, ServerSocket front) {
        this.http = http;
        this.front = front;
        this.pool = Executors.newFixedThreadPool(4, r -> daemon(r, "shopserver"));
        this.relays = Executors.newCachedThreadPool(r -> daemon(r, "shopserver-relay"));
        this.base = "http://127.0.0.1:" + front.getLocalPort() + "/";
        loadSampleShop();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Binds 127.0.0.1:port (0 = a free port), starts serving and returns the running server. */
    public static ShopServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ServerSocket front = new ServerSocket();
        front.setReuseAddress(true);
        try {
            front.bind(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        ShopServer s = new ShopServer(http, front);
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        Thread acceptor = daemon(s::acceptLoop, "shopserver-accept");
        acceptor.start();
        return s;
    }

    public int port() { return front.getLocalPort(); }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
        relays.shutdownNow();
        pool.shutdownNow();
        try { pool.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        ShopServer s = start(port);
        System.out.println("http://127.0.0.1:" + s.port() + "/");
        System.out.flush();
        Thread.currentThread().join(); // keep running until killed
    }

    // ---------------------------------------------------------------- sample shop

    private void loadSampleShop() {
        String d = "2024-01-10 09:00:00";
        categories.add(new Category(1, "Groceries", 0, 1, d, d));
        categories.add(new Category(2, "Household", 0, 2, d, d));
        categories.add(new Category(3, "Stationery", 0, 3, d, "2024-01-12 11:30:00"));
        categories.add(new Category(4, "Staples", 1, 1, d, d));
        categories.add(new Category(5, "Beverages", 1, 2, d, d));
        categories.add(new Category(6, "Cleaning", 2, 1, d, d));
        categories.add(new Category(7, "Kitchenware", 2, 2, "2024-01-11 10:00:00", "2024-01-11 10:00:00"));

        //  id cat code     name                      price  mrp   offer  qty  min max img options                       bulk offers            added
        product(1, 4, "GR101", "Basmati Rice", "120", "140", "110", 50, 1, 10, 2, "1kg-120,5kg-560", "10-115,25-108", "2024-02-01 10:00:00",
                "<p>Long-grain aged basmati rice.</p><ul><li>Packed fresh</li><li>Cooks fluffy</li></ul>");
        product(2, 4, "GR102", "Whole Wheat Flour", "60", "65", null, 80, 1, 10, 1, "", "", "2024-02-03 10:00:00",
                "<p>Stone-ground whole wheat flour, 1kg pack.</p>");
        product(3, 4, "GR103", "Red Lentils", "75", "80", "70", 40, 1, 10, 1, "500g-75,1kg-145", "", "2024-02-05 10:00:00",
                "<p>Split red lentils, cleaned and sorted.</p>");
        product(4, 5, "BV201", "Green Tea 25 Bags", "150", "180", "135", 30, 1, 10, 2, "", "6-140,12-130", "2024-02-08 10:00:00",
                "<p>Mild green tea in <b>25</b> enveloped bags.</p>");
        product(5, 5, "BV202", "Ground Coffee 250g", "220", "240", null, 0, 1, 5, 1, "", "", "2024-02-10 10:00:00",
                "<p>Medium roast ground coffee.</p>");
        product(6, 6, "HC301", "Dish Wash Liquid", "95", "99", "85", 60, 1, 10, 1, "500ml-95,1L-180", "", "2024-02-12 10:00:00",
                "<p>Lemon dish wash liquid that cuts grease.</p>");
        product(7, 6, "HC302", "Floor Cleaner 1L", "180", "199", null, 25, 1, 10, 1, "", "3-170", "2024-02-14 10:00:00",
                "<p>Floor cleaner with a fresh pine scent.</p>");
        product(8, 7, "KW401", "Steel Water Bottle", "349", "399", "299", 15, 1, 5, 2, "", "", "2024-02-16 10:00:00",
                "<p>Insulated steel bottle, 750ml.</p><p>Keeps drinks cold for 12 hours.</p>");
        product(9, 7, "KW402", "Non-stick Frying Pan", "899", "999", null, 8, 1, 3, 1, "", "", "2024-02-18 10:00:00",
                "<p>24cm frying pan with a non-stick coating.</p>");
        product(10, 3, "ST501", "Ruled Notebook A5", "45", "50", null, 200, 2, 10, 1, "Single-45,Pack of 5-210", "10-40", "2024-02-20 10:00:00",
                "<p>A5 notebook, 160 ruled pages.</p>");
        product(11, 3, "ST502", "Ball Pens Pack of 10", "50", "60", "48", 120, 1, 10, 1, "10-50,5-26", "", "2024-02-22 10:00:00",
                "<p>Ten blue ball pens with smooth ink.</p>");

        slides.add(new String[]{"Fresh staples for the week", "slide-1", "4"});
        slides.add(new String[]{"Kitchenware offers", "slide-2", "7"});

        countries.add(new String[]{"1", "India"});
        countries.add(new String[]{"2", "Nepal"});
        states.add(new String[]{"101", "1", "Karnataka"});
        states.add(new String[]{"102", "1", "Kerala"});
        states.add(new String[]{"103", "1", "Maharashtra"});
        states.add(new String[]{"104", "1", "Tamil Nadu"});
        states.add(new String[]{"201", "2", "Bagmati"});
        states.add(new String[]{"202", "2", "Gandaki"});
        states.add(new String[]{"203", "2", "Koshi"});

        Account a = new Account();
        a.email = "demo@example.com"; a.pass = "demo123"; a.name = "Demo Customer";
        a.mobile = "9876543210"; a.address = "12 Sample Street, Springfield"; a.active = true;
        accounts.add(a);
    }

    private void product(int id, int cat, String code, String name, String price, String mrp, String low, int qty,
                         int min, int max, int images, String options, String bulk, String added, String desc) {
        Product p = new Product();
        p.id = id; p.cat = cat; p.code = code; p.name = name; p.price = price; p.mrp = mrp; p.lowPrice = low;
        p.quantity = qty; p.minqty = min; p.maxqty = max; p.images = images; p.options = options; p.bulk = bulk;
        p.added = added; p.modified = added; p.desc = desc;
        products.add(p);
    }

    private String img(String name) { return base + "img/" + name + ".png"; }

    private String thumb(Product p) { return img("p" + p.id + "-1"); }

    private String images(Product p) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= p.images; i++) sb.append(i > 1 ? "," : "").append(img("p" + p.id + "-" + i));
        return sb.toString();
    }

    /** The price the app shows: the offer price when there is one. */
    private static double shownPrice(Product p) { return num(p.lowPrice != null ? p.lowPrice : p.price); }

    // ---------------------------------------------------------------- rows

    private Map<String, String> productRow(Product p) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("productId", String.valueOf(p.id));
        m.put("category_id", String.valueOf(p.cat));
        m.put("productCode", p.code);
        m.put("productName", p.name);
        m.put("productDescription", p.desc);
        m.put("productthumb", thumb(p));
        m.put("productimage", images(p));
        m.put("productPrice", p.price);
        m.put("productPrice2", p.mrp);
        m.put("lowPrice", p.lowPrice); // JSON null when there is no offer
        m.put("savePrice", p.lowPrice == null ? "0" : money(num(p.price) - num(p.lowPrice)));
        m.put("quantity", String.valueOf(p.quantity));
        m.put("minqty", String.valueOf(p.minqty));
        m.put("maxqty", String.valueOf(p.maxqty));
        m.put("options", p.options);
        m.put("productOptions", p.bulk);
        m.put("status", "1");
        m.put("date_added", p.added);
        m.put("date_modified", p.modified);
        return m;
    }

    private Map<String, String> categoryRow(Category c) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("categoryId", String.valueOf(c.id));
        m.put("categoryName", c.name);
        m.put("cathumb", img("cat-" + c.id));
        m.put("parent_id", String.valueOf(c.parent));
        m.put("sort_order", String.valueOf(c.sort));
        m.put("status", "1");
        m.put("date_added", c.added);
        m.put("date_modified", c.modified);
        return m;
    }

    private List<Map<String, String>> productRows(List<Product> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Product p : list) out.add(productRow(p));
        return out;
    }

    private static Map<String, String> obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> status(boolean ok, String error) {
        return obj("StatusID", ok ? "1" : "0", "Error", error);
    }

    // ---------------------------------------------------------------- front socket

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                relays.execute(() -> relay(c));
            } catch (IOException | RejectedExecutionException e) {
                if (front.isClosed()) return;
            }
        }
    }

    /**
     * One request per connection: reads the request head, repairs the request line (leading
     * slashes collapsed to one, spaces and other bytes a URI may not hold %-encoded), passes the
     * head and its Content-Length body to the HttpServer with "Connection: close", and copies
     * the answer back with "Connection: close".
     */
    private void relay(Socket client) {
        try (client; Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
            client.setSoTimeout(30000);
            back.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            if (head == null) return;
            String[] lines = head.split("\r\n");
            StringBuilder req = new StringBuilder(fixRequestLine(lines[0])).append("\r\n");
            long length = 0;
            for (int i = 1; i < lines.length; i++) {
                String name = lines[i].contains(":") ? lines[i].substring(0, lines[i].indexOf(':')).trim() : "";
                if (name.equalsIgnoreCase("Connection") || lines[i].isEmpty()) continue;
                if (name.equalsIgnoreCase("Expect")) { // answer "100-continue" here, the body follows
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    continue;
                }
                if (name.equalsIgnoreCase("Content-Length")) length = Long.parseLong(lines[i].substring(name.length() + 1).trim());
                req.append(lines[i]).append("\r\n");
            }
            req.append("Connection: close\r\n\r\n");
            OutputStream bout = back.getOutputStream();
            bout.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
            copy(in, bout, length);
            bout.flush();
            InputStream bin = new BufferedInputStream(back.getInputStream());
            String rhead = readHead(bin);
            if (rhead == null) return;
            StringBuilder resp = new StringBuilder();
            long rlen = Long.MAX_VALUE;
            for (String l : rhead.split("\r\n")) {
                if (l.isEmpty() || l.regionMatches(true, 0, "Connection:", 0, 11)) continue;
                if (l.regionMatches(true, 0, "Content-length:", 0, 15)) rlen = Long.parseLong(l.substring(15).trim());
                resp.append(l).append("\r\n");
            }
            resp.append("Connection: close\r\n\r\n");
            out.write(resp.toString().getBytes(StandardCharsets.ISO_8859_1));
            copy(bin, out, rlen);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage: drop the connection
        }
    }

    /** Reads up to and including the blank line that ends an HTTP head; null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, state = 0;
        while ((c = in.read()) != -1) {
            b.write(c);
            state = (c == '\r') ? (state == 2 ? 3 : 1) : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) return b.toString(StandardCharsets.ISO_8859_1);
            if (b.size() > 65536) throw new IOException("head too long");
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) return;
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** "GET //a.php?x=2024-01-05 10:00:00 HTTP/1.1" -> "GET /a.php?x=2024-01-05%2010:00:00 HTTP/1.1". */
    static String fixRequestLine(String line) {
        int first = line.indexOf(' '), last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) return line;
        String target = line.substring(first + 1, last).trim().replaceFirst("^/{2,}", "/");
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < target.length(); i++) { // chars are raw bytes (ISO-8859-1)
            char c = target.charAt(i);
            boolean strayPercent = c == '%' && !target.substring(i + 1).matches("(?s)[0-9A-Fa-f]{2}.*");
            if (c <= 0x20 || c >= 0x7F || strayPercent || "\"<>\\^`{|}".indexOf(c) >= 0)
                t.append(String.format("%%%02X", (int) c));
            else t.append(c);
        }
        return line.substring(0, first) + " " + t + line.substring(last);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path == null) path = "";
            while (path.startsWith("/")) path = path.substring(1); // "//x.php" -> "x.php"
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (path.startsWith("img/") && path.endsWith(".png")) {
                serveImage(ex, method, path.substring(4, path.length() - 4));
                return;
            }
            boolean post = POST_PATHS.contains(path);
            if (!post && !GET_PATHS.contains(path)) {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals(post ? "POST" : "GET")) {
                ex.getResponseHeaders().set("Allow", post ? "POST" : "GET");
                send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json;
            if (post) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> f = parseForm(body);
                synchronized (this) { json = toJson(answerPost(path, f)); }
            } else {
                Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
                synchronized (this) { json = toJson(answerGet(path, q)); }
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final Set<String> GET_PATHS = Set.of("getSlideshow.php", "getCategory716.php", "getProducts716.php",
            "getCategory.php", "getProducts.php", "getSearchProducts.php", "getPopularProducts.php", "getLatestProducts.php",
            "addtowishlist.php", "getWishlistProducts.php", "generateDisc.php", "getCountry.php", "getStates.php",
            "getOrderslists.php", "getOrdersDetail.php", "cancelOrder.php", "getEnquiryTypes.php");
    private static final Set<String> POST_PATHS = Set.of("userRegisteration.php", "confirm.php", "userLogin.php",
            "getCustInfo.php", "updateCustProfile.php", "passchange.php", "submitCustEnquiry.php", "chektransaction.php");

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Parses "a=1&b=x%20y" (query string or urlencoded form body); a bad %-escape keeps the raw text. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private void serveImage(HttpExchange ex, String method, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-]{1,64}") || !method.equals("GET")) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // One solid colour per image name, derived from the name's hash (kept fairly light).
        int h = name.hashCode() * 0x9E3779B1;
        int rgb = ((0x40 + ((h >>> 16) & 0xFF) % 0xA0) << 16) | ((0x40 + ((h >>> 8) & 0xFF) % 0xA0) << 8)
                | (0x40 + (h & 0xFF) % 0xA0);
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- GET calls (answer a JSON array)

    private List<Map<String, String>> answerGet(String path, Map<String, String> q) {
        String user = q.getOrDefault("userEmail", "").trim();
        switch (path) {
            case "getSlideshow.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (int i = 0; i < slides.size(); i++) {
                    String[] s = slides.get(i);
                    // ProductsUrlFragment loads slideValue as it is, so it is a full product-list URL.
                    out.add(obj("slideName", s[0], "slideUrl", img(s[1]), "slideId", String.valueOf(i + 1),
                            "slideType", "products", "slideValue", base + "getProducts.php?userEmail=&catid=" + s[2]));
                }
                return out;
            }
            case "getCategory716.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Category c : categories)
                    if (changedSince(c.id, c.modified, q)) out.add(categoryRow(c));
                return out;
            }
            case "getProducts716.php": {
                List<Product> out = new ArrayList<>();
                for (Product p : products) if (changedSince(p.id, p.modified, q)) out.add(p);
                List<Map<String, String>> rows = productRows(out);
                // The stored catalogue loads productimage as one image URL: its first picture.
                for (Map<String, String> m : rows) m.put("productimage", m.get("productimage").split(",")[0]);
                return rows;
            }
            case "getCategory.php": {
                int cid = (int) num(q.getOrDefault("cid", "0"));
                List<Category> kids = children(cid);
                List<Map<String, String>> out = new ArrayList<>();
                for (Category c : kids) {
                    Map<String, String> m = categoryRow(c);
                    m.put("sub", String.valueOf(children(c.id).size()));
                    out.add(m);
                }
                return out;
            }
            case "getProducts.php": {
                // A category's products include those of its subcategories, so a top category
                // (e.g. from the home grid or "View All") lists everything under it.
                Set<Integer> cats = subtree((int) num(q.getOrDefault("catid", "-1")));
                List<Product> out = new ArrayList<>();
                for (Product p : products) if (cats.contains(p.cat)) out.add(p);
                countViews(out);
                return productRows(sorted(out, q.get("sort")));
            }
            case "getSearchProducts.php": {
                List<Product> out = search(products, q.getOrDefault("search", ""));
                countViews(out);
                return productRows(sorted(out, q.get("sort")));
            }
            case "getPopularProducts.php": {
                List<Product> out = search(products, listingFilter(q, "popular"));
                out.sort(Comparator.comparingInt((Product p) -> -p.views).thenComparingInt(p -> p.id));
                return productRows(sorted(out, q.get("sort")));
            }
            case "getLatestProducts.php": {
                List<Product> out = search(products, listingFilter(q, "latest"));
                out.sort(Comparator.comparing((Product p) -> p.added).reversed().thenComparingInt(p -> p.id));
                return productRows(sorted(out, q.get("sort")));
            }
            case "addtowishlist.php": {
                Account a = account(user, true);
                Product p = productById(q.getOrDefault("pid", ""));
                if (a == null) return List.of(status(false, "Please log in to use the wish list"));
                if (p == null) return List.of(status(false, "No such product"));
                Set<Integer> w = wishlists.computeIfAbsent(a.email.toLowerCase(Locale.ROOT), k -> new LinkedHashSet<>());
                if (!w.add(p.id)) return List.of(status(false, p.name + " is already in your wish list"));
                return List.of(status(true, p.name + " added to your wish list"));
            }
            case "getWishlistProducts.php": {
                List<Product> out = new ArrayList<>();
                for (int id : wishlists.getOrDefault(user.toLowerCase(Locale.ROOT), Set.of())) {
                    Product p = productById(String.valueOf(id));
                    if (p != null) out.add(p);
                }
                return productRows(out);
            }
            case "generateDisc.php":
                return List.of(discount(q));
            case "getCountry.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (String[] c : countries) out.add(obj("country_id", c[0], "name", c[1]));
                return out;
            }
            case "getStates.php": {
                // CheckoutFragment sends the chosen country's country_id.
                String country = q.getOrDefault("country", "").trim();
                List<Map<String, String>> out = new ArrayList<>();
                for (String[] s : states) if (s[1].equals(country)) out.add(obj("zone_id", s[0], "name", s[2]));
                return out;
            }
            case "getOrderslists.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) { // newest first
                    Order o = orders.get(i);
                    if (!o.user.equalsIgnoreCase(user) || user.isEmpty()) continue;
                    out.add(obj("orderId", String.valueOf(o.id), "orderStatus", o.status, "orderTotal", o.total,
                            "orderNeAmount", o.net, "orderDiscount", o.disc, "orderDiscountRate", o.rate,
                            "orderTotalItems", o.items, "orderQty", o.qty, "shipName", o.shipName,
                            "shipMobile", o.shipMobile, "shipAddress", o.shipAddress, "CreateDate", o.created));
                }
                return out;
            }
            case "getOrdersDetail.php": {
                Order o = order(q.getOrDefault("orderids", ""), user);
                List<Map<String, String>> out = new ArrayList<>();
                if (o != null) for (Line l : o.lines)
                    out.add(obj("productName", l.name, "order_productId", String.valueOf(l.lineId),
                            "order_productOption", l.option, "order_productQty", l.qty, "order_productPrice", l.price,
                            "order_productTotal", l.total, "order_productStatus", l.status, "productthumb", l.thumb));
                return out;
            }
            case "cancelOrder.php":
                return List.of(cancel(q.getOrDefault("oid", ""), q.getOrDefault("pid", "").trim(), user));
            case "getEnquiryTypes.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (String t : enquiryTypes) out.add(obj("enquiryType", t));
                return out;
            }
            default:
                throw new IllegalStateException(path);
        }
    }

    /**
     * The incremental rule of getCategory716/getProducts716: rows with id > lastid or
     * date_modified > lastmdate. The text "null" (the app's local table is empty) or both values
     * absent gives every row. A value that is absent or empty only drops its own half of the test
     * (the app puts an unencoded date with a space in the URL, which can cut the query short).
     */
    private static boolean changedSince(int id, String modified, Map<String, String> q) {
        String lastid = q.getOrDefault("lastid", "").trim(), lastm = q.getOrDefault("lastmdate", "").trim();
        if (lastid.equalsIgnoreCase("null") || lastm.equalsIgnoreCase("null")) return true;
        Double idCut = null;
        try { if (!lastid.isEmpty()) idCut = Double.parseDouble(lastid); } catch (NumberFormatException ignored) { }
        if (idCut == null && lastm.isEmpty()) return true;
        return (idCut != null && id > idCut) || (!lastm.isEmpty() && modified.compareTo(lastm) > 0);
    }

    private List<Category> children(int parent) {
        List<Category> out = new ArrayList<>();
        for (Category c : categories) if (c.parent == parent) out.add(c);
        out.sort(Comparator.comparingInt((Category c) -> c.sort).thenComparingInt(c -> c.id));
        return out;
    }

    private Set<Integer> subtree(int id) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Category c : categories) if (c.id == id) out.add(id);
        for (Category c : out.isEmpty() ? List.<Category>of() : children(id)) out.addAll(subtree(c.id));
        return out;
    }

    private static List<Product> search(List<Product> from, String term) {
        String t = term.trim().toLowerCase(Locale.ROOT);
        List<Product> out = new ArrayList<>();
        for (Product p : from)
            if (p.name.toLowerCase(Locale.ROOT).contains(t) || p.code.toLowerCase(Locale.ROOT).contains(t)) out.add(p);
        return out;
    }

    /**
     * Popular and Latest filter by "search" when it is non-empty. The home screen's buttons send
     * the listing's own name ("popular" / "latest") as the term, which means "no filter".
     */
    private static String listingFilter(Map<String, String> q, String ownName) {
        String s = q.getOrDefault("search", "").trim();
        return s.equalsIgnoreCase(ownName) ? "" : s;
    }

    /**
     * View counting: every product returned by a category listing (getProducts.php, which the
     * category screens and the slides open) or a search (getSearchProducts.php) counts one view.
     * The popular listing itself does not count, so it does not feed on itself.
     */
    private static void countViews(List<Product> shown) { for (Product p : shown) p.views++; }

    /** sort: 0 latest, 1 price low-high, 2 high-low, 3 name A-Z, 4 Z-A, 5 most viewed; else the listing's order. */
    private static List<Product> sorted(List<Product> list, String sort) {
        List<Product> out = new ArrayList<>(list);
        Comparator<Product> c;
        switch (sort == null ? "" : sort.trim()) {
            case "0": c = Comparator.comparing((Product p) -> p.added).reversed(); break;
            case "1": c = Comparator.comparingDouble(ShopServer::shownPrice); break;
            case "2": c = Comparator.comparingDouble(ShopServer::shownPrice).reversed(); break;
            case "3": c = Comparator.comparing((Product p) -> p.name.toLowerCase(Locale.ROOT)); break;
            case "4": c = Comparator.comparing((Product p) -> p.name.toLowerCase(Locale.ROOT)).reversed(); break;
            case "5": c = Comparator.comparingInt((Product p) -> -p.views); break;
            default: return out;
        }
        out.sort(c.thenComparingInt(p -> p.id));
        return out;
    }

    private Product productById(String id) {
        for (Product p : products) if (String.valueOf(p.id).equals(id.trim())) return p;
        return null;
    }

    private Account account(String email, boolean activeOnly) {
        for (Account a : accounts)
            if (a.email.equalsIgnoreCase(email.trim()) && (a.active || !activeOnly)) return a;
        return null;
    }

    private Order order(String id, String user) {
        for (Order o : orders)
            if (String.valueOf(o.id).equals(id.trim()) && !user.isEmpty() && o.user.equalsIgnoreCase(user)) return o;
        return null;
    }

    private Map<String, String> discount(Map<String, String> q) {
        double total = num(q.getOrDefault("totalAmnt", "0"));
        String code = q.getOrDefault("couponCode", "").trim();
        boolean freeShip = total >= FREE_SHIP_FROM;
        String shipAmnt = money(freeShip ? 0 : SHIP_CHARGE);
        String shipName = freeShip ? "Free shipping (orders of " + money(FREE_SHIP_FROM) + " or more)"
                : "Shipping charge (free from " + money(FREE_SHIP_FROM) + ")";
        int rate = -1;
        for (int i = 0; i < COUPON_CODES.length; i++) if (COUPON_CODES[i].equalsIgnoreCase(code)) rate = COUPON_RATES[i];
        String name, statusId = "1", error = "";
        double off = -1;
        if (code.isEmpty()) { rate = 0; name = "No coupon"; }
        else if (code.equalsIgnoreCase(FLAT_CODE)) { rate = 0; off = Math.min(FLAT_OFF, total); name = "Coupon " + FLAT_CODE + " (" + money(FLAT_OFF) + " off)"; }
        else if (rate < 0) { rate = 0; name = "No coupon"; statusId = "0"; error = "Coupon " + code + " is not valid"; }
        else name = "Coupon " + code.toUpperCase(Locale.ROOT) + " (" + rate + "% off)";
        return obj("shipAmnt", shipAmnt, "shipName", shipName, "discountName", name,
                "discountAmount", money(off >= 0 ? off : total * rate / 100.0), "discountRate", String.valueOf(rate),
                "StatusID", statusId, "strError", error);
    }

    private Map<String, String> cancel(String oid, String pid, String user) {
        Order o = order(oid, user);
        if (o == null) return status(false, "No such order for this account");
        if (o.status.equals("cancelled")) return status(false, "Order " + o.id + " is already cancelled");
        if (pid.equals("0") || pid.isEmpty()) {
            o.status = "cancelled";
            for (Line l : o.lines) l.status = "cancelled";
            return status(true, "Order " + o.id + " cancelled");
        }
        for (Line l : o.lines) {
            if (!String.valueOf(l.lineId).equals(pid)) continue;
            if (l.status.equals("cancelled")) return status(false, l.name + " is already cancelled");
            l.status = "cancelled";
            boolean all = true;
            for (Line x : o.lines) all &= x.status.equals("cancelled");
            if (all) o.status = "cancelled";
            return status(true, l.name + " cancelled from order " + o.id);
        }
        return status(false, "No such item in order " + o.id);
    }

    // ---------------------------------------------------------------- POST calls (answer one object)

    private Map<String, String> answerPost(String path, Map<String, String> f) {
        switch (path) {
            case "userRegisteration.php": {
                String email = f(f, "strUser"), pass = f(f, "strPass"), name = f(f, "strName"),
                        contact = f(f, "strContact"), address = f(f, "strAddress");
                if (email.isEmpty() || pass.isEmpty() || name.isEmpty() || contact.isEmpty() || address.isEmpty())
                    return status(false, "Please fill in every field");
                if (account(email, true) != null) return status(false, "This email is already registered");
                for (Account a : accounts)
                    if (a.active && a.mobile.equals(contact)) return status(false, "This mobile number is already registered");
                accounts.removeIf(a -> !a.active && a.email.equalsIgnoreCase(email)); // a new try replaces an unconfirmed one
                Account a = new Account();
                a.email = email; a.pass = pass; a.name = name; a.mobile = contact; a.address = address;
                a.code = String.valueOf(100000 + random.nextInt(900000));
                accounts.add(a);
                System.out.println("SMS to " + contact + ": your code is " + a.code); // the stand-in's SMS gateway
                System.out.flush();
                return status(true, "A one-time code has been sent to " + contact);
            }
            case "confirm.php": {
                // Fields: otp, username (the customer's name), phone, android_id. The code
                // activates the latest unconfirmed registration made with that phone.
                String otp = f(f, "otp"), phone = f(f, "phone");
                Account pending = null;
                for (Account a : accounts) if (!a.active && a.mobile.equals(phone)) pending = a;
                if (pending == null) return obj("ErrorStatus", "error", "ErrorMessage", "No registration is waiting for " + phone);
                if (otp.isEmpty() || !otp.equals(pending.code))
                    return obj("ErrorStatus", "error", "ErrorMessage", "Wrong code, please check the SMS");
                pending.active = true;
                pending.code = null;
                return obj("ErrorStatus", "success", "ErrorMessage", "Your account is active");
            }
            case "userLogin.php": {
                Account a = account(f(f, "strUser"), false);
                String err = a == null ? "Unknown user" : !a.active ? "This account is not activated yet"
                        : !a.pass.equals(f.getOrDefault("strPass", "")) ? "Wrong password" : "";
                Map<String, String> m = status(err.isEmpty(), err);
                boolean ok = err.isEmpty();
                m.put("userName", ok ? a.name : "");
                m.put("userMobile", ok ? a.mobile : "");
                m.put("userAddress", ok ? a.address : "");
                return m;
            }
            case "getCustInfo.php": {
                Account a = account(f(f, "strUser"), true);
                Map<String, String> m = status(a != null, a == null ? "Unknown user" : "");
                m.put("userLogin", a == null ? "" : a.email);
                m.put("userName", a == null ? "" : a.name);
                m.put("userMobile", a == null ? "" : a.mobile);
                m.put("userAddress", a == null ? "" : a.address);
                return m;
            }
            case "updateCustProfile.php": {
                Account a = account(f(f, "userEmail"), true);
                String name = f(f, "txtName"), contact = f(f, "txtContact"), address = f(f, "txtAddress");
                if (a == null) return status(false, "Unknown user");
                if (name.isEmpty() || contact.isEmpty() || address.isEmpty()) return status(false, "Please fill in every field");
                a.name = name; a.mobile = contact; a.address = address;
                return status(true, "Your profile has been updated");
            }
            case "passchange.php": {
                Account a = account(f(f, "strUser"), true);
                String cur = f.getOrDefault("strPass", ""), n1 = f.getOrDefault("strNewPass", ""), n2 = f.getOrDefault("strConNewPass", "");
                if (a == null) return status(false, "Unknown user");
                if (!a.pass.equals(cur)) return status(false, "The current password is wrong");
                if (n1.isEmpty()) return status(false, "Please type a new password");
                if (!n1.equals(n2)) return status(false, "The new passwords do not match");
                a.pass = n1;
                return status(true, "Your password has been changed");
            }
            case "submitCustEnquiry.php": {
                String type = f(f, "enquiryType");
                if (f(f, "strName").isEmpty() || f(f, "strMessage").isEmpty())
                    return status(false, "Please type your name and message");
                if (!enquiryTypes.contains(type)) return status(false, "Please choose an enquiry type");
                Map<String, String> e = obj("strUser", f(f, "strUser"), "strName", f(f, "strName"), "strContact",
                        f(f, "strContact"), "strMessage", f(f, "strMessage"), "enquiryType", type, "date", now());
                enquiries.add(e);
                return status(true, "Thank you, your enquiry no. " + enquiries.size() + " has been received");
            }
            case "chektransaction.php":
                return placeOrder(f);
            default:
                throw new IllegalStateException(path);
        }
    }

    // MyCartFragment builds ('order_id','<productId>','<option>','<qty>','<price>','<total>','pending'), per line.
    private static final Pattern ORDER_LINE = Pattern.compile(
            "\\(\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*\\)");

    private Map<String, String> placeOrder(Map<String, String> f) {
        Map<String, String> fail = obj("StatusID", "0", "OrderID", "", "Error", "");
        Account a = account(f(f, "strUser"), true);
        if (a == null) { fail.put("Error", "Please log in before ordering"); return fail; }
        Order o = new Order();
        Matcher m = ORDER_LINE.matcher(f.getOrDefault("strOrder", ""));
        double sum = 0, qtySum = 0;
        while (m.find()) {
            String pid = m.group(2).trim();
            Product p = productById(pid);
            if (p == null) for (Product x : products) if (x.code.equalsIgnoreCase(pid)) p = x; // some screens put the code there
            if (p == null) { fail.put("Error", "Unknown product " + pid); return fail; }
            double qty = num(m.group(4)), price = num(m.group(5));
            if (qty <= 0) { fail.put("Error", "Bad quantity for " + p.name); return fail; }
            Line l = new Line();
            l.productId = String.valueOf(p.id); l.name = p.name; l.thumb = thumb(p); l.option = m.group(3).trim();
            l.qty = m.group(4).trim(); l.price = m.group(5).trim();
            l.total = m.group(6).trim().isEmpty() ? money(qty * price) : m.group(6).trim();
            l.status = m.group(7).trim().isEmpty() ? "pending" : m.group(7).trim();
            o.lines.add(l);
            sum += num(l.total);
            qtySum += qty;
        }
        if (o.lines.isEmpty()) { fail.put("Error", "Your order is empty"); return fail; }
        for (Line l : o.lines) l.lineId = nextLineId++;
        o.id = nextOrderId++;
        o.user = a.email;
        o.status = "pending";
        o.total = orElse(f(f, "strtotal"), money(sum));
        o.disc = orElse(f(f, "strdisc"), "0");
        o.rate = orElse(f(f, "strdiscrate"), "0");
        o.net = orElse(f(f, "strsubtotal"), money(num(o.total) - num(o.disc) + num(f(f, "shipAmnt"))));
        o.items = orElse(f(f, "argTotalItems"), String.valueOf(o.lines.size()));
        o.qty = orElse(f(f, "strqty"), qtySum == Math.rint(qtySum) ? String.valueOf((long) qtySum) : String.valueOf(qtySum));
        o.shipName = orElse(f(f, "shipName"), a.name);
        o.shipMobile = orElse(f(f, "shipMobile"), a.mobile);
        o.shipAddress = orElse(f(f, "shipContact"), a.address);
        String date = f(f, "strDate");
        o.created = date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? date : now();
        o.form = new HashMap<>(f);
        orders.add(o);
        return obj("StatusID", "1", "OrderID", String.valueOf(o.id), "Error", "");
    }

    // ---------------------------------------------------------------- small helpers

    private static String f(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    private static String orElse(String v, String dflt) { return v == null || v.isEmpty() ? dflt : v; }

    private static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    /** "110" for whole amounts, else two decimals ("27.50"). */
    private static String money(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.format(Locale.ROOT, "%.2f", r);
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()); }

    // ---------------------------------------------------------------- JSON writing

    static String toJson(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(toJson(rows.get(i)));
        }
        return sb.append(']').toString();
    }

    static String toJson(Map<String, String> obj) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> e : obj.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            quote(sb, e.getKey()).append(':');
            if (e.getValue() == null) sb.append("null"); else quote(sb, e.getValue());
        }
        return sb.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"');
    }
}
