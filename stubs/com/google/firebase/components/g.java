// Stand-in for Firebase components' factory interface (obfuscated g): builds a component from a container.
package com.google.firebase.components;

public interface g {
    Object a(e container);
}
