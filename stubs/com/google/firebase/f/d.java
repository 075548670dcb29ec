// Stand-in for Firebase common's registry of library versions (obfuscated d): one shared set, in registration order.
package com.google.firebase.f;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d {
    private static final d INSTANCE = new d();

    private final Set<f> versions = new LinkedHashSet<>();

    private d() {
    }

    public static d b() {
        return INSTANCE;
    }

    public synchronized void a(f libraryVersion) {
        versions.add(libraryVersion);
    }

    // A copy of the registered entries.
    public synchronized Set<f> a() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
