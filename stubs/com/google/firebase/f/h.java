// Stand-in for Firebase common's user-agent publisher interface (obfuscated h).
package com.google.firebase.f;

public interface h {
    String a();
}
