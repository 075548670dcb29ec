// Stand-in for Firebase common's library version entry (obfuscated f): a library name a() and its version b().
package com.google.firebase.f;

import java.util.Objects;

public final class f {
    private final String a;
    private final String b;

    public f(String name, String version) {
        this.a = name;
        this.b = version;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f && a.equals(((f) other).a) && b.equals(((f) other).b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
