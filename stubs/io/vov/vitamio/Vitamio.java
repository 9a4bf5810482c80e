// Stand-in for Vitamio's set-up (io.vov.vitamio.Vitamio): not served by any registry. The stand-in
// MediaPlayer plays through android.media.MediaPlayer, so there are no native decoders to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context, int rawId) {
        return true;
    }
}
