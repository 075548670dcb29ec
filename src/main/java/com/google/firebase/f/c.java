package com.google.firebase.f;

import com.google.firebase.components.e;
import com.google.firebase.components.g;

final class c implements g {
  private static final c a = new c();

  private c() {}

  public static g a() {
    return a;
  }

  @Override
  public final Object a(e container) {
    // Each call builds a new b_2 from the container's f set and d.b().
    return new b_2(
        container.b(f.class), d.b());
  }
}
