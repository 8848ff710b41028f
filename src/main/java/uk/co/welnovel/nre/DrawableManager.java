package uk.co.welnovel.nre;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.util.Logger;

/**
 * Loads images from URLs on a background thread and keeps each one, so a URL is fetched once.
 */
public class DrawableManager {

    private final Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    /**
     * Shows the image at the URL in the view: at once when already loaded, otherwise once fetched.
     * A failed fetch leaves the view as it is.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        synchronized (drawables) {
            if (drawables.containsKey(urlString)) {
                imageView.setImageDrawable(drawables.get(urlString));
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(urlString).openStream();
                    final Drawable drawable;
                    try {
                        drawable = Drawable.createFromStream(is, "src");
                    } finally {
                        is.close();
                    }
                    if (drawable == null) {
                        return;
                    }
                    synchronized (drawables) {
                        drawables.put(urlString, drawable);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                } catch (Exception e) {
                    Logger.e(DrawableManager.class.getSimpleName(), "Cannot fetch " + urlString, e);
                }
            }
        }).start();
    }
}
