package com.google.firebase.f;

import com.google.firebase.components.b_2;
import com.google.firebase.components.e;
import com.google.firebase.components.n;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UserAgentTest {

    @Test
    public void publisherJoinsTheContainersVersionsThenTheRegisteredOnes() {
        e container = new e() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> b(Class<T> type) {
                return type == f.class ? (Set<T>) new LinkedHashSet<>(Arrays.asList(new f("x", "1"), new f("y", "2")))
                        : Collections.emptySet();
            }
        };
        h publisher = (h) c.a().a(container);
        assertEquals("x/1 y/2", publisher.a());
        d.b().a(new f("z", "3"));
        assertEquals("x/1 y/2 z/3", publisher.a());

        b_2<h> component = com.google.firebase.f.b_2.b();
        assertSame(c.a(), component.getFactory());
        n dependency = component.getDependencies().iterator().next();
        assertEquals(1, component.getDependencies().size());
        assertEquals(f.class, dependency.anInterface);
        assertEquals(2, dependency.kind);
    }
}
