/*
 * Stand-in for the platform's entity service: an in-memory store per entity name, shared by every
 * helper made for that name, with the entities' fields read from entities.json. A path is a field,
 * "reference.field" or "entry.field"; a header matches when a row of each filtered entry meets all
 * the conditions on that entry. Objects are copied into and out of the store.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    /**
     * Entity fields come from an entities.json resource rather than the platform's entity
     * metadata; if that resource is missing, getResourceAsStream gives null and loading the class
     * fails.
     */
    private static final JSONObject ENTITIES = readEntities();

    /**
     * Records live only in this static map for the life of the JVM, so all tests and the example
     * share them; the platform's helper reads and writes its database instead.
     */
    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(1000000L);

    private final JSONObject fields;

    private final Map<Long, DynamicObject> records;

    public HRBaseServiceHelper(String entityName) {
        this.fields = ENTITIES.getJSONObject(entityName);
        this.records = STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static JSONObject readEntities() {
        try (InputStream in = HRBaseServiceHelper.class.getResourceAsStream("/entities.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject object = new DynamicObject();
        fields.forEach((name, value) -> object.set(name,
                value instanceof List ? new DynamicObjectCollection() : value instanceof String ? value : null));
        return object;
    }

    public void saveOne(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", IDS.incrementAndGet());
        }
        records.put(object.getLong("id"), copy(object));
    }

    public void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            saveOne(object);
        }
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(String.join(",", fields.keySet()), filters);
    }

    /**
     * Header objects with the selected fields, their entries cut to the rows that meet the filters.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records.values()) {
            Map<String, List<DynamicObject>> rows = match(record, filters);
            if (rows == null) {
                continue;
            }
            DynamicObject object = new DynamicObject();
            for (String property : selectProperties.split(",")) {
                String name = property.trim();
                String entry = entryOf(name);
                if (entry == null) {
                    object.set(name, record.get(name));
                    continue;
                }
                if (!object.containsKey(entry)) {
                    DynamicObjectCollection collection = new DynamicObjectCollection();
                    rows.get(entry).forEach(row -> collection.addNew());
                    object.set(entry, collection);
                }
                String field = fieldOf(name);
                for (int i = 0; i < rows.get(entry).size(); i++) {
                    DynamicObject row = rows.get(entry).get(i);
                    DynamicObject target = object.getDynamicObjectCollection(entry).get(i);
                    if (name.equals(entry)) {
                        target.putAll(copy(row));
                    } else {
                        target.set(field, row.get(field));
                    }
                }
            }
            result.add(object);
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = query(selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    /**
     * Flat rows, one per matching row of the selected entry, named by the "as" aliases.
     */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        String[][] pathsAndAliases = Arrays.stream(selectProperties.split(","))
                .map(property -> property.trim().split("\\s+as\\s+")).toArray(String[][]::new);
        String rowEntry = Arrays.stream(pathsAndAliases).map(pathAndAlias -> entryOf(pathAndAlias[0]))
                .filter(Objects::nonNull).findFirst().orElse(null);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records.values()) {
            Map<String, List<DynamicObject>> rows = match(record, filters);
            List<DynamicObject> entryRows = rows == null ? new ArrayList<>()
                    : rowEntry == null ? List.of(new DynamicObject()) : rows.get(rowEntry);
            for (DynamicObject row : entryRows) {
                DynamicObject flat = new DynamicObject();
                for (String[] pathAndAlias : pathsAndAliases) {
                    String path = pathAndAlias[0];
                    flat.set(pathAndAlias[pathAndAlias.length - 1], entryOf(path) == null ? record.get(path) : row.get(fieldOf(path)));
                }
                result.add(flat);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] objects = loadDynamicObjectArray(filter.toArray());
        return objects.length == 0 ? null : objects[0];
    }

    /**
     * Whole objects with all their entry rows.
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return records.values().stream().filter(record -> match(record, filters) != null)
                .map(HRBaseServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    /**
     * The entry that a path names, by its prefix or by one of its fields, or null for a header path.
     */
    private String entryOf(String path) {
        String first = path.split("\\.")[0];
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof List && (field.getKey().equals(first) || ((List<?>) field.getValue()).contains(path))) {
                return field.getKey();
            }
        }
        return null;
    }

    /**
     * The field that an entry path names: the part after the entry's name, or the whole bare name.
     */
    private static String fieldOf(String path) {
        return path.substring(path.indexOf('.') + 1);
    }

    /**
     * The rows of each entry that meet the filters, or null when the record does not match.
     */
    private Map<String, List<DynamicObject>> match(DynamicObject record, QFilter[] filters) {
        Map<String, List<DynamicObject>> rows = new LinkedHashMap<>();
        fields.forEach((name, value) -> {
            if (value instanceof List) {
                rows.put(name, new ArrayList<>(record.getDynamicObjectCollection(name)));
            }
        });
        for (QFilter filter : filters) {
            for (QFilter condition : filter.getConditions()) {
                String path = condition.getProperty();
                String entry = entryOf(path);
                if (entry != null) {
                    rows.get(entry).removeIf(row -> !condition.test(row.get(fieldOf(path))));
                    if (rows.get(entry).isEmpty()) {
                        return null;
                    }
                } else if (!condition.test(headerValue(record, path))) {
                    return null;
                }
            }
        }
        return rows;
    }

    private static Object headerValue(DynamicObject record, String path) {
        String[] names = path.split("\\.");
        Object value = names.length > 1 ? record.getDynamicObject(names[0]).get(names[1]) : record.get(path);
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    private static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject();
        object.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                value = rows;
            }
            copy.set(name, value);
        });
        return copy;
    }
}
