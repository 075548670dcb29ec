package com.google.firebase.f;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 * Publishes a user-agent string built from the registered {@code f} entries.
 */
public final class b_2 implements h {
  private final String a;
  private final d b;

  b_2(Set<f> libraryVersions, d heartBeatInfo) {
    // Joined once here; a() returns this same string on every call, with the entries currently
    // returned by b appended.
    this.a = a(libraryVersions);
    this.b = heartBeatInfo;
  }

  // Joins the entries as "a/b", separated by single spaces.
  private static String a(Set<f> libraryVersions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f> iterator = libraryVersions.iterator(); iterator.hasNext(); ) {
      f libraryVersion = iterator.next();
      builder.append(libraryVersion.a()).append('/').append(libraryVersion.b());
      // The space goes only between entries, so {x/1, y/2} gives "x/1 y/2" and an empty set gives
      // an empty string.
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  public static com.google.firebase.components.b_2<h> b() {
    return com.google.firebase.components.b_2
        .a(h.class)
        .a(new n(f.class, 2))
        .a(c.a())
        .a();
  }

  @Override
  public final String a() {
    if (b.a().isEmpty()) {
      return a;
    }
    return a + ' ' + a(b.a());
  }
}
