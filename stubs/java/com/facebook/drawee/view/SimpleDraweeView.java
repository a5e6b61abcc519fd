/*
 * Stand-in for the image library's drawee view (its shrunk build is not served here): an
 * ImageView that shows what its controller loads.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
        controller.show(this);
    }

    /**
     * Shows a res:/// image at once, and loads any other URL off the main thread; a failed load
     * keeps the old image, and with tapToRetry a tap loads it again.
     */
    public static final class Controller {
        public final Uri uri;
        private final boolean tapToRetry;

        public Controller(Uri uri, boolean tapToRetry) {
            this.uri = uri;
            this.tapToRetry = tapToRetry;
        }

        void show(final SimpleDraweeView view) {
            if ("res".equals(uri.getScheme())) {
                view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        Log.w("SimpleDraweeView", "Cannot load " + uri, e);
                    }
                    final Bitmap loaded = bitmap;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null) {
                                view.setImageBitmap(loaded);
                            } else if (tapToRetry) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        show(view);
                                    }
                                });
                            }
                        }
                    });
                }
            }.start();
        }
    }
}
