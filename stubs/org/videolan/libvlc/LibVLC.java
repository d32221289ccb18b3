// Stand-in for VLC's LibVLC: VLC is native and can't run under Robolectric.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    private boolean released;

    /**
     * Options and context are ignored, unlike VLC's.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
