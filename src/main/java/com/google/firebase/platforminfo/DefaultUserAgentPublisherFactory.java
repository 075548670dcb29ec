/*
 * Provides the factory that DefaultUserAgentPublisher.component() registers. The constructor is
 * private, so the one shared instance can only be reached through getInstance.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class DefaultUserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {
  /**
   * Created when the class loads; it holds no fields, so every container can share it.
   */
  private static final DefaultUserAgentPublisherFactory instance = new DefaultUserAgentPublisherFactory();

  private DefaultUserAgentPublisherFactory() {}

  public static ComponentFactory<UserAgentPublisher> getInstance() {
    return instance;
  }

  @Override
  public final UserAgentPublisher create(ComponentContainer container) {
    // Each call builds a new DefaultUserAgentPublisher from the container's LibraryVersion set and
    // the global registrar.
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }
}
