// Stand-in for VLC's Media: the location of a stream or file.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    /**
     * Only the location is kept, unlike VLC.
     */
    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The player keeps its own reference to the media, as with VLC. */
    public void release() {
    }
}
