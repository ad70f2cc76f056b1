// Stand-in for the app's REST server: its data (read from data.json) and every query, computed from the rows.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Collator;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.StandInServer.JSON;
import standin.server.StandInServer.Fail;

final class Store {

    private static final Locale TR = new Locale("tr", "TR");
    private static final ZoneId ZONE = ZoneId.systemDefault();

    /** One entity row: its JSON (as sent), parsed geometry and label. */
    static final class Row {
        final ObjectNode node;
        final Geometry geom;
        final String label;

        Row(ObjectNode node, Geometry geom, String label) {
            this.node = node;
            this.geom = geom;
            this.label = label;
        }
    }

    final ObjectNode data;
    private final ObjectNode descriptors;
    private final Map<String, List<Row>> rows = new LinkedHashMap<>();
    private final Map<Long, Media.Item> media = new ConcurrentSkipListMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();

    Store(File file) throws IOException {
        data = (ObjectNode) JSON.readTree(file);
        descriptors = (ObjectNode) data.get("entityDescriptorList");
        WKTReader wkt = new WKTReader();
        Iterator<Map.Entry<String, JsonNode>> it = data.get("rows").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            String alias = e.getKey();
            JsonNode desc = descriptor(alias);
            String geomAlias = desc.path("geometryFieldAlias").asText(null);
            List<Row> list = new ArrayList<>();
            for (JsonNode n : e.getValue()) {
                ObjectNode r = (ObjectNode) n;
                for (JsonNode f : desc.path("fieldDescriptorList")) {
                    JsonNode v = r.get(f.path("fieldAlias").asText());
                    // Dates are written as yyyy-MM-dd, or as a day offset from today.
                    if (v != null && f.path("fieldType").asText().equals("Date"))
                        r.put(f.path("fieldAlias").asText(), millis(v.isNumber() ? LocalDate.now().plusDays(v.asLong()) : LocalDate.parse(v.asText())));
                }
                Geometry g = null;
                try {
                    if (geomAlias != null && r.hasNonNull(geomAlias)) g = wkt.read(r.get(geomAlias).asText());
                } catch (ParseException ex) {
                    throw new IOException(alias + " " + r.get("id") + ": " + ex.getMessage());
                }
                list.add(new Row(r, g, label(alias, r)));
            }
            rows.put(alias, list);
        }
        // Each row of an entity with a multimedia root gets a generated photo and document.
        for (String alias : rows.keySet()) {
            if (descriptor(alias).path("multimediaRootPath").asText().isEmpty()) continue;
            for (Row r : rows.get(alias)) {
                String id = r.node.get("id").asText();
                addMedia(new Media.Item(alias, id, alias + "-" + id + "-foto.jpg", "Fotoğraf: " + r.label, null, 30));
                addMedia(new Media.Item(alias, id, alias + "-" + id + "-belge.pdf", "Belge: " + r.label, fieldLines(alias, r), 60));
            }
        }
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    private String label(String alias, ObjectNode r) {
        String template = data.path("labels").path(alias).asText();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(r.path(m.group(1)).asText()));
        return m.appendTail(sb).toString();
    }

    private Media.Item addMedia(Media.Item item) {
        item.id = sequence.incrementAndGet();
        media.put(item.id, item);
        return item;
    }

    // ---- application, users, i18n, workspaces ----

    JsonNode application(String code) {
        JsonNode app = data.get("application");
        if (code == null || !code.equals(app.path("applicationDescriptor").path("applicationCode").asText()))
            throw new Fail(400, "APPLICATION_DOES_NOT_EXISTS", "Unknown application: " + code, "applicationCode", String.valueOf(code));
        return app;
    }

    JsonNode i18n(String locale) {
        return data.path("i18n").get(locale);
    }

    JsonNode user(String name, String password) {
        for (JsonNode u : data.get("users"))
            if (u.path("userName").asText().equals(name) && u.path("password").asText().equals(password)) return u;
        throw new Fail(400, "INVALID_USER_NAME_OR_PASSWORD", "Invalid user name or password", "userName", name);
    }

    ObjectNode workspace(String code) {
        for (JsonNode ws : data.get("workspaces")) {
            if (!ws.path("workspaceCode").asText().equals(code)) continue;
            ObjectNode copy = ws.deepCopy();
            ObjectNode entities = ((ObjectNode) copy.get("workspaceEntityContext")).putObject("entityDescriptorList");
            for (JsonNode alias : copy.path("workspaceEntityContext").path("entityAliasList"))
                entities.set(alias.asText(), descriptor(alias.asText()));
            return copy;
        }
        throw new Fail(400, "WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS", "Workspace does not exist: " + code, "workspaceCode", String.valueOf(code));
    }

    String markerColor(String name) {
        JsonNode c = data.path("markerIcons").get(name);
        if (c == null) throw Fail.notFound(name);
        return c.asText();
    }

    // ---- entity descriptors and rows ----

    JsonNode descriptor(String alias) {
        JsonNode d = descriptors.get(alias);
        if (d == null)
            throw new Fail(400, "ENTITY_DESCRIPTOR_DOES_NOT_EXISTS", "Unknown entity: " + alias, "entityAlias", alias);
        return d;
    }

    List<Row> rows(String alias) {
        descriptor(alias);
        List<Row> list = rows.get(alias);
        return list != null ? list : Collections.<Row>emptyList();
    }

    private Row row(String alias, String id) {
        for (Row r : rows(alias)) if (r.node.get("id").asText().equals(id)) return r;
        throw Fail.notFound(alias + "/" + id);
    }

    /** The field of an entity by alias (or code); "id" is every entity's own key. */
    private JsonNode field(String alias, String fieldAlias) {
        JsonNode fields = descriptor(alias).path("fieldDescriptorList");
        JsonNode f = fields.get(fieldAlias);
        if (f == null) for (JsonNode c : fields) if (c.path("fieldCode").asText().equals(fieldAlias)) f = c;
        if (f == null && fieldAlias.equals("id")) f = JSON.createObjectNode().put("fieldAlias", "id").put("fieldType", "Long");
        if (f == null)
            throw new Fail(400, "ENTITY_FIELD_DOES_NOT_EXISTS", "Unknown field " + fieldAlias + " of " + alias, "fieldAlias", fieldAlias, "entityAlias", alias);
        return f;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(TR);
    }

    private static boolean contains(String text, String filter) {
        return filter == null || filter.trim().isEmpty() || lower(text).contains(lower(filter.trim()));
    }

    private List<Row> filter(String alias, List<Row> candidates, JsonNode criteria) {
        List<Row> hits = new ArrayList<>();
        outer:
        for (Row r : candidates) {
            for (JsonNode c : criteria) {
                JsonNode f = field(alias, c.path("fieldAlias").asText());
                if (!matches(f, r.node.get(f.path("fieldAlias").asText()), c.get("value"))) continue outer;
            }
            hits.add(r);
        }
        return hits;
    }

    private static boolean matches(JsonNode f, JsonNode rv, JsonNode v) {
        if (v == null || v.isNull()) return true;
        if (v.has("id")) v = v.get("id");
        if (rv == null || rv.isNull()) return false;
        String type = f.path("fieldType").asText();
        if (f.path("isEntityType").asBoolean() || f.path("fieldAlias").asText().equals("id")) return rv.asText().equals(v.asText());
        if (type.endsWith("Date")) {
            LocalDate day = Instant.ofEpochMilli(rv.asLong()).atZone(ZONE).toLocalDate();
            if (v.isArray()) return !day.isBefore(dayOf(v.get(0))) && !day.isAfter(dayOf(v.get(1)));
            return day.equals(dayOf(v));
        }
        if (type.endsWith("Boolean")) return rv.asBoolean() == (v.isBoolean() ? v.asBoolean() : Boolean.parseBoolean(v.asText()));
        if (type.endsWith("String")) return contains(rv.asText(), v.asText());
        return new BigDecimal(rv.asText()).compareTo(new BigDecimal(v.asText().replace(',', '.'))) == 0;
    }

    private static LocalDate dayOf(JsonNode v) {
        return Instant.ofEpochMilli(Long.parseLong(v.asText())).atZone(ZONE).toLocalDate();
    }

    private static int compare(JsonNode a, JsonNode b) {
        if (a == null || a.isNull()) return b == null || b.isNull() ? 0 : -1;
        if (b == null || b.isNull()) return 1;
        if (a.isNumber() && b.isNumber()) return Double.compare(a.asDouble(), b.asDouble());
        return Collator.getInstance(TR).compare(a.asText(), b.asText());
    }

    private ObjectNode out(String alias, Row r, boolean geometry) {
        ObjectNode o = r.node.deepCopy();
        o.put("label", r.label);
        if (!geometry) o.remove(descriptor(alias).path("geometryFieldAlias").asText());
        return o;
    }

    // ---- entity endpoints ----

    ObjectNode list(String alias, JsonNode body) {
        List<Row> hits = filter(alias, rows(alias), body.path("criteriaFieldList"));
        JsonNode order = body.path("orderFieldList").size() > 0 ? body.get("orderFieldList") : descriptor(alias).path("orderFieldList");
        List<Comparator<Row>> comparators = new ArrayList<>();
        for (JsonNode o : order) {
            final String fa = field(alias, o.path("fieldAlias").asText()).path("fieldAlias").asText();
            Comparator<Row> c = (x, y) -> compare(x.node.get(fa), y.node.get(fa));
            comparators.add(o.path("isAscending").asBoolean(true) ? c : c.reversed());
        }
        hits.sort((x, y) -> {
            for (Comparator<Row> c : comparators) {
                int d = c.compare(x, y);
                if (d != 0) return d;
            }
            return compare(x.node.get("id"), y.node.get("id"));
        });
        int start = Math.max(0, body.path("startIndex").asInt()), max = body.path("maxResultCount").asInt();
        ObjectNode res = JSON.createObjectNode();
        ArrayNode list = res.putArray("entityList");
        for (int i = start; i < hits.size() && (max <= 0 || i < start + max); i++)
            list.add(out(alias, hits.get(i), body.path("includeGeometry").asBoolean()));
        res.put("totalResultCount", (long) hits.size());
        return res;
    }

    ObjectNode listByLabel(String alias, JsonNode body) {
        JsonNode target = field(alias, body.path("targetFieldAlias").asText());
        String related = target.path("isEntityType").asBoolean() ? target.path("relEntityAlias").asText() : alias;
        List<Row> candidates = new ArrayList<>();
        for (Row r : related.equals(alias) ? filter(alias, rows(alias), body.path("criteriaFieldList")) : rows(related))
            if (contains(r.label, body.path("filterValue").asText(null))) candidates.add(r);
        // Preceding entity-type criteria constrain related rows through their field pointing at the same entity.
        if (!related.equals(alias)) for (JsonNode c : body.path("criteriaFieldList")) {
            JsonNode cf = field(alias, c.path("fieldAlias").asText());
            for (JsonNode g : descriptor(related).path("fieldDescriptorList"))
                if (cf.path("isEntityType").asBoolean() && g.path("isEntityType").asBoolean()
                        && g.path("relEntityAlias").asText().equals(cf.path("relEntityAlias").asText()))
                    candidates = filter(related, candidates, array().add(JSON.createObjectNode().put("fieldAlias", g.path("fieldAlias").asText()).set("value", c.get("value"))));
        }
        candidates.sort((x, y) -> Collator.getInstance(TR).compare(x.label, y.label));
        int max = body.path("maxResultCount").asInt();
        ObjectNode res = JSON.createObjectNode();
        ArrayNode list = res.putArray("entityList");
        for (Row r : candidates.subList(0, max > 0 ? Math.min(max, candidates.size()) : candidates.size()))
            list.add(JSON.createObjectNode().put("label", r.label).set("id", r.node.get("id")));
        res.put("totalResultCount", (long) candidates.size());
        return res;
    }

    ArrayNode optionsByLabel(String alias, JsonNode body) {
        String fa = field(alias, body.path("targetFieldAlias").asText()).path("fieldAlias").asText();
        TreeSet<String> values = new TreeSet<>(Collator.getInstance(TR));
        for (Row r : filter(alias, rows(alias), body.path("criteriaFieldList")))
            if (r.node.hasNonNull(fa) && contains(r.node.get(fa).asText(), body.path("filterValue").asText(null)))
                values.add(r.node.get(fa).asText());
        int max = body.path("maxResultCount").asInt();
        ArrayNode res = array();
        for (String v : values) if (max <= 0 || res.size() < max) res.add(v);
        return res;
    }

    /** Quick search over labels of cached entities; per alias a page from its index, next index -1 when done. */
    ObjectNode cacheList(JsonNode body) {
        int max = body.path("maxResultCount").asInt();
        ObjectNode res = JSON.createObjectNode();
        ArrayNode list = res.putArray("entityCacheModelList");
        ObjectNode next = res.putObject("entityAliasNextItemIndexMap");
        Iterator<Map.Entry<String, JsonNode>> it = body.path("entityAliasItemIndexMap").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            String alias = e.getKey();
            int index = e.getValue().asInt();
            if (!descriptor(alias).path("hasCacheDescriptor").asBoolean() || index < 0) {
                next.put(alias, -1);
                continue;
            }
            List<Row> hits = new ArrayList<>();
            for (Row r : rows(alias)) if (contains(r.label, body.path("filterValue").asText(null))) hits.add(r);
            int end = max > 0 ? Math.min(hits.size(), index + max) : hits.size();
            for (int i = index; i < end; i++) {
                ObjectNode m = list.addObject();
                m.set("id", hits.get(i).node.get("id"));
                m.put("label", hits.get(i).label);
                m.put("entityAlias", alias);
                m.putArray("entityIdList").add(hits.get(i).node.get("id"));
            }
            next.put(alias, end < hits.size() ? end : -1);
        }
        return res;
    }

    ObjectNode byCoordinate(JsonNode body) {
        Point pt = new GeometryFactory().createPoint(new Coordinate(body.path("coordinateX").asDouble(), body.path("coordinateY").asDouble()));
        // About sixteen screen pixels at the map's zoom, in degrees.
        double tolerance = 16 * 360 / (256 * Math.pow(2, body.path("zoom").asInt()));
        String asked = body.path("entityAlias").asText(null);
        List<String> aliases = new ArrayList<>();
        if (asked != null) aliases.add(asked);
        else for (JsonNode a : workspace(body.path("workspaceCode").asText()).path("workspaceEntityContext").path("entityAliasList")) aliases.add(a.asText());
        ObjectNode res = JSON.createObjectNode();
        ArrayNode hitAliases = res.putArray("entityAliasList");
        ArrayNode list = res.putArray("entityList");
        for (String alias : aliases) {
            if (!descriptor(alias).path("isSpatial").asBoolean()) continue;
            boolean hit = false;
            for (Row r : rows(alias)) {
                if (r.geom == null || r.geom.distance(pt) > (r.geom.getDimension() == 2 ? 0 : tolerance)) continue;
                hit = true;
                list.add(out(alias, r, true));
            }
            if (hit || alias.equals(asked)) hitAliases.add(alias);
        }
        return res;
    }

    private List<String> fieldLines(String alias, Row r) {
        List<String> lines = new ArrayList<>();
        for (JsonNode f : descriptor(alias).path("fieldDescriptorList")) {
            String type = f.path("fieldType").asText();
            JsonNode v = r.node.get(f.path("fieldAlias").asText());
            if (type.equals("Geometry") || v == null || v.isNull()) continue;
            String text = v.asText();
            if (f.path("isEntityType").asBoolean()) text = row(f.path("relEntityAlias").asText(), text).label;
            else if (type.equals("Date")) text = DateTimeFormatter.ofPattern("dd.MM.yyyy").format(Instant.ofEpochMilli(v.asLong()).atZone(ZONE));
            else if (type.equals("Boolean")) text = v.asBoolean() ? "Evet" : "Hayır";
            lines.add(f.path("i18nValue").asText() + ": " + text);
        }
        return lines;
    }

    ArrayNode report(String alias, String reportId, String entityId) {
        for (JsonNode rep : descriptor(alias).path("reportList")) {
            if (!rep.path("reportId").asText().equals(reportId)) continue;
            Row r = row(alias, entityId);
            String name = alias + "-" + reportId + "-" + entityId + "-" + sequence.incrementAndGet() + ".pdf";
            files.put(name, Media.pdf(rep.path("reportName").asText() + " - " + r.label, fieldLines(alias, r)));
            return array().add(name);
        }
        throw Fail.notFound("report " + alias + "/" + reportId);
    }

    Media.Bin file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) throw Fail.notFound(name);
        return new Media.Bin("application/pdf", bytes);
    }

    // ---- multimedia ----

    ArrayNode mediaList(String alias, String entityId) {
        row(alias, entityId);
        ArrayNode res = array();
        for (Media.Item m : media.values()) if (m.alias.equals(alias) && m.entityId.equals(entityId)) res.add(m.dto());
        return res;
    }

    ObjectNode upload(String alias, String entityId, JsonNode body) {
        row(alias, entityId);
        if (body.path("content").asText().isEmpty())
            throw new Fail(400, "MULTIMEDIA_CONTENT_IS_EMPTY", "No file content", "entityAlias", alias);
        Media.Item m = new Media.Item(alias, entityId, body.path("originalFileName").asText(), null, null, 0);
        if (body.hasNonNull("extension")) m.extension = lower(body.get("extension").asText());
        m.image = body.path("isImage").asBoolean(m.image);
        m.content = Base64.getDecoder().decode(body.get("content").asText());
        ObjectNode res = JSON.createObjectNode();
        res.putArray("entityMultimediaList").add(addMedia(m).dto());
        return res;
    }

    Media.Item media(String id) {
        Media.Item m = id.matches("\\d{1,18}") ? media.get(Long.valueOf(id)) : null;
        if (m == null) throw Fail.notFound("multimedia " + id);
        return m;
    }

    String deleteMedia(String id) {
        media.remove(media(id).id);
        return "ok";
    }

    // ---- WFS ----

    ObjectNode wfs(String typeName, String maxFeatures) {
        if (typeName == null || !descriptors.has(typeName)) throw Fail.notFound("feature type " + typeName);
        int max = Integer.parseInt(maxFeatures);
        ObjectNode res = JSON.createObjectNode().put("type", "FeatureCollection");
        ArrayNode features = res.putArray("features");
        for (Row r : rows(typeName)) {
            if (r.geom == null || features.size() >= max) continue;
            Point p = r.geom instanceof Point ? (Point) r.geom : r.geom.getInteriorPoint();
            ObjectNode f = features.addObject().put("type", "Feature").put("id", typeName + "." + r.node.get("id").asText());
            f.putObject("geometry").put("type", "Point").putArray("coordinates").add(p.getX()).add(p.getY());
            f.set("properties", out(typeName, r, false));
        }
        res.put("totalFeatures", features.size());
        return res;
    }

    private static ArrayNode array() {
        return JSON.createArrayNode();
    }
}
