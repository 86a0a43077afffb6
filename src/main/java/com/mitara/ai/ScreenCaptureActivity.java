/*
 * Asks the user for screen capture on create, then mirrors the screen into an ImageReader that
 * holds at most 2 images, through a virtual display. The first frame that arrives is copied to a
 * bitmap. After that, the display, the projection and the listener are torn down, and deliver
 * writes the frame as a PNG in the cache and opens ShareActivity with its path. The projection,
 * display and reader fields carry state from onActivityResult into the listener. A refusal or a
 * failed save finishes the activity without opening ShareActivity.
 */
package com.mitara.ai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import ui.BaseActivity;

import agent.service.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Takes one screenshot through Android's screen capture and hands it to ShareActivity. */
public final class ScreenCaptureActivity extends BaseActivity {
    public static final int REQUEST_CAPTURE = 1;

    public MediaProjection projection;
    public VirtualDisplay display;
    public ImageReader reader;

    /** Only the reason "share" is handled; the other values are not read. */
    public static Intent createIntent(Context context, String reason, String requestId, int width, int height) {
        return new Intent(context, ScreenCaptureActivity.class).putExtra("reason", reason);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused capture just closes.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        projection = getSystemService(MediaProjectionManager.class).getMediaProjection(resultCode, data);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The full display size in pixels sets the reader, the virtual display and the final crop
        // alike.
        int width = metrics.widthPixels, height = metrics.heightPixels;
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The listener is set before the virtual display exists, so the first frame cannot arrive
        // unobserved; it runs on the main looper.
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            // A null image means no new frame is ready yet, so the callback waits for the next
            // call.
            if (image == null) return;
            Image.Plane plane = image.getPlanes()[0];
            // Rows may be padded, so the bitmap uses the padded width; for example, width 1080,
            // pixelStride 4 and rowStride 4352 give 1088 pixels, and the crop below drops the 8
            // extra columns.
            Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height,
                Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            image.close();
            display.release();
            projection.stop();
            // Clearing the listener keeps a later frame from calling deliver a second time.
            r.setOnImageAvailableListener(null, null);
            deliver(Bitmap.createBitmap(padded, 0, 0, width, height));
        }, new Handler(getMainLooper()));
        display = projection.createVirtualDisplay("share", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    /** Saves the frame as a PNG under cacheDir/screens/ and opens ShareActivity with it. */
    public void deliver(Bitmap frame) {
        File dir = new File(getCacheDir(), "screens");
        // The millisecond timestamp keeps names of separate captures apart, and mkdirs runs before
        // the stream opens because FileOutputStream needs the folder.
        File file = new File(dir, "screen-" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ApiClient.showToast(this, "عکس صفحه ذخیره نشد.");
            finish();
            return;
        }
        startActivity(new Intent(this, ShareActivity.class)
            .putExtra("files", new String[] {file.getPath()}));
        finish();
    }
}
