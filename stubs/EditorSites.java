// Stand-in for the two outside web sites the browser code drives, which cannot be reached here:
// the trace editor (login page and editor page, driven by ImageConvertTraceService) and the photo
// editor (driven by ImageConvertByLunapicService). JDK alone. Both hand back the uploaded image with
// its near-white background made transparent (fuzz in percent of 255, 10 for the trace editor),
// written as PNG.
// Start: java stubs/EditorSites.java <port>   (serves http://127.0.0.1:<port>/)
//   login page:   /login                  editor page: /trace/<id>/edit
//   (/login?popup=none: the login page without its popup)
//   photo editor: /editor/?action=quick-upload
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class EditorSites {
    /** Traced results by id, and the photo editor's current image and its name by session. */
    private static final Map<String, byte[]> traced = new ConcurrentHashMap<>();
    private static final Map<String, BufferedImage> images = new ConcurrentHashMap<>();
    private static final Map<String, String> names = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
        });
        server.start();
        System.out.println("EditorSites listening on " + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String session = cookie(ex);
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.equals("/login") && post) {
            Map<String, String> login = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Any non-blank email and password signs in here, and the answer is a fresh random
            // session cookie; the stub keeps no accounts and checks no credentials, unlike a real
            // sign-in.
            if (blank(login.get("email")) || blank(login.get("password"))) {
                html(ex, loginPage("Email and password are required.", true));
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
            ex.getResponseHeaders().add("Location", "/account");
            send(ex, 303, "text/plain", new byte[0], null);
        } else if (path.equals("/login")) {
            html(ex, loginPage("", !"none".equals(query.get("popup"))));
        } else if (path.equals("/account")) {
            html(ex, "<p>Signed in.</p>");
        } else if (path.startsWith("/trace/") && path.endsWith("/edit")) {
            // Only the presence of a session cookie is checked here, not whether this server
            // issued it, so any cookie value opens the editor page; a real site would reject a
            // session it does not know.
            if (session == null) {
                ex.getResponseHeaders().add("Location", "/login");
                send(ex, 302, "text/plain", new byte[0], null);
                return;
            }
            html(ex, TRACE_EDITOR);
        } else if (path.equals("/trace/upload") && post) {
            BufferedImage image = ImageIO.read(ex.getRequestBody());
            if (image == null) {
                send(ex, 400, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String id = UUID.randomUUID().toString();
            traced.put(id, png(transparent(image, 10)));
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/trace/output/" + id + ".png";
            send(ex, 200, "text/plain", url.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.startsWith("/trace/output/") && traced.containsKey(id(path))) {
            send(ex, 200, "image/png", traced.get(id(path)), null);
        } else if (path.equals("/editor/upload") && post && session != null) {
            BufferedImage image = ImageIO.read(ex.getRequestBody());
            if (image == null) {
                send(ex, 400, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            images.put(session, image);
            names.put(session, query.getOrDefault("name", "image").replaceAll("\\.[^.]*$", "") + ".png");
            send(ex, 200, "text/plain", new byte[0], null);
        } else if (path.equals("/editor/saveas.php") && session != null && images.containsKey(session)) {
            send(ex, 200, "image/png", png(images.get(session)), names.get(session));
        } else if (path.equals("/editor/")) {
            if (session == null) {
                session = UUID.randomUUID().toString();
                ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            }
            if ("do-trans".equals(query.get("action")) && images.containsKey(session)) {
                images.put(session, transparent(images.get(session), Integer.parseInt(query.get("fuzz"))));
            }
            html(ex, photoEditor(images.containsKey(session)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** Pixels whose every channel lies within fuzz % of 255 from white become fully transparent. */
    private static BufferedImage transparent(BufferedImage src, int fuzz) {
        int limit = 255 * fuzz / 100;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int argb = src.getRGB(x, y);
                int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                boolean white = 255 - r <= limit && 255 - g <= limit && 255 - b <= limit;
                out.setRGB(x, y, white ? argb & 0x00ffffff : argb);
            }
        }
        return out;
    }

    private static String loginPage(String message, boolean popup) {
        return (popup ? "<div id='popup'>Sign up for our newsletter <button class='close' type='button'"
                + " onclick=\"document.getElementById('popup').remove()\">x</button></div>" : "")
                + "<p>" + message + "</p><form method='post' action='/login'>"
                + "<input id='email' name='email' type='email'><input id='password' name='password' type='password'>"
                + "<button class='button primary large fullWidth' type='submit'>Log in</button></form>";
    }

    private static final String TRACE_EDITOR = "<svg xmlns='http://www.w3.org/2000/svg' width='400' height='300'>"
            + "<g class='g crayon-g'></g></svg><input type='file' id='file'><script>"
            + "document.getElementById('file').onchange = async function () {"
            + "  var f = this.files[0];"
            + "  var r = await fetch('/trace/upload', {method: 'POST', body: f});"
            + "  if (!r.ok) return;"
            + "  var url = await r.text();"
            + "  var ns = 'http://www.w3.org/2000/svg';"
            + "  var g = document.createElementNS(ns, 'g'); g.setAttribute('class', 'g crayon-g');"
            + "  var img = document.createElementNS(ns, 'image'); img.setAttribute('href', url);"
            + "  img.setAttribute('width', 400); img.setAttribute('height', 300);"
            + "  img.setAttribute('data-sources', JSON.stringify({original: f.name, traced: url}));"
            + "  g.appendChild(img); document.querySelector('svg').appendChild(g);"
            + "};</script>";

    private static String photoEditor(boolean hasImage) {
        String page = "<input type='file' id='upload-image'><script>"
                + "document.getElementById('upload-image').onchange = async function () {"
                + "  var f = this.files[0];"
                + "  await fetch('/editor/upload?name=' + encodeURIComponent(f.name), {method: 'POST', body: f});"
                + "  location.href = '/editor/';"
                + "};</script>";
        if (hasImage) {
            page += "<p><a href='?action=do-trans&amp;fuzz=10'>Transparent background</a></p>"
                    + "<div id='saveops'><a href='saveas.php'>Save</a></div>";
        }
        return page;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String id(String path) {
        return path.substring("/trace/output/".length()).replace(".png", "");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";\\s*")) {
                if (part.startsWith("session=")) {
                    return part.substring("session=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String attachment)
            throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        if (attachment != null) {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + attachment + "\"");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }
}
