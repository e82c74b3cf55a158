/*
 * Stand-in for the remote web the app reads (blog posts, the store listing, images, the radio
 * stream and the recordings), which can't be reached here. One JDK-only server on loopback acts
 * as the JVM's HTTP and HTTPS proxy: plain requests name their host in the request line, HTTPS
 * arrives as CONNECT and is served with the certificate in stubs/web/stand-in.p12, which the JVM
 * trusts through stubs/web/trust.p12. Pages are the files under stubs/web/pages/<host>/<path>;
 * images are generated solid colours for the paths the app builds; audio is a generated PCM WAV
 * tone; anything else is 404. The app's URLs stay as they are.
 */
package webstandin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class WebStandIn {
    private static final String PASSWORD = "standin";
    /** A remote server answers after a while, not at once. */
    private static final int LATENCY_MS = 100;
    private static final Pattern BACKGROUND = Pattern.compile("/and_img/bck_img/g([1-8])/rd_bck([1-9]|10)\\.jpg");
    private static final Pattern RADIO_IMAGE = Pattern.compile("/and_img/radio_img/grp([1-9]|1[0-2])/rd([1-9]|1[0-2])\\.png");
    private static final Pattern AUDIO = Pattern.compile("/.+\\.wav");
    private static final Map<String, byte[]> audio = new HashMap<>();
    private static ServerSocket server;
    private static File root;
    private static SSLContext tls;

    /** Starts the server once for this JVM and points the JVM's proxy and trust settings at it. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        root = new File(System.getProperty("user.dir"), "stubs/web");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "stand-in.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", new File(root, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        Thread acceptor = new Thread(WebStandIn::accept, "web-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "web-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            String[] head = readHead(s.getInputStream());
            String[] line = head[0].split(" ");
            if (line[0].equals("CONNECT")) {
                String host = line[1].substring(0, line[1].indexOf(':'));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                try (SSLSocket in = ssl) {
                    String[] inner = readHead(in.getInputStream());
                    respond(in.getOutputStream(), host, inner);
                }
            } else {
                respond(s.getOutputStream(), URI.create(line[1]).getHost(), head);
            }
        } catch (Exception e) {
            // the client closed the connection (a seek or a cancelled download)
        }
    }

    /** Reads the request line and headers; returns the request line, then the Range header or "". */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c, state = 0;
        while (state < 4 && (c = in.read()) != -1) {
            buf.write(c);
            state = (c == '\r' || c == '\n') ? state + 1 : 0;
        }
        String[] lines = buf.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String range = "";
        for (String l : lines) {
            if (l.toLowerCase().startsWith("range:")) range = l.substring(6).trim();
        }
        return new String[] {lines[0], range};
    }

    private static void respond(OutputStream out, String host, String[] head) throws Exception {
        Thread.sleep(LATENCY_MS);
        String path = URI.create(head[0].split(" ")[1]).getPath();
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        File page = new File(root, "pages/" + host + path);
        if (page.isFile() && page.getCanonicalPath().startsWith(new File(root, "pages").getCanonicalPath())) {
            body = Files.readAllBytes(page.toPath());
        } else if (host.equals("www.radio-images.example") && (BACKGROUND.matcher(path).matches() || RADIO_IMAGE.matcher(path).matches())) {
            type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            body = image(path, path.endsWith(".jpg") ? "jpg" : "png");
        } else if (host.equals("media.radio-host.example") && AUDIO.matcher(path).matches()) {
            type = "audio/wav";
            body = wav(path);
        }
        if (body == null) {
            write(out, "404 Not Found", "text/plain", "", "not found".getBytes(StandardCharsets.US_ASCII), 0, 9);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(head[1]);
        if (m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            write(out, "206 Partial Content", type, "Content-Range: bytes " + from + "-" + to + "/" + body.length + "\r\n",
                    body, from, to - from + 1);
        } else {
            write(out, "200 OK", type, "", body, 0, body.length);
        }
    }

    private static void write(OutputStream out, String status, String type, String extra, byte[] body, int off, int len)
            throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + len
                + "\r\nAccept-Ranges: bytes\r\n" + extra + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body, off, len);
        out.flush();
    }

    /** A solid colour that follows from the path, so each image tells apart from the others. */
    private static byte[] image(String path, String format) throws IOException {
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        int h = path.hashCode();
        Color color = Color.getHSBColor((h & 0xff) / 255f, 0.35f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, format, buf);
        return buf.toByteArray();
    }

    /** 16-bit mono PCM at 8 kHz: five minutes for a path under /live/, thirty seconds otherwise. */
    private static synchronized byte[] wav(String path) {
        return audio.computeIfAbsent(path, p -> {
            int rate = 8000, seconds = p.startsWith("/live/") ? 300 : 30, samples = rate * seconds;
            double freq = 220 + (p.hashCode() & 0xff);
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
            for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * freq * i / rate)));
            return b.array();
        });
    }
}
