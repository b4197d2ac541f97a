/* Stand-in for Firebase Firestore (not served here): converts objects to document maps and back. */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Mapper {
    private Mapper() {
    }

    static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), toValue(e.getValue()));
        }
        return out;
    }

    static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) {
            return copy((Map<?, ?>) data);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Field f : fields(data.getClass())) {
                out.put(f.getName(), toValue(f.get(data)));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Could not serialize object. " + e, e);
        }
        return out;
    }

    static Object toValue(Object v) {
        if (v instanceof Double || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                out.add(toValue(o));
            }
            return out;
        }
        if (v instanceof Map) {
            return copy((Map<?, ?>) v);
        }
        return v;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            T obj = c.newInstance();
            for (Field f : fields(type)) {
                if (data.containsKey(f.getName())) {
                    Object v = convert(data.get(f.getName()), f.getType());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(obj, v);
                    }
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. " + e, e);
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                // Double.compare puts NaN above every number, whereas Firestore orders NaN below
                // all numbers.
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        // All types beyond strings share one rank and compare as equal, unlike Firestore, which
        // orders timestamps, bytes, references, geopoints, arrays and maps apart.
        return v instanceof String ? 3 : 4;
    }

    private static Object convert(Object v, Class<?> t) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) {
                return n.intValue();
            }
            if (t == long.class || t == Long.class) {
                return n.longValue();
            }
            if (t == double.class || t == Double.class) {
                return n.doubleValue();
            }
        }
        if (v instanceof List && t.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<Object>((List<?>) v);
        }
        return v;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Private fields are read and written directly, and getters, setters and @Exclude
                // are ignored; Firestore's mapper works through public fields and getters and
                // setters.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }
}
