package com.briderio.videostatusmaker.black_white.Provider;

/**
 * Frame styles; Shine is the only one and the default App falls back to.
 */
public enum ThemeStyle {
    Shine
}
