/*
 * Shadows the static SoLoader.init so that, whatever context and flags are passed, it loads no
 * native libraries and only calls setInTestMode.
 */
package com.garlanix.cloud;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native loader has no libraries to load under Robolectric: its start only switches it to
 * test mode.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
