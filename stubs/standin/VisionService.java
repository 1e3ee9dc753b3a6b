// Part of the server stand-in: the live portrait commands (api/vision PrepareSharpy, CreateDid) and the face animation service they hand work to.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * PrepareSharpy {Key (album/file of a backed-up photo), Left, Top, Size, SkipSharpy} crops the
 * face square from the user's photo (sharpened unless SkipSharpy) and answers {Key: its URL}; the
 * URL answers 404 until the crop is made. CreateDid {Key, Left, Top, Size} or {Presign: a crop's
 * URL} starts an animation of that face and answers {id}; GET /animations/id tells its status
 * ("started", "done" with result_url, or "error"); the result is an MP4 of the face slowly zooming.
 */
final class VisionService {
    private final CloudServer server;
    /** crop id -> JPEG (absent while it is being made). */
    private final Map<String, byte[]> sharpies = new LinkedHashMap<String, byte[]>();
    /** animation id -> {status, Paid, video (bytes held separately)}. */
    private final Map<String, JSONObject> animations = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> videos = new LinkedHashMap<String, byte[]>();

    VisionService(CloudServer server) {
        this.server = server;
    }

    synchronized JSONObject animation(String id) throws JSONException {
        JSONObject animation = animations.get(id);
        return animation == null ? null : new JSONObject(animation.toString());
    }

    JSONObject prepareSharpy(String userId, JSONObject request) throws JSONException {
        final BufferedImage face;
        try {
            face = crop(userId, request);
        } catch (IOException e) {
            return CloudCommands.error(106, "The photo is not backed up: " + request.optString("Key"), CloudCommands.reason("NOT_BACKED_UP"));
        }
        final boolean sharpen = !request.optBoolean("SkipSharpy");
        final String id = UUID.randomUUID().toString();
        new Thread(() -> {
            byte[] jpeg = jpeg(sharpen ? sharpen(face) : face);
            synchronized (VisionService.this) {
                sharpies.put(id, jpeg);
            }
        }, "Sharpy").start();
        return new JSONObject().put("Code", 0).put("Key", server.baseUrl + "vision/sharpy/" + id + ".jpg");
    }

    JSONObject createDid(String userId, JSONObject request) throws JSONException {
        BufferedImage face;
        try {
            if (request.has("Presign")) {
                String url = request.getString("Presign");
                String id = url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "");
                byte[] sharpy;
                synchronized (this) {
                    sharpy = sharpies.get(id);
                }
                if (sharpy == null) {
                    return CloudCommands.error(103, "Unknown face image", CloudCommands.reason("NO_IMAGE"));
                }
                face = ImageIO.read(new java.io.ByteArrayInputStream(sharpy));
            } else {
                face = crop(userId, request);
            }
        } catch (IOException e) {
            return CloudCommands.error(106, "The photo is not backed up: " + request.optString("Key"), CloudCommands.reason("NOT_BACKED_UP"));
        }
        final String id = "anim-" + UUID.randomUUID();
        synchronized (this) {
            animations.put(id, new JSONObject().put("id", id).put("status", "started").put("Paid", request.optBoolean("Paid")));
        }
        final BufferedImage source = face;
        new Thread(() -> {
            try {
                byte[] video = animate(source);
                synchronized (VisionService.this) {
                    videos.put(id, video);
                    animations.get(id).put("status", "done").put("result_url", server.baseUrl + "vision/animation/" + id + ".mp4");
                }
            } catch (Exception e) {
                synchronized (VisionService.this) {
                    try {
                        animations.get(id).put("status", "error").put("error", String.valueOf(e));
                    } catch (JSONException impossible) {
                        throw new IllegalStateException(impossible);
                    }
                }
            }
        }, "Animation").start();
        return new JSONObject().put("Code", 0).put("id", id);
    }

    /** GET /vision/sharpy/id.jpg, /vision/animation/id.mp4 and /animations/id. */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        synchronized (this) {
            if (path.startsWith("/vision/sharpy/")) {
                body = sharpies.get(path.substring("/vision/sharpy/".length()).replace(".jpg", ""));
                type = "image/jpeg";
            } else if (path.startsWith("/vision/animation/")) {
                body = videos.get(path.substring("/vision/animation/".length()).replace(".mp4", ""));
                type = "video/mp4";
            } else {
                JSONObject animation = animations.get(path.substring("/animations/".length()));
                body = animation == null ? null : animation.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** The face square (Left, Top, Size; kept inside the photo) of the user's backed-up photo Key. */
    private BufferedImage crop(String userId, JSONObject request) throws IOException {
        File photo = new File(new File(server.bucketFolder(CloudServer.USER_BUCKET), userId), request.optString("Key"));
        BufferedImage image = photo.isFile() ? ImageIO.read(photo) : null;
        if (image == null) {
            throw new IOException("no photo");
        }
        int size = Math.max(1, Math.min(request.optInt("Size", 1), Math.min(image.getWidth(), image.getHeight())));
        int left = Math.max(0, Math.min(request.optInt("Left"), image.getWidth() - size));
        int top = Math.max(0, Math.min(request.optInt("Top"), image.getHeight() - size));
        BufferedImage face = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        face.getGraphics().drawImage(image.getSubimage(left, top, size, size), 0, 0, null);
        return face;
    }

    private static BufferedImage sharpen(BufferedImage image) {
        float[] kernel = {0, -0.5f, 0, -0.5f, 3f, -0.5f, 0, -0.5f, 0};
        return new ConvolveOp(new Kernel(3, 3, kernel), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
    }

    /** 1.5 seconds at 10 frames a second: the face grows by a tenth around its centre. */
    private static byte[] animate(BufferedImage face) throws IOException {
        int side = 256;
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < 15; i++) {
            double zoom = 1.0 + 0.1 * i / 14.0;
            int w = (int) Math.round(side * zoom);
            BufferedImage frame = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(face, (side - w) / 2, (side - w) / 2, w, w, null);
            g.dispose();
            frames.add(jpeg(frame));
        }
        return Mp4Writer.write(frames, side, side, 10);
    }

    private static byte[] jpeg(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
