/*
 * Stand-in for android-gif-drawable's view (pl.droidsonroids.gif.GifImageView). The real one runs
 * every source, even a plain PNG, through its native decoder (libpl_droidsonroids_gif.so, built
 * for Android devices), which cannot load under Robolectric; this one is a plain ImageView that
 * shows its source as a still image.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
