// Stand-in for Firebase Realtime Database value handling in this project (in-memory, this process only).
// Converts Java objects to the stored tree and back. Tree nodes are TreeMap<String, Object> in
// key order; leaves are String, Long, Double or Boolean. Stored trees are never modified.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.LogicalType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    /** Firebase key order: keys that are 32-bit integers first (by number), then other keys as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final ObjectMapper MAPPER = createMapper();

    private Values() {
    }

    private static ObjectMapper createMapper() {
        ObjectMapper m = new ObjectMapper();
        // Public fields keep their exact names (DECKS, ROUND_1, ...); public getters/setters also count.
        m.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
        m.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY);
        m.setVisibility(PropertyAccessor.GETTER, Visibility.PUBLIC_ONLY);
        m.setVisibility(PropertyAccessor.IS_GETTER, Visibility.PUBLIC_ONLY);
        m.setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY);
        m.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
        m.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Like Firebase, do not turn numbers or booleans into strings or strings into numbers.
        m.coercionConfigFor(LogicalType.Textual)
                .setCoercion(CoercionInputShape.Integer, CoercionAction.Fail)
                .setCoercion(CoercionInputShape.Float, CoercionAction.Fail)
                .setCoercion(CoercionInputShape.Boolean, CoercionAction.Fail);
        m.coercionConfigFor(LogicalType.Integer).setCoercion(CoercionInputShape.String, CoercionAction.Fail);
        m.coercionConfigFor(LogicalType.Float).setCoercion(CoercionInputShape.String, CoercionAction.Fail);
        m.coercionConfigFor(LogicalType.Boolean)
                .setCoercion(CoercionInputShape.String, CoercionAction.Fail)
                .setCoercion(CoercionInputShape.Integer, CoercionAction.Fail);
        return m;
    }

    /** The integer value of a key like "12" or "-3" (32-bit), or null. */
    static Integer intKey(String key) {
        int n = key.length();
        if (n == 0 || n > 11) {
            return null;
        }
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == n || (key.charAt(start) == '0' && n > start + 1) || (start == 1 && n == 2 && key.charAt(1) == '0')) {
            return null;
        }
        for (int i = start; i < n; i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        long v = Long.parseLong(key);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
            return null;
        }
        return (int) v;
    }

    /** Keys may not be empty or hold '/', '.', '#', '$', '[', ']' or control characters. */
    static void checkKey(String key) {
        // The length check counts UTF-16 chars, but Firebase limits a key to 768 bytes of UTF-8.
        // So a key of 300 three-byte characters passes here (300 chars) even though Firebase
        // rejects it (900 bytes).
        boolean ok = key.length() > 0 && key.length() <= 768;
        for (int i = 0; ok && i < key.length(); i++) {
            char c = key.charAt(i);
            ok = c >= 32 && c != 127 && "/.#$[]".indexOf(c) < 0;
        }
        if (!ok) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not be empty or contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    // ---- Java object -> stored tree ----

    /** Converts a value given to setValue into the stored form; null means "no value". */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        JsonNode json;
        try {
            json = MAPPER.valueToTree(value);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + ": " + e.getMessage(), e);
        }
        return fromJson(json);
    }

    private static Object number(Number n) {
        if (n instanceof Long) {
            return n;
        }
        if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return Long.valueOf(n.longValue());
        }
        if (n instanceof BigInteger && ((BigInteger) n).bitLength() < 64) {
            return Long.valueOf(n.longValue());
        }
        if (n instanceof BigDecimal) {
            try {
                return Long.valueOf(((BigDecimal) n).longValueExact());
            } catch (ArithmeticException e) {
                // not whole; falls through to double
            }
        }
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 9.0e15) {
            return Long.valueOf((long) d);
        }
        return Double.valueOf(d);
    }

    private static Object fromJson(JsonNode json) {
        if (json == null || json.isNull() || json.isMissingNode()) {
            return null;
        }
        if (json.isObject() || json.isArray()) {
            TreeMap<String, Object> node = newNode();
            if (json.isObject()) {
                Iterator<Map.Entry<String, JsonNode>> it = json.fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    checkKey(e.getKey());
                    Object child = fromJson(e.getValue());
                    if (child != null) {
                        node.put(e.getKey(), child);
                    }
                }
            } else {
                for (int i = 0; i < json.size(); i++) {
                    Object child = fromJson(json.get(i));
                    if (child != null) {
                        node.put(String.valueOf(i), child);
                    }
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json.isTextual()) {
            return json.textValue();
        }
        if (json.isBoolean()) {
            return Boolean.valueOf(json.booleanValue());
        }
        if (json.isNumber()) {
            return number(json.numberValue());
        }
        return json.asText();
    }

    // ---- stored tree -> Java object ----

    /** Plain Java copy: ArrayList for array-like nodes, HashMap for other nodes, leaves as stored. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<String, Object> node = (Map<String, Object>) tree;
        int max = arrayMax(node);
        if (max >= 0) {
            ArrayList<Object> list = new ArrayList<Object>(max + 1);
            for (int i = 0; i <= max; i++) {
                list.add(null);
            }
            for (Map.Entry<String, Object> e : node.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : node.entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    /** Largest index if all keys are indexes 0.. and more than half of 0..max are present, else -1. */
    private static int arrayMax(Map<String, Object> node) {
        int max = -1;
        for (String key : node.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) {
                return -1;
            }
            max = Math.max(max, i);
        }
        return node.size() * 2 > max + 1 ? max : -1;
    }

    @SuppressWarnings("unchecked")
    static <T> T toClass(Object tree, Class<T> cls) {
        if (tree == null) {
            return null;
        }
        if (cls == Object.class) {
            return (T) toPlain(tree);
        }
        if (cls == String.class) {
            if (tree instanceof String) {
                return (T) tree;
            }
            throw cannotConvert(tree, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (tree instanceof Boolean) {
                return (T) tree;
            }
            throw cannotConvert(tree, cls);
        }
        if (cls == Long.class || cls == long.class) {
            if (tree instanceof Number) {
                // A Double outside the long range is clamped by longValue here, so 1e20 (kept as a
                // Double by number) gives Long.MAX_VALUE. Firebase's Android mapper throws a
                // DatabaseException for such a value instead.
                return (T) Long.valueOf(((Number) tree).longValue());
            }
            throw cannotConvert(tree, cls);
        }
        if (cls == Integer.class || cls == int.class) {
            if (tree instanceof Number) {
                double d = ((Number) tree).doubleValue();
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return (T) Integer.valueOf(((Number) tree).intValue());
                }
            }
            throw cannotConvert(tree, cls);
        }
        if (cls == Double.class || cls == double.class) {
            if (tree instanceof Number) {
                return (T) Double.valueOf(((Number) tree).doubleValue());
            }
            throw cannotConvert(tree, cls);
        }
        if (cls == Float.class || cls == float.class) {
            if (tree instanceof Number) {
                return (T) Float.valueOf(((Number) tree).floatValue());
            }
            throw cannotConvert(tree, cls);
        }
        Object plain = toPlain(tree);
        if (cls.isInstance(plain)) {
            return (T) plain;
        }
        try {
            return MAPPER.convertValue(plain, cls);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName()
                    + " to " + cls.getName() + ": " + e.getMessage(), e);
        }
    }

    private static DatabaseException cannotConvert(Object tree, Class<?> cls) {
        return new DatabaseException("Failed to convert value of type " + tree.getClass().getName() + " to " + cls.getSimpleName());
    }

    // ---- tree paths ----

    @SuppressWarnings("unchecked")
    static Object get(Object tree, List<String> path) {
        Object cur = tree;
        for (String key : path) {
            if (!(cur instanceof Map)) {
                return null;
            }
            cur = ((Map<String, Object>) cur).get(key);
        }
        return cur;
    }

    /** A new tree with value at path; shares unchanged parts. Empty nodes disappear. */
    @SuppressWarnings("unchecked")
    static Object set(Object tree, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        String key = path.get(index);
        Map<String, Object> old = tree instanceof Map ? (Map<String, Object>) tree : null;
        Object oldChild = old == null ? null : old.get(key);
        Object newChild = set(oldChild, path, index + 1, value);
        if (newChild == oldChild) {
            return tree;
        }
        TreeMap<String, Object> node = newNode();
        if (old != null) {
            node.putAll(old);
        }
        if (newChild == null) {
            node.remove(key);
        } else {
            node.put(key, newChild);
        }
        return node.isEmpty() ? null : node;
    }
}
