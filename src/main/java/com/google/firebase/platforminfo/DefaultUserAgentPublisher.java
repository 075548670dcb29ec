package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Publishes a user-agent string built from the registered {@code LibraryVersion} entries.
 */
public final class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String userAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registrar) {
    // Joined once here; getUserAgent() returns this same string on every call, with the entries
    // currently registered in the registrar appended.
    this.userAgent = toUserAgent(libraryVersions);
    this.registrar = registrar;
  }

  // Joins the entries as "name/version", separated by single spaces.
  private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<LibraryVersion> iterator = libraryVersions.iterator(); iterator.hasNext(); ) {
      LibraryVersion libraryVersion = iterator.next();
      builder.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
      // The space goes only between entries, so {x/1, y/2} gives "x/1 y/2" and an empty set gives
      // an empty string.
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  public static Component<UserAgentPublisher> component() {
    return Component
        .builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(DefaultUserAgentPublisherFactory.getInstance())
        .build();
  }

  @Override
  public final String getUserAgent() {
    if (registrar.getRegisteredVersions().isEmpty()) {
      return userAgent;
    }
    return userAgent + ' ' + toUserAgent(registrar.getRegisteredVersions());
  }
}
