// Stand-in: Vitamio's media controller (see io.vov.vitamio.Vitamio): Android's own.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
