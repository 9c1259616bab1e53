/*
 * Stand-in vendor server (plain JVM, com.sun.net.httpserver): stands in for the vendor's account,
 * catalogue, cut-billing, model-download, picture and release servers the app talks to
 * (com.ixderex.thread.HttpsRequestThread and the Glide image URLs).
 * Plain HTTP on 127.0.0.1; port from the argument, 0 = a free port (getPort() tells which).
 * Given a keystore it listens with TLS (HTTPS) instead, for the https release host: KEYSTORE holds a
 * self-signed certificate for app-updates.example (PKCS12, made once with the JDK's keytool,
 * password "standin"); the test JVM trusts it through javax.net.ssl.trustStore (set in the pom).
 * start()/stop(); main(args): [port] [stateFile] [catalogueFile].
 * State (users, tokens, cut ledger, release setting) is kept in memory and, when a state file is
 * given, loaded from it at construction and saved after each change; captchas and download keys live
 * in memory only. The catalogue is read from catalogue.json in this folder.
 * The server never grants a balance: a user's balance is startingBalance(user), 0 for every user,
 * less that user's charged cuts in the ledger (1 each); nothing read from the state file, an
 * argument or the catalogue raises it. A test gives a balance by overriding startingBalance.
 * No registration key or recharge code exists, so registerUser and useKey always refuse.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    public static final String CATALOGUE = "stubs/vendor-server/catalogue.json";
    /** Certificate and key for app-updates.example; password "standin". */
    public static final String KEYSTORE = "stubs/vendor-server/app-updates.p12";

    /** The exact refusal literals the cut and edit screens compare with. */
    static final String NO_FILE = "{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}";
    static final String NO_BALANCE = "{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}";

    private static final String PREFIX = "/php.cutter-a.example";
    private static final Pattern PLT_POINT = Pattern.compile("P[UD](-?\\d+)[ ,](-?\\d+)");

    /** Persistent state; the shape of the state file. */
    static class State {
        Map<String, User> users = new LinkedHashMap<>();
        List<Cut> ledger = new ArrayList<>();
        Release release = new Release();
    }

    static class User {
        String pass;
        String token;
    }

    /** One paid cut. */
    static class Cut {
        String user;
        String cut;
        String brand;
        String model;
        String time;
        int balanceAfter;
    }

    /** Release the update check reports; versionCode 1 = the installed one, so no update. */
    static class Release {
        int versionCode = 1;
        String versionName = "1.0";
        String cFunUpdate = "";
        String eFunUpdate = "";
        /** Path of the file served as the .apk; none = 404. */
        String apk;
    }

    static class Catalogue {
        List<Brand> brands;
    }

    static class Brand {
        String cat;
        String ch;
        String en;
        List<Model> models;
    }

    static class Model {
        String ch;
        String en;
        String time;
        String sort;
        String grade;
        String actual;
        String plt;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String stateFile;
    private final Catalogue catalogue;
    private State state = new State();
    /** captcha uid -> digits */
    private final Map<String, String> captchas = new HashMap<>();
    /** one-time download key -> {user, category, brand, model} */
    private final Map<String, String[]> downloadKeys = new HashMap<>();

    public VendorServer(int port, String stateFile, String catalogueFile) throws IOException {
        this(port, stateFile, catalogueFile, null);
    }

    /** As above; with a keystore (PKCS12, password "standin") it listens with TLS. */
    public VendorServer(int port, String stateFile, String catalogueFile, String keystore) throws IOException {
        this.stateFile = stateFile;
        catalogue = gson.fromJson(read(catalogueFile), Catalogue.class);
        if (stateFile != null && new File(stateFile).exists()) {
            state = gson.fromJson(read(stateFile), State.class);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        server = keystore == null ? HttpServer.create(address, 0) : https(address, keystore);
        server.createContext("/", this::handle);
    }

    private static HttpsServer https(InetSocketAddress address, String keystore) throws IOException {
        char[] pass = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            return s;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String state = args.length > 1 ? args[1] : null;
        String catalogueFile = args.length > 2 ? args[2] : CATALOGUE;
        VendorServer s = new VendorServer(port, state, catalogueFile);
        s.start();
        System.out.println("vendor stand-in on http://127.0.0.1:" + s.getPort() + PREFIX);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            if (path.startsWith(PREFIX)) {
                path = path.substring(PREFIX.length());
            }
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            route(ex, path, p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/appapi/v1.user/login":
                json(ex, login(p));
                return;
            case "/appapi/v1.user/getusermoney":
                json(ex, getUserMoney(p));
                return;
            case "/appapi/v1.user/usekey":
                json(ex, auth(p) == null ? reply(103) : error(4));
                return;
            case "/appapi/v1.user/setselfnewpass":
                json(ex, setSelfNewPass(p));
                return;
            case "/appapi/v1.user/getregistercode":
                json(ex, getRegisterCode());
                return;
            case "/appapi/v1.user/registeruser":
                json(ex, registerUser(p));
                return;
            case "/appapi/v1.cut/getcutdata":
                getCutData(ex, p);
                return;
            case "/appapi/v1.cut/getmodeldata":
                json(ex, getCutModelData(p));
                return;
            case "/appapi/v1.downloadmodel/getmodelkey":
                json(ex, getModelKey(p));
                return;
            case "/appapi/v1.downloadmodel/getmodeldata":
                json(ex, getDownloadModelData(p));
                return;
            case "/appapi/v1.image/getbrandlogov2":
                image(ex, findBrand(p.get("brand")) != null, "brand:" + p.get("brand"));
                return;
            case "/appapi/v1.image/getmodelimagev2":
                image(ex, findModel(p.get("cut"), p.get("brand"), p.get("model")) != null,
                        "model:" + p.get("model"));
                return;
            default:
                break;
        }
        if (path.endsWith("/vivancut1.txt")) {
            Release r = state.release;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("versionCode", r.versionCode);
            m.put("versionName", r.versionName);
            m.put("cFunUpdate", r.cFunUpdate);
            m.put("eFunUpdate", r.eFunUpdate);
            // The app reads these files as GB2312.
            send(ex, 200, "text/plain; charset=GB2312", gson.toJson(m).getBytes(Charset.forName("GB2312")));
        } else if (path.endsWith("/vivancut1.apk") && state.release.apk != null
                && new File(state.release.apk).isFile()) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(state.release.apk)));
        } else if (path.endsWith("/num.txt")) {
            send(ex, 200, "text/plain; charset=GB2312",
                    gson.toJson(reply("getNum", state.ledger.size())).getBytes(StandardCharsets.US_ASCII));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- user API ----

    private Map<String, Object> login(Map<String, String> p) {
        String name = p.get("user");
        String pass = p.get("pass");
        if (name == null || name.isEmpty()) {
            return error(9);
        }
        if (pass == null || pass.isEmpty()) {
            return error(10);
        }
        User u = state.users.get(name);
        if (u == null) {
            // First login creates the account, with no balance.
            u = new User();
            u.pass = pass;
            state.users.put(name, u);
        } else if (!pass.equals(u.pass)) {
            return error(8);
        }
        u.token = newId();
        save();
        return reply("token", u.token);
    }

    private Map<String, Object> getUserMoney(Map<String, String> p) {
        User u = auth(p);
        return u == null ? error(20) : reply("money", String.valueOf(balance(p.get("user"))));
    }

    private Map<String, Object> setSelfNewPass(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return error(20);
        }
        String newPass = p.get("newPass");
        if (newPass == null || newPass.isEmpty()) {
            return error(10);
        }
        u.pass = newPass;
        u.token = null;
        save();
        return reply(100);
    }

    private Map<String, Object> getRegisterCode() {
        String digits = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        String uid = newId();
        captchas.put(uid, digits);
        Map<String, Object> r = reply("image", Base64.getEncoder().encodeToString(Png.digits(digits)));
        r.put("uid", uid);
        return r;
    }

    private Map<String, Object> registerUser(Map<String, String> p) {
        String digits = captchas.remove(p.get("uid"));
        if (digits == null || !digits.equals(p.get("captcha"))) {
            return error(3);
        }
        // No registration key is ever issued, so every key is unknown.
        return error(12);
    }

    // ---- cut and model API ----

    /** gzip of the GBK bytes of the "New" ciphertext; no Content-Encoding header. */
    private void getCutData(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> r;
        if (auth(p) == null) {
            r = error(20);
        } else {
            String cat = p.get("cutName");
            List<List<String>> brandList = new ArrayList<>();
            Map<String, List<List<String>>> data = new LinkedHashMap<>();
            for (Brand b : catalogue.brands) {
                if (!b.cat.equals(cat)) {
                    continue;
                }
                brandList.add(List.of(b.ch, b.en));
                List<List<String>> rows = new ArrayList<>();
                for (Model m : b.models) {
                    long[] size = size(m.plt);
                    rows.add(List.of(m.ch + ".plt", m.en + ".plt", m.time, String.valueOf(size[0]),
                            String.valueOf(size[1]), m.sort, m.grade, m.actual));
                }
                data.put(b.ch, rows);
            }
            r = reply("brandList", brandList);
            r.put("data", data);
        }
        byte[] text = WireCrypto.encrypt(gson.toJson(r), WireCrypto.SEED_NEW).getBytes(Charset.forName("GBK"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(text);
        gz.close();
        send(ex, 200, "application/octet-stream", out.toByteArray());
    }

    /** The cut gate: charges 1 per cut and returns the PLT ("Old" ciphertext). */
    private Map<String, Object> getCutModelData(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return reply(107);
        }
        Model m = findModel(p.get("cut"), p.get("brand"), p.get("model"));
        if (m == null) {
            return reply("data", NO_FILE);
        }
        int money = balance(p.get("user"));
        if (money < 1) {
            return reply("data", NO_BALANCE);
        }
        Cut c = new Cut();
        c.user = p.get("user");
        c.cut = p.get("cut");
        c.brand = p.get("brand");
        c.model = p.get("model");
        c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        c.balanceAfter = money - 1;
        state.ledger.add(c);
        save();
        return reply("data", WireCrypto.encrypt(m.plt, WireCrypto.SEED_OLD));
    }

    private Map<String, Object> getModelKey(Map<String, String> p) {
        if (auth(p) == null) {
            return reply(107);
        }
        // The key reply is only read for "key"; model and balance are checked when it is redeemed,
        // where the app handles the refusal literals.
        String key = newId();
        downloadKeys.put(key, new String[]{p.get("user"), p.get("type"), p.get("brand"), p.get("model")});
        return reply("key", key);
    }

    /** Redeems a one-time key: the PLT encrypted for that user (downloads are not charged). */
    private Map<String, Object> getDownloadModelData(Map<String, String> p) {
        String[] k = downloadKeys.remove(p.get("key"));
        User u = k == null ? null : state.users.get(k[0]);
        if (u == null) {
            return reply(107);
        }
        Model m = findModel(k[1], k[2], k[3]);
        if (m == null) {
            return reply("data", NO_FILE);
        }
        if (balance(k[0]) < 1) {
            return reply("data", NO_BALANCE);
        }
        return reply("data", WireCrypto.encrypt(m.plt, WireCrypto.SEED_USER2 + k[0]));
    }

    private void image(HttpExchange ex, boolean known, String name) throws IOException {
        if (!known) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // One solid colour per name, so different brands and models look different.
        send(ex, 200, "image/png", Png.solid(48, 48, name.hashCode() & 0xFFFFFF));
    }

    // ---- helpers ----

    /** A user's balance before any cut: 0, as this server sells no cuts. */
    protected int startingBalance(String user) {
        return 0;
    }

    /** The starting balance less the user's charged cuts in the ledger. */
    private int balance(String user) {
        int money = startingBalance(user);
        for (Cut c : state.ledger) {
            if (user.equals(c.user)) {
                money--;
            }
        }
        return money;
    }

    /** The user named by "user" if "token" is that user's live token, else null. */
    private User auth(Map<String, String> p) {
        User u = state.users.get(p.get("user"));
        String token = p.get("token");
        if (u == null || token == null || token.equals("0") || !token.equals(u.token)) {
            return null;
        }
        return u;
    }

    private Brand findBrand(String name) {
        for (Brand b : catalogue.brands) {
            if (b.ch.equals(name) || b.en.equals(name)) {
                return b;
            }
        }
        return null;
    }

    /** Brand and model match the Chinese or English name; a ".plt" suffix is ignored. */
    private Model findModel(String cat, String brand, String model) {
        if (model == null) {
            return null;
        }
        model = model.replace(".plt", "");
        for (Brand b : catalogue.brands) {
            if (!b.cat.equals(cat) || !(b.ch.equals(brand) || b.en.equals(brand))) {
                continue;
            }
            for (Model m : b.models) {
                if (m.ch.equals(model) || m.en.equals(model)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Width and height of a PLT outline in plotter units (40 per mm). */
    static long[] size(String plt) {
        long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
        Matcher m = PLT_POINT.matcher(plt);
        while (m.find()) {
            long x = Long.parseLong(m.group(1));
            long y = Long.parseLong(m.group(2));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return minX > maxX ? new long[]{0, 0} : new long[]{maxX - minX, maxY - minY};
    }

    private static Map<String, Object> reply(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        return r;
    }

    private static Map<String, Object> reply(String field, Object value) {
        Map<String, Object> r = reply(100);
        r.put(field, value);
        return r;
    }

    private static Map<String, Object> error(int errorCode) {
        Map<String, Object> r = reply(107);
        r.put("errorCode", errorCode);
        return r;
    }

    private String newId() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private void save() {
        if (stateFile == null) {
            return;
        }
        try {
            Files.write(Paths.get(stateFile), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
