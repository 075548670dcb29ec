/*
 * Checks that the user agent from DefaultUserAgentPublisherFactory joins each LibraryVersion from
 * the container as "name/version", separated by spaces, and then appends versions registered later
 * with GlobalLibraryVersionRegistrar. It also checks that DefaultUserAgentPublisher.component()
 * uses that same factory and declares exactly one dependency, a set of LibraryVersion.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UserAgentTest {

    @Test
    public void publisherJoinsTheContainersVersionsThenTheRegisteredOnes() {
        // The container answers only setOf(LibraryVersion.class), with x/1 and y/2; a
        // LinkedHashSet keeps that order so the expected string is fixed, and every other lookup
        // gives an empty set or null.
        ComponentContainer container = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                return type == LibraryVersion.class ? (Set<T>) new LinkedHashSet<>(Arrays.asList(
                        LibraryVersion.create("x", "1"), LibraryVersion.create("y", "2"))) : Collections.emptySet();
            }

            @Override
            public <T> T get(Class<T> type) {
                return null;
            }

            @Override
            public <T> Provider<T> getProvider(Class<T> type) {
                return null;
            }

            @Override
            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                return null;
            }
        };
        UserAgentPublisher publisher = DefaultUserAgentPublisherFactory.getInstance().create(container);
        assertEquals("x/1 y/2", publisher.getUserAgent());
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("z", "3");
        // "z" was registered after the publisher was created yet still appears, so the publisher
        // reads the registrar each time getUserAgent is called.
        assertEquals("x/1 y/2 z/3", publisher.getUserAgent());

        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        assertSame(DefaultUserAgentPublisherFactory.getInstance(), component.getFactory());
        Dependency dependency = component.getDependencies().iterator().next();
        assertEquals(1, component.getDependencies().size());
        assertEquals(LibraryVersion.class, dependency.getInterface());
        assertTrue(dependency.isSet());
    }
}
