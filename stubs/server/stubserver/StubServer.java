/*
 * Stand-in for the app's backend (not the real service): a small HTTP server on loopback that
 * answers the app's JSON protocol from in-memory state seeded from seed.json (see Backend).
 * POST (any path): the JSON request, dispatched by its "type". GET: stored uploads (/file/..),
 * placeholder images for seeded URLs (/img/..), the APK (/apk/domesticservice4.apk); else 404.
 * Verifying codes are printed on System.out in place of an SMS.
 * Manual run: java -cp <classes>:<android-all jar> stubserver.StubServer [port]  (0 = a free port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class StubServer {

    private static StubServer shared;

    private final HttpServer http;
    private final String base;
    private final JSONObject seed;
    private volatile Backend backend;

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed = new JSONObject(new String(read(StubServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        backend = new Backend(seed, base);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
    }

    /** One server per JVM (class loader) on a free port; sets System property allelin.server to it. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                final StubServer s = new StubServer(0);
                // started from a daemon thread so that the server's dispatcher thread is a daemon too
                Thread t = new Thread(s.http::start);
                t.setDaemon(true);
                t.start();
                t.join();
                shared = s;
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("allelin.server", shared.base);
        return shared;
    }

    /** Drops every change and upload and reloads the seed state. */
    public void reset() {
        try {
            backend = new Backend(seed, base);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verifying code issued for this phone (null if none). */
    public String lastCode(String phone) {
        return backend.lastCode(phone);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8080);
        StubServer s = new StubServer(port);
        s.http.start();
        System.out.println("[stubserver] stand-in backend listening on " + s.base
                + " (run the app with -Dallelin.server=" + s.base + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                send(ex, 200, "application/json;charset=UTF-8", backend.reply(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk/domesticservice4.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else {
                byte[] data = backend.file(path);
                if (data == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                            : path.endsWith(".mp3") ? "audio/mpeg" : "application/json;charset=UTF-8";
                    send(ex, 200, type, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A small zip standing in for the app's package; it is not installable. */
    private byte[] apk() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        z.write(("Manifest-Version: 1.0\nCreated-By: stubserver (stand-in package)\nVersion: "
                + backend.version() + "\n").getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.close();
        return b.toByteArray();
    }

    /** A 48x48 single-colour PNG, its colour taken from the path so that images tell apart. */
    private static byte[] png(String path) throws IOException {
        int w = 48, h = 48, rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
