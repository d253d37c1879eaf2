/*
 * Web view that accepts a touch only where its drawn content is not nearly transparent. For each
 * touch it draws itself into a 10 by 10 bitmap centred on the touch point and averages the pixel
 * alpha. Below the threshold, onTouchEvent returns false, so the touch is reported as not handled.
 */
package com.elravo.fzmobile.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchTransparentWebView extends JsWebView {

    private Bitmap bitmap;

    private Canvas canvas;

    private static final int TILE_SIZE = 10;

    public TouchTransparentWebView(Context context) {
        super(context);
        initBitmap(context);
    }

    public TouchTransparentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap(context);
    }

    public TouchTransparentWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmap(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && skips WebView's own touch handling whenever the point is empty.
        return hasContentAt(event.getX(), event.getY()) && super.onTouchEvent(event);
    }

    private boolean hasContentAt(float x, float y) {
        // Clears the previous sample so only this draw counts.
        bitmap.eraseColor(0);
        canvas.save();
        // Shifts the drawing so the touch point lands at the tile centre (5,5); a touch at
        // (120,40) translates by (-115,-35).
        canvas.translate(TILE_SIZE/2 - x, TILE_SIZE/2 - y);
        super.draw(canvas);
        canvas.restore();
        return !init();
    }

    private void initBitmap(Context context) {
        bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    // True when the sampled tile is almost fully transparent.
    private boolean init() {
        int centerAlpha = 0;
        for (int x = 0; x < TILE_SIZE; x++) {
            for (int y = 0; y < TILE_SIZE; y++) {
                int val = bitmap.getPixel(x, y);
                centerAlpha += Color.alpha(val);
            }
        }
        // Integer average alpha over 100 pixels: five fully opaque pixels sum to 1275, giving 12,
        // which still counts as transparent; six sum to 1530, giving 15, which counts as content.
        return centerAlpha / TILE_SIZE / TILE_SIZE < 15;
    }
}
