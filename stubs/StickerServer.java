/*
 * A small working replacement for the sticker web API that StickerPackRepository calls, for runs
 * and tests on this machine. It serves one pack per subfolder of FOLDER and converts images with
 * java.awt (tray icons, PNG) and Debian's cwebp (stickers, WebP).
 *
 * Start: java stubs/StickerServer.java PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StickerServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The converters fetch their images from this same server, so requests run concurrently.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                File file = new File(folder, path);
                int status = 200;
                byte[] body;
                try {
                    if (path.equals("/stickers/api/packs")) {
                        body = packs(folder, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
                    } else if (path.equals("/stickers/api/converter/tray")) {
                        body = png(scale(fetch(query), 96));
                    } else if (path.equals("/stickers/api/converter/sticker")) {
                        body = webp(png(scale(fetch(query), 512)));
                    } else if (file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    } else {
                        status = 404;
                        body = "Not found".getBytes(StandardCharsets.UTF_8);
                    }
                } catch (IOException | RuntimeException e) {
                    status = 500;
                    body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * A JSON array with one {"id", "name", "stickers"} object per subfolder, in name order. The id
     * is the folder's name, the name the same with underscores as spaces, and the stickers are the
     * URLs of its images on this server, in name order.
     */
    static String packs(File folder, String base) {
        StringBuilder json = new StringBuilder("[");
        String[] packs = folder.list();
        Arrays.sort(packs);
        for (String pack : packs) {
            String[] images = new File(folder, pack).list();
            if (images == null) {
                continue;
            }
            Arrays.sort(images);
            json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(pack)
                    .append("\",\"name\":\"").append(pack.replace('_', ' ')).append("\",\"stickers\":[");
            for (int i = 0; i < images.length; i++) {
                json.append(i > 0 ? "," : "").append('"').append(base).append('/').append(pack).append('/').append(images[i]).append('"');
            }
            json.append("]}");
        }
        return json.append("]").toString();
    }

    /**
     * Loads the image at the URL that follows "url=", which the app encodes as a query value.
     */
    static BufferedImage fetch(String query) throws IOException {
        BufferedImage image = ImageIO.read(new URL(URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8")));
        if (image == null) {
            throw new IOException("Not an image: " + query);
        }
        return image;
    }

    static BufferedImage scale(BufferedImage image, int size) {
        BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        scaled.createGraphics().drawImage(image, 0, 0, size, size, null);
        return scaled;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] webp(byte[] png) throws IOException {
        File in = File.createTempFile("sticker", ".png");
        File out = File.createTempFile("sticker", ".webp");
        try {
            Files.write(in.toPath(), png);
            Process cwebp = new ProcessBuilder("cwebp", "-quiet", in.getPath(), "-o", out.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (cwebp.waitFor() != 0) {
                throw new IOException("cwebp failed with " + cwebp.exitValue());
            }
            return Files.readAllBytes(out.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            in.delete();
            out.delete();
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
