// Stand-in: Vitamio, the player library that V2's video screen uses; it is not served for this
// host (its native code is 32-bit ARM only). The stand-in plays through Android's own player.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /**
     * Android's player needs no native libraries to be unpacked: always ready.
     */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
