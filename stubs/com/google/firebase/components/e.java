// Stand-in for Firebase components' container interface (obfuscated e): b(type) gives every registered instance of a type.
package com.google.firebase.components;

import java.util.Set;

public interface e {
    <T> Set<T> b(Class<T> type);
}
