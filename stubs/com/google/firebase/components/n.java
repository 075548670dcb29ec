// Stand-in for Firebase components' dependency (obfuscated n): an interface a component needs and its kind (2: a set).
package com.google.firebase.components;

public final class n {
    public final Class<?> anInterface;
    public final int kind;

    public n(Class<?> anInterface, int kind) {
        this.anInterface = anInterface;
        this.kind = kind;
    }
}
