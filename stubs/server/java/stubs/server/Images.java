// Stand-in for the app's servers, for tests and the start command: small PNG images drawn on
// request (radar map layers and frames, flash thumbnails, more-apps logos and visuals) and a few
// movie bytes. Shapes only, no text, so no font is needed.
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Images {

    static final int FRAMES = 8;
    private static final int W = 360, H = 200;
    /** A rough outline of Austria, longitude/latitude pairs. */
    private static final double[] AUSTRIA = {9.55, 47.55, 10.45, 47.55, 10.95, 47.48, 12.2, 47.7, 13.0, 47.8,
            12.8, 48.1, 13.45, 48.55, 13.8, 48.75, 14.7, 48.6, 15.0, 49.0, 16.1, 48.75, 16.95, 48.6, 17.15, 48.0,
            16.45, 47.7, 16.65, 47.45, 16.1, 46.85, 15.0, 46.65, 13.7, 46.52, 12.4, 46.7, 12.2, 47.05, 11.1, 46.95,
            10.45, 46.85, 9.6, 47.05};
    private static final Pattern FRAME = Pattern.compile("(radar|precip|sat)_(\\d)");
    private static final Pattern APP_IMAGE = Pattern.compile("(\\w+)_(logo|visual)");
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {}

    /** A weather-api.example image under /img/ by base name, or null. */
    static byte[] weather(String name) {
        if (name.equals("radar_bg"))
            return cached(name, Images::background);
        if (name.equals("radar_fg"))
            return cached(name, Images::foreground);
        Matcher m = FRAME.matcher(name);
        if (m.matches() && Integer.parseInt(m.group(2)) < FRAMES)
            return cached(name, () -> frame(m.group(1), Integer.parseInt(m.group(2))));
        return null;
    }

    /** A moreapps.example image under /img/ (<app>_logo or <app>_visual), or null. */
    static byte[] moreapps(String name) {
        Matcher m = APP_IMAGE.matcher(name);
        if (!m.matches())
            return null;
        Color color = Color.getHSBColor((m.group(1).hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        return cached("app:" + name, () -> m.group(2).equals("logo") ? logo(color) : visual(color));
    }

    /** The thumbnail of a flash video, e.g. satfilm.mp4. */
    static byte[] thumbnail(String video) {
        Color color = Color.getHSBColor((video.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        return cached("thumb:" + video, () -> {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = graphics(img);
            g.setPaint(new GradientPaint(0, 0, color, 160, 90, color.darker()));
            g.fillRect(0, 0, 160, 90);
            g.setColor(Color.WHITE);
            g.fillPolygon(new int[]{65, 65, 100}, new int[]{25, 65, 45}, 3);
            return png(img);
        });
    }

    /** A few bytes shaped like the start of an MP4 file (an ftyp box); nothing decodes them here. */
    static byte[] movie() {
        byte[] box = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        byte[] bytes = new byte[1024];
        System.arraycopy(box, 0, bytes, 0, box.length);
        return bytes;
    }

    private static byte[] cached(String key, Supplier<byte[]> draw) {
        return CACHE.computeIfAbsent(key, k -> draw.get());
    }

    private static Polygon austria() {
        Polygon p = new Polygon();
        for (int i = 0; i < AUSTRIA.length; i += 2)
            p.addPoint(x(AUSTRIA[i]), y(AUSTRIA[i + 1]));
        return p;
    }

    private static int x(double lon) {
        return (int) Math.round((lon - 9.2) / 8.3 * W);
    }

    private static int y(double lat) {
        return (int) Math.round((49.3 - lat) / 3.1 * H);
    }

    private static byte[] background() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        g.setColor(new Color(0xdde6ea));
        g.fillRect(0, 0, W, H);
        g.setColor(new Color(0xc9dcb3));
        g.fillPolygon(austria());
        return png(img);
    }

    private static byte[] foreground() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(new Color(0x55, 0x55, 0x55, 200));
        g.setStroke(new BasicStroke(1.5f));
        g.drawPolygon(austria());
        g.setColor(Color.DARK_GRAY);
        for (City c : City.ALL)
            g.fillOval(x(c.lon()) - 3, y(c.lat()) - 3, 6, 6);
        return png(img);
    }

    /** A transparent frame with a blob that moves from west to east with the frame index. */
    private static byte[] frame(String type, int index) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        Color color = switch (type) {
            case "sat" -> new Color(255, 255, 255, 170);
            case "precip" -> new Color(40, 170, 60, 150);
            default -> new Color(30, 90, 230, 150);
        };
        int cx = 40 + index * 38, cy = 90 + (int) (25 * Math.sin(index * 0.8));
        g.setColor(color);
        g.fillOval(cx - 45, cy - 30, 90, 60);
        g.setColor(color.darker());
        g.fillOval(cx - 15, cy - 10, 30, 20);
        return png(img);
    }

    private static byte[] logo(Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(color);
        g.fillRoundRect(4, 4, 88, 88, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(28, 22, 40, 40);
        return png(img);
    }

    private static byte[] visual(Color color) {
        BufferedImage img = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        g.setPaint(new GradientPaint(0, 0, color.brighter(), 0, 480, color.darker()));
        g.fillRect(0, 0, 320, 480);
        g.setColor(new Color(255, 255, 255, 180));
        g.fillOval(60, 120, 200, 200);
        return png(img);
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
