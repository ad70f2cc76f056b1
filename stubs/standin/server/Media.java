// Stand-in for the app's REST server: the files it serves, made with java.awt (images, WMS tiles) or by hand (PDF).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.server.StandInServer.Fail;

final class Media {

    private static final double HALF_WORLD = 20037508.34278924;

    /** A binary answer. */
    static final class Bin {
        final String type;
        final byte[] bytes;

        Bin(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A multimedia file of an entity row; generated ones make their content on first use. */
    static final class Item {
        long id;
        final String alias, entityId, fileName, description;
        final long date;
        final List<String> lines;
        String extension;
        boolean image;
        volatile byte[] content;

        Item(String alias, String entityId, String fileName, String description, List<String> lines, int ageDays) {
            this.alias = alias;
            this.entityId = entityId;
            this.fileName = fileName;
            this.description = description;
            this.lines = lines;
            this.date = System.currentTimeMillis() - ageDays * 86400000L;
            this.extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            this.image = extension.matches("jpe?g|png|tiff");
        }

        byte[] content() throws IOException {
            if (content == null) content = image ? photo(id) : pdf(description, lines);
            return content;
        }

        ObjectNode dto() {
            return StandInServer.JSON.createObjectNode().put("id", id).put("originalFileName", fileName)
                    .put("description", description).put("extension", extension).put("date", date).put("isImage", image);
        }

        Bin bin() throws IOException {
            String type = extension.equals("pdf") ? "application/pdf" : image ? "image/" + extension.replace("jpg", "jpeg") : "application/octet-stream";
            return new Bin(type, content());
        }
    }

    static Color color(String css, Color fallback) {
        if (css == null || css.isEmpty()) return fallback;
        if (css.startsWith("#")) return new Color(Integer.parseInt(css.substring(1, 7), 16));
        String[] p = css.replaceAll("[^0-9.,]", "").split(",");
        return new Color(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                p.length > 3 ? Math.round(Float.parseFloat(p[3]) * 255) : 255);
    }

    private static byte[] write(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return g;
    }

    /** A marker icon: a circle in the icon's colour with a white rim. */
    static Bin marker(String css) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(color(css, Color.RED));
        g.fill(new Ellipse2D.Double(3, 3, 26, 26));
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(3));
        g.draw(new Ellipse2D.Double(3, 3, 26, 26));
        g.dispose();
        return new Bin("image/png", write(img, "png"));
    }

    /** A generated street photo: sky, ground and a few buildings, varied by the seed. */
    static byte[] photo(long seed) throws IOException {
        Random rnd = new Random(seed);
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        g.setPaint(new GradientPaint(0, 0, new Color(60 + rnd.nextInt(80), 120 + rnd.nextInt(80), 230), 0, 220, Color.WHITE));
        g.fillRect(0, 0, 480, 320);
        g.setColor(new Color(90, 130 + rnd.nextInt(60), 70));
        g.fillRect(0, 250, 480, 70);
        for (int x = 10; x < 470; x += 40 + rnd.nextInt(40)) {
            int h = 60 + rnd.nextInt(150), w = 30 + rnd.nextInt(50);
            g.setColor(Color.getHSBColor(rnd.nextFloat(), 0.3f, 0.6f + rnd.nextFloat() * 0.3f));
            g.fillRect(x, 250 - h, w, h);
            g.setColor(new Color(240, 230, 150));
            for (int wy = 260 - h; wy < 240; wy += 18) for (int wx = x + 5; wx < x + w - 8; wx += 12) g.fillRect(wx, wy, 6, 9);
        }
        g.dispose();
        return write(img, "jpg");
    }

    /** Stands in for the Ankageo panorama page of a coordinate: a generated street view of that place. */
    static Bin panorama(double lat, double lon) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ankageo Panorama</title></head><body style=\"margin:0\">"
                + "<img style=\"width:100%\" src=\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(photo(Double.hashCode(lat) ^ Double.hashCode(lon)))
                + "\"><p>" + lat + ", " + lon + "</p></body></html>";
        return new Bin("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Bin thumbnail(Item item, int size) throws IOException {
        BufferedImage src = item.image ? ImageIO.read(new ByteArrayInputStream(item.content())) : null;
        if (src == null) throw Fail.notFound("thumbnail " + item.id);
        double scale = Math.min((double) size / src.getWidth(), (double) size / src.getHeight());
        BufferedImage img = new BufferedImage(Math.max(1, (int) (src.getWidth() * scale)), Math.max(1, (int) (src.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
        g.dispose();
        return new Bin("image/jpeg", write(img, "jpg"));
    }

    /** WMS GetMap: the layers' rows drawn into the EPSG:900913 bbox on a transparent PNG. */
    static Bin wms(Store store, Map<String, String> q) throws IOException {
        String[] b = q.get("bbox").split(",");
        final double minX = Double.parseDouble(b[0]), minY = Double.parseDouble(b[1]), maxX = Double.parseDouble(b[2]), maxY = Double.parseDouble(b[3]);
        final int w = Integer.parseInt(q.get("width")), h = Integer.parseInt(q.get("height"));
        // The bbox in degrees, widened by a tenth so symbols on the edge are drawn whole.
        Envelope env = new Envelope(lon(minX), lon(maxX), lat(minY), lat(maxY));
        env.expandBy(env.getWidth() / 10, env.getHeight() / 10);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        for (String layer : q.get("layers").split(",")) {
            JsonNode style = store.descriptor(layer).path("styleDescriptor");
            Color fill = color(style.path("fillColor").asText(), new Color(255, 160, 0, 90));
            Color stroke = color(style.path("strokeColor").asText(), new Color(200, 90, 0));
            g.setStroke(new BasicStroke((float) style.path("strokeWidth").asDouble(1.5) * 2));
            for (Store.Row r : store.rows(layer)) {
                if (r.geom == null || !env.intersects(r.geom.getEnvelopeInternal())) continue;
                for (int i = 0; i < r.geom.getNumGeometries(); i++) {
                    Geometry part = r.geom.getGeometryN(i);
                    Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
                    if (part instanceof Point) {
                        double[] p = pixel(part.getCoordinate(), minX, minY, maxX, maxY, w, h);
                        path.append(new Ellipse2D.Double(p[0] - 6, p[1] - 6, 12, 12), false);
                    } else if (part instanceof Polygon) {
                        Polygon poly = (Polygon) part;
                        trace(path, poly.getExteriorRing().getCoordinates(), minX, minY, maxX, maxY, w, h);
                        for (int k = 0; k < poly.getNumInteriorRing(); k++)
                            trace(path, poly.getInteriorRingN(k).getCoordinates(), minX, minY, maxX, maxY, w, h);
                    } else if (part instanceof LineString) {
                        trace(path, part.getCoordinates(), minX, minY, maxX, maxY, w, h);
                    }
                    if (!(part instanceof LineString)) {
                        g.setColor(fill);
                        g.fill(path);
                    }
                    g.setColor(stroke);
                    g.draw(path);
                }
            }
        }
        g.dispose();
        return new Bin("image/png", write(img, "png"));
    }

    private static void trace(Path2D path, Coordinate[] cs, double minX, double minY, double maxX, double maxY, int w, int h) {
        for (int i = 0; i < cs.length; i++) {
            double[] p = pixel(cs[i], minX, minY, maxX, maxY, w, h);
            if (i == 0) path.moveTo(p[0], p[1]);
            else path.lineTo(p[0], p[1]);
        }
    }

    private static double[] pixel(Coordinate c, double minX, double minY, double maxX, double maxY, int w, int h) {
        double mx = c.x * HALF_WORLD / 180;
        double my = Math.log(Math.tan((90 + c.y) * Math.PI / 360)) * HALF_WORLD / Math.PI;
        return new double[]{(mx - minX) * w / (maxX - minX), (maxY - my) * h / (maxY - minY)};
    }

    private static double lon(double mx) {
        return mx / HALF_WORLD * 180;
    }

    private static double lat(double my) {
        return Math.toDegrees(2 * Math.atan(Math.exp(my / HALF_WORLD * Math.PI)) - Math.PI / 2);
    }

    /** A one-page PDF with a title and lines of text (Helvetica, Turkish letters through windows-1254 codes). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td 18 TL (").append(escape(title)).append(") Tj /F1 11 Tf T* T*");
        for (String line : lines) text.append(" (").append(escape(line)).append(") ' ");
        byte[] stream = text.append(" ET").toString().getBytes(Charset.forName("windows-1254"));
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding << /Type /Encoding /BaseEncoding /WinAnsiEncoding"
                        + " /Differences [208 /Gbreve 221 /Idotaccent 222 /Scedilla 240 /gbreve 253 /dotlessi 254 /scedilla] >> >>",
                "<< /Length " + stream.length + " >>\nstream\n"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        ascii(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            ascii(out, (i + 1) + " 0 obj\n" + objects[i]);
            if (i == 4) {
                out.write(stream, 0, stream.length);
                ascii(out, "\nendstream");
            }
            ascii(out, "\nendobj\n");
        }
        int start = out.size();
        ascii(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
