// Stand-in for Firebase components' component definition (obfuscated b): its dependencies and its factory.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class b_2<T> {
    private final Set<n> dependencies;
    private final g factory;

    private b_2(Set<n> dependencies, g factory) {
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
    }

    // The type only fixes T, the interface the component provides.
    public static <T> Builder<T> a(Class<T> providedInterface) {
        return new Builder<>();
    }

    public Set<n> getDependencies() {
        return dependencies;
    }

    public g getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final Set<n> dependencies = new LinkedHashSet<>();
        private g factory;

        private Builder() {
        }

        public Builder<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> a(g factory) {
            this.factory = factory;
            return this;
        }

        public b_2<T> a() {
            return new b_2<>(new LinkedHashSet<>(dependencies), factory);
        }
    }
}
