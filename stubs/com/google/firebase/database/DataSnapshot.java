// Stand-in for Firebase Realtime Database DataSnapshot in this project (in-memory, this process only).
// An unchanging copy of one node's value at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** Part of a stored tree, which is never modified; null when the node has no value. */
    private final Object tree;

    DataSnapshot(DatabaseReference ref, Object tree) {
        this.ref = ref;
        this.tree = tree;
    }

    /** Plain Java value: String, Long, Double, Boolean, HashMap, ArrayList, or null. */
    public Object getValue() {
        return Values.toPlain(tree);
    }

    /** The value mapped to the class; null when absent. Throws DatabaseException if it does not fit. */
    public <T> T getValue(Class<T> valueType) {
        return Values.toClass(tree, valueType);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return tree != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Values.get(tree, DatabaseReference.parsePath(path)));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return tree instanceof Map ? ((Map<?, ?>) tree).size() : 0;
    }

    /** Child snapshots in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (tree instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
