/*
 * Stand-in picture server (plain JVM, com.sun.net.httpserver): stands in for the gallery server
 * www.picture-server.example:9012 that the back-film picture screen's gallery reads
 * (PhotoGalleryActivity, SeriesImagesActivity, and the pictures they load through Glide).
 * Plain HTTP on 127.0.0.1; port from the argument (the app's URL names 9012). start()/stop().
 * Its picture set is the table below: categories, each with its pictures, small solid PNGs made by
 * Png. It answers
 *   /pic/sctype?type=tk              the categories: {"code":1,"data":{"tk":[{"id","name","ename",
 *                                    "children":[{"url"}, one per picture]}]}};
 *   /pic/scpica?cate_id=N&pages=P    page P (PAGE pictures each) of category N: {"code":0,"data":
 *                                    [{"url"}]} when more pages follow, code 1 on the last page
 *                                    (SeriesImagesActivity asks the next page after a code 0 and
 *                                    appends a code 1 page to the rows it has);
 *   /pic/img/N-I.png                 picture I of category N.
 * Picture urls are absolute, on the host and port the request named.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureServer {
    /** Pictures per page of /pic/scpica. */
    private static final int PAGE = 6;
    private static final Pattern IMAGE = Pattern.compile("/pic/img/(\\d{1,4})-(\\d{1,4})\\.png");

    /** A gallery category: Chinese and English name, and its pictures as {width, height, 0xRRGGBB}. */
    private static class Category {
        final String name;
        final String ename;
        final int[][] pictures;

        Category(String name, String ename, int[]... pictures) {
            this.name = name;
            this.ename = ename;
            this.pictures = pictures;
        }
    }

    /** The picture set; a category's id is its place in the table, from 1. */
    private static final Category[] CATEGORIES = {
            new Category("风景", "Scenery", new int[]{60, 120, 0x3080C0}, new int[]{90, 60, 0x40A040}),
            new Category("动物", "Animals", new int[]{80, 80, 0xC08030}, new int[]{120, 40, 0xC03040},
                    new int[]{40, 100, 0x806090}),
    };

    private final Gson gson = new Gson();
    private final HttpServer server;

    public PictureServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pic/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = VendorServer.parseForm(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pic/img/";
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/pic/sctype") && "tk".equals(q.get("type"))) {
            List<Map<String, Object>> tk = new ArrayList<>();
            for (int id = 1; id <= CATEGORIES.length; id++) {
                Map<String, Object> c = new HashMap<>();
                c.put("id", id);
                c.put("name", CATEGORIES[id - 1].name);
                c.put("ename", CATEGORIES[id - 1].ename);
                c.put("children", urls(base, id, 0, CATEGORIES[id - 1].pictures.length));
                tk.add(c);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("tk", tk);
            json(ex, 1, data);
        } else if (path.equals("/pic/scpica") && category(q.get("cate_id")) != null) {
            int id = Integer.parseInt(q.get("cate_id"));
            int count = CATEGORIES[id - 1].pictures.length;
            int from = Integer.parseInt(q.getOrDefault("pages", "0")) * PAGE;
            int to = Math.min(from + PAGE, count);
            json(ex, to < count ? 0 : 1, urls(base, id, from, to));
        } else if (image.matches() && category(image.group(1)) != null
                && Integer.parseInt(image.group(2)) < category(image.group(1)).pictures.length) {
            int[] p = category(image.group(1)).pictures[Integer.parseInt(image.group(2))];
            VendorServer.send(ex, 200, "image/png", Png.solid(p[0], p[1], p[2]));
        } else {
            VendorServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The category of this id, or null. */
    private static Category category(String id) {
        int i = id != null && id.matches("\\d{1,4}") ? Integer.parseInt(id) : 0;
        return i >= 1 && i <= CATEGORIES.length ? CATEGORIES[i - 1] : null;
    }

    /** {"url"} of pictures from..to-1 of category id. */
    private static List<Map<String, Object>> urls(String base, int id, int from, int to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Map<String, Object> picture = new HashMap<>();
            picture.put("url", base + id + "-" + i + ".png");
            list.add(picture);
        }
        return list;
    }

    private void json(HttpExchange ex, int code, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("data", data);
        VendorServer.send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
