/*
 * Stand-in for the app's list server (app.vendor.example): a small HTTP server over the data
 * folder stubs/data. The app's URLs stay as written; the JVM's http.proxyHost/http.proxyPort send
 * them here. Every reply is computed from the data folder on each request.
 *
 *   /cgi-bin/getlist.pl      mode= (new arrivals, newest first) or mode=ranking (most downloads
 *                            served first); word, limit, index
 *   /cgi-bin/getlist3dpl.pl  mode=proarea: the entries of the folder that AccessCode opens
 *   /thumb/<id>.png          the entry's thumbnail
 *   /model/<id>.zip          the entry's model folder, zipped on request as <id>/<layout>/...
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ListServer {
    private static final String HOST = "http://app.vendor.example";

    private final File data;
    private final HttpServer server;
    /** Downloads served since the server started, by entry id. */
    private final Map<String, Integer> served = new ConcurrentHashMap<>();

    public ListServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's http:// requests at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/cgi-bin/getlist.pl") || path.equals("/cgi-bin/getlist3dpl.pl")) {
            body = list(query).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=UTF-8";
        } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
            File file = new File(data, "thumbs/" + new File(path).getName());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = "image/png";
        } else if (path.startsWith("/model/") && path.endsWith(".zip")) {
            String name = new File(path).getName();
            body = zip(name.substring(0, name.length() - 4));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** The feed: a header (heder) with time, all, foldername, limitdate, then the page's entries. */
    private String list(Map<String, String> query) throws IOException {
        String mode = query.getOrDefault("mode", "");
        String folder = "";
        int limitDate = 0;
        boolean known = true;
        if (mode.equals("proarea")) {
            known = false;
            for (String[] code : readTable("accesscodes.tsv")) {
                if (code[0].equals(query.get("AccessCode"))) {
                    known = true;
                    folder = code[1];
                    limitDate = LocalDate.now().isAfter(LocalDate.parse(code[2])) ? 1 : 0;
                }
            }
        }
        List<String[]> hits = new ArrayList<>();
        for (String[] entry : readTable("catalog.tsv")) {
            if (known && entry[6].equals(folder) && matches(entry, query.getOrDefault("word", ""))) {
                hits.add(entry);
            }
        }
        if (mode.equals("ranking")) {
            hits.sort(Comparator.comparingInt((String[] e) -> -downloads(e)).thenComparing(e -> e[0]));
        } else {
            hits.sort(Comparator.comparing((String[] e) -> e[4]).reversed().thenComparing(e -> e[0]));
        }
        int index = Integer.parseInt(query.getOrDefault("index", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "24"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n<heder>");
        xml.append(element("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        xml.append(element("all", String.valueOf(hits.size())));
        xml.append(element("foldername", folder));
        xml.append(element("limitdate", String.valueOf(limitDate))).append("</heder>\n");
        for (String[] e : hits.subList(Math.min(index, hits.size()), Math.min(index + limit, hits.size()))) {
            File layout = layoutFolder(e[3]);
            String[] plans = layout.list((dir, name) -> name.startsWith("Madori_"));
            xml.append("<entry>").append(element("id", e[0])).append(element("name", e[1]))
                    .append(element("nick", e[2]))
                    .append(element("url", HOST + "/model/" + e[0] + ".zip"))
                    .append(element("thumb", HOST + "/thumb/" + e[0] + ".png"))
                    .append(element("size", (folderSize(new File(data, "models/" + e[3])) + 1023) / 1024 + "KB"))
                    .append(element("date", e[4].replace('-', '/')))
                    .append(element("comment", e[7])).append(element("referenceURL", e[8]))
                    .append(element("madori", plans != null && plans.length > 0 ? "1" : "0"))
                    .append("</entry>\n");
        }
        return xml.append("</list>\n").toString();
    }

    /** Every space-separated keyword must be in the name or the nick. */
    private static boolean matches(String[] entry, String word) {
        for (String keyword : word.replace('\u3000', ' ').trim().split(" +")) {
            if (!entry[1].contains(keyword) && !entry[2].contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    private int downloads(String[] entry) {
        return Integer.parseInt(entry[5]) + served.getOrDefault(entry[0], 0);
    }

    /** The folder that holds the model file: the model's only subfolder, or the model folder. */
    private File layoutFolder(String model) {
        File folder = new File(data, "models/" + model);
        File[] subfolders = folder.listFiles(File::isDirectory);
        return subfolders != null && subfolders.length == 1 ? subfolders[0] : folder;
    }

    private static long folderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }

    private static String element(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private byte[] zip(String id) throws IOException {
        for (String[] entry : readTable("catalog.tsv")) {
            if (entry[0].equals(id)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    addToZip(zip, new File(data, "models/" + entry[3]), id + "/");
                }
                served.merge(id, 1, Integer::sum);
                return bytes.toByteArray();
            }
        }
        return null;
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
