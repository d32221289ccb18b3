/*
 * toast briefly shows msg in the given context through Android's Toast.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.widget.Toast;

public class PlayerHelper {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
