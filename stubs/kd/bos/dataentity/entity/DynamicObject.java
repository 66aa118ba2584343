/*
 * Stand-in for the platform's data object: the fields of one record or entry row by name. A
 * reference field may hold the referenced id alone; it then reads back as an object with that id.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object> {

    public void set(String name, Object value) {
        put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", value);
        return reference;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    // A record is itself, whatever fields another one holds.
    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
