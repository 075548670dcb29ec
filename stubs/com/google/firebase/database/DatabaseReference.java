// Stand-in for Firebase Realtime Database's DatabaseReference: a path ("a/b/c") in the stand-in's JSON tree.
package com.google.firebase.database;

import java.util.Random;

public class DatabaseReference {
    // push() keys: 8 characters of the time in ms, then 12 random ones (raised by one within the same ms), from an
    // alphabet in ASCII order, so keys sort in creation order.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastTime;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Keys are joined unchecked in this stub, unlike Firebase, which throws a DatabaseException
     * for a path containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(database, joined.toString());
    }

    public DatabaseReference push() {
        return child(pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Returns nothing in this stub, unlike Firebase, which returns a Task that completes once the
     * write is committed.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.attach(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.attach(path, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.attach(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.detach(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.detach(listener);
    }

    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastTime) {
            int i = lastRandom.length - 1;
            for (; lastRandom[i] == PUSH_CHARS.length() - 1; i--) {
                lastRandom[i] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(PUSH_CHARS.length());
            }
        }
        lastTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= PUSH_CHARS.length()) {
            key[i] = PUSH_CHARS.charAt((int) (now % PUSH_CHARS.length()));
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
