// Stand-in for Firebase Realtime Database MutableData in this project (in-memory, this process only).
// The value a transaction handler reads and may replace.
package com.google.firebase.database;

public class MutableData {

    /** A tree as stored; replaced, never modified. */
    Object tree;

    MutableData(Object tree) {
        this.tree = tree;
    }

    /** The value mapped to the class; null when absent. */
    public <T> T getValue(Class<T> valueType) {
        return Values.toClass(tree, valueType);
    }

    public void setValue(Object value) {
        tree = Values.toTree(value);
    }
}
