/*
 * Builds a displayable barcode image from text using ZXing's MultiFormatWriter. Builder
 * URI-escapes the contents, classifies the format as one- or two-dimensional, and normalizes the
 * requested size. generate then runs an AsyncTask on the shared thread pool, which encodes a
 * BitMatrix, paints it into an ARGB_8888 bitmap stored on the builder, and reports through
 * BarcodeCallback. setFormat must be called before setSize, and both before generate, because each
 * step reads the fields the previous one set.
 */
package com.miteza.barcodeagent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Represents a barcode as a {@link Bitmap} that is ready to display.
 */
@SuppressWarnings("unused")
public class BarcodeBitmap {

    private static final String TAG = "BarcodeBitmap";

    /**
     * PDF_417 output is forced to a 4:1 strip of 384 by 96 pixels, whatever size is requested.
     */
    private static int PDF417_HEIGHT = 96;
    private static int PDF417_WIDTH = PDF417_HEIGHT * 4;

    private String contents;
    private BarcodeFormat format;
    private Bitmap bitmap;
    private int width;
    private int height;
    private BarcodeDimension dimension;

    /**
     * Copies the builder's fields at the moment of the call, so the bitmap is the one encode just
     * drew, or the builder's earlier value if drawing failed.
     */
    private BarcodeBitmap(Builder builder) {
        this.format = builder.format;
        this.contents = builder.contents;
        this.width = builder.width;
        this.height = builder.height;
        this.bitmap = builder.bitmap;
        this.dimension = builder.dimension;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private enum BarcodeDimension {
        ONE_DIMENSIONAL, TWO_DIMENSIONAL
    }

    /**
     * Both methods are called from onPostExecute, so they run on the thread where AsyncTask posts
     * results, not on the worker.
     */
    public interface BarcodeCallback {
        void onSuccess(BarcodeBitmap barcodeImage);

        void onFailure(String errorMessage);
    }

    public static class Builder {

        private String contents;
        private MultiFormatWriter writer;
        private BarcodeDimension dimension;

        private Bitmap bitmap;
        private BarcodeFormat format;

        private int width;
        private int height;

        public Builder(String contents) {
            // The barcode carries the escaped text, not the raw string; for example, a space is
            // written as %20.
            this.contents = Uri.encode(contents, "utf-8");
            this.writer = new MultiFormatWriter();
        }

        /**
         * setSize switches on the dimension chosen here, so calling it first throws
         * NullPointerException. Formats not listed leave dimension unchanged.
         */
        public Builder setFormat(BarcodeFormat format) {
            this.format = format;
            switch (format) {
                case PDF_417:
                case AZTEC:
                case DATA_MATRIX:
                case MAXICODE:
                case QR_CODE:
                    this.dimension = BarcodeDimension.TWO_DIMENSIONAL;
                    break;
                case CODABAR:
                case CODE_39:
                case CODE_93:
                case CODE_128:
                case EAN_8:
                case EAN_13:
                case ITF:
                case UPC_A:
                case UPC_E:
                    this.dimension = BarcodeDimension.ONE_DIMENSIONAL;
                    break;
            }
            return this;
        }

        public Builder setSize(int width, int height) {
            switch (this.dimension) {
                case ONE_DIMENSIONAL:
                    // Linear codes must be wider than tall; for example, (300, 100) is kept, while
                    // (100, 300) or any zero falls back to 240 by 80.
                    if (width == 0 || height == 0 || height > width) {
                        this.width = 240;
                        this.height = 80;
                    } else {
                        this.width = width;
                        this.height = height;
                    }
                    break;
                case TWO_DIMENSIONAL:
                    // Matrix codes are accepted only when square; (200, 200) is kept, while (200,
                    // 300) or (300, 200) become 240 by 240.
                    if (width == 0 || height == 0 || height < width) {
                        this.width = 240;
                        this.height = 240;
                    } else {
                        if (width == height) {
                            this.width = width;
                            this.height = height;
                        } else {
                            this.width = 240;
                            this.height = 240;
                        }
                    }
                    // Overrides whatever the square check produced, because PDF417 is a wide
                    // stacked symbol.
                    if (format == BarcodeFormat.PDF_417) {
                        this.width = PDF417_WIDTH;
                        this.height = PDF417_HEIGHT;
                    }
                    break;
            }
            return this;
        }

        public void generate(BarcodeCallback callback) {
            // Rejected on the calling thread before any work is queued.
            if (callback == null) {
                throw new IllegalArgumentException("Unable to create a BarcodeBitmap with " +
                        "a null callback");
            }
            EncodeTask encodeTask = new EncodeTask();
            encodeTask.setCallback(callback);
            // THREAD_POOL_EXECUTOR lets several barcodes encode at once instead of waiting in
            // AsyncTask's serial queue.
            encodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contents);
        }

        /**
         * A non-static inner class, so it reads and writes the enclosing builder's contents,
         * format, size and bitmap fields directly.
         */
        private class EncodeTask extends AsyncTask<String, Void, BarcodeBitmap> {

            private BarcodeCallback callback;
            private String error = null;

            private void setCallback(BarcodeCallback callback) {
                this.callback = callback;
            }

            @Override
            protected BarcodeBitmap doInBackground(String... params) {
                return encode(params);
            }

            @Override
            protected void onPostExecute(BarcodeBitmap image) {
                deliver(image);
            }

            /**
             * The params argument is ignored; the escaped contents come from the builder field.
             * Empty contents skip drawing entirely.
             */
            protected BarcodeBitmap encode(String... params) {
                if (!TextUtils.isEmpty(contents)) {
                    try {
                        BitMatrix result = writer.encode(contents, format, width, height);
                        // If setSize was never called, width and height are 0, createBitmap throws
                        // IllegalArgumentException, and the catch below records it.
                        Bitmap bw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        if (format == BarcodeFormat.DATA_MATRIX) {
                            if (result != null) {
                                // Scale each module up by the largest factor that fits both dimensions
                                int[] pixels2;
                                int actualWidth;
                                // Example: a 240 by 240 bitmap and an 18 by 18 matrix give 240/18
                                // = 13, so the symbol fills the top-left 234 by 234 pixels.
                                if (width / result.getWidth() > height / result.getHeight()) {
                                    actualWidth = height / result.getHeight();
                                } else {
                                    actualWidth = width / result.getWidth();
                                }
                                // Entries never written stay 0, which is fully transparent in
                                // ARGB_8888, so the margin beyond the scaled symbol is
                                // see-through.
                                pixels2 = new int[width * height];
                                for (int y = 0; y < result.getHeight(); ++y) {
                                    // Each matrix row becomes actualWidth pixel rows. offset is
                                    // the start of the first one, and it moves down one pixel row
                                    // per pass of w.
                                    int offset = y * actualWidth * width;
                                    for (int w = 0; w < actualWidth; w++) {
                                        for (int x = 0; x < result.getWidth(); ++x) {
                                            int color = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                                            for (int z = 0; z < actualWidth; ++z) {
                                                pixels2[offset + (x * actualWidth) + z] = color;
                                            }
                                        }
                                        offset += width;
                                    }
                                }
                                bw.setPixels(pixels2, 0, width, 0, 0, width, height);
                                bitmap = bw;
                            }
                        } else {
                            if (result != null) {
                                // Copies the matrix one-to-one, reading only its top-left
                                // width-by-height region.
                                for (int x = 0; x < width; ++x)
                                    for (int y = 0; y < height; ++y) {
                                        bw.setPixel(x, y, result.get(x, y) ? Color.BLACK :
                                                Color.WHITE);
                                    }
                                bitmap = bw;
                            }
                        }
                    } catch (WriterException e) {
                        // A non-null error makes deliver choose onFailure, even though a
                        // BarcodeBitmap is still returned.
                        error = e.getLocalizedMessage();
                        Log.e(TAG, "WriterException: " + e.getLocalizedMessage(), e);
                    } catch (IllegalArgumentException e) {
                        error = e.getLocalizedMessage();
                        Log.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage(), e);
                    } catch (IndexOutOfBoundsException e) {
                        error = e.getLocalizedMessage();
                        Log.e(TAG, "IndexOutOfBoundsException: " + e.getLocalizedMessage(), e);
                    }
                }
                // Always returns a new object, never null, so success is decided by error rather
                // than by the image.
                return new BarcodeBitmap(Builder.this);
            }

            protected void deliver(BarcodeBitmap image) {
                super.onPostExecute(image);
                if (callback != null) {
                    // image is never null here, so the outcome depends on whether a catch block
                    // set error.
                    if (image != null && error == null) {
                        callback.onSuccess(image);
                    } else {
                        callback.onFailure(error);
                    }
                }
            }
        }
    }
}
