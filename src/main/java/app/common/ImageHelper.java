/*
 * Decodes, downsamples, recompresses, crops and stores image data given as a file path or as
 * encoded bytes. decodeSampled picks a power-of-two sample size from the image bounds.
 * compressImage either re-encodes through PapmUtils or searches for a JPEG quality whose output
 * lands in a size window. cropImage scales the bitmap to cover a target box, then cuts a centred
 * region of the requested ratio. copyImageToCache writes bytes into the context cache directory
 * and returns that path.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

import com.valdanor.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageHelper {

    private static final String TAG = "ImageHelper";

    static {
        new HashMap<>();
    }

    /**
     * Settings read by cropImage: mode decides whether ratio or fixedSize supplies the target
     * ratio, and fixedSize also drives the scaling and limits the crop size.
     */
    public static class ResizeParams {
        public String mode;
        public Float ratio;
        public Dimension fixedSize;

        public static class Dimension {
            public Long width;
            public Long height;
        }
    }

    /**
     * Uses a limit of 1280 by 1280; decodeSampled explains how the sample size follows from it.
     */
    public static Bitmap loadBitmap(String path) {
        return decodeSampled(path, 1280L, 1280L);
    }

    public static Bitmap decodeSampled(String filename, long maxWidth, long maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded; bitmap is replaced below.
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        Logger.d(TAG,"before bitmap Width :="+bitmapWidth+"bitmap Height :="+bitmapHeight);
        // Sampling applies only when both sides exceed their limits; otherwise the file is decoded
        // at full size.
        if(bitmapWidth > maxWidth && bitmapHeight > maxHeight){
            int reqWidth = bitmapWidth/2;
            int reqHeight = bitmapHeight/2;
            int sampleSize = 1;

            // Example: a 4000 by 3000 image with limits of 1280 gives reqWidth 2000 and reqHeight
            // 1500. At sampleSize 1 both values are at least 1280, so sampleSize becomes 2. Then
            // 1000 falls below the limit and the loop stops, and the decode is 2000 by 1500.
            while((reqWidth/sampleSize)>=maxWidth && (reqHeight/sampleSize)>=maxHeight){
                sampleSize*=2;
            }

            options.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeFile(filename, options);
        }else{
            bitmap = BitmapFactory.decodeFile(filename);
        }

        if (bitmap != null) {
            Logger.i(TAG, "getSampledImage, result width = %s, height = %s", bitmap.getWidth(), bitmap.getHeight());
        }
        return bitmap;
    }


    @Nullable
    public static byte[] compressImage(Context context, byte[] inputBytes, boolean compressBySize, int size) {
        Logger.d(TAG, "compressQuality startTime : %s", System.currentTimeMillis());
        byte[] result = null;
        if (context == null || inputBytes == null) {
            return result;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length);
        if (compressBySize) {
            result = compressImgBySize(bitmap, size, 0.9);
        } else {
            result = PapmUtils.bitmapToJpegBytes(bitmap);
        }
        Logger.d(TAG, "compressQuality endTime : %s", System.currentTimeMillis());
        return result;
    }

    /**
     * Searches JPEG quality between 0 and 100 by halving the interval, for at most ten rounds.
     * Once the search runs, the bitmap is recycled at the end, so callers must not reuse it.
     */
    private static byte[] compressImgBySize(Bitmap bitmap, long targetNum, double minThreshold) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int startQuality = 0;
        int endQuality = 100;
        int targetQuality;
        byte[] resultBytes = null;

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] initialBytes = baos.toByteArray();

        // If even quality 100 is under the target, that encoding is returned as is, with no search
        // and no recycling.
        if (initialBytes.length < targetNum) {
            return initialBytes;
        }
        Logger.i(TAG, "initSize = %s",  initialBytes.length);

        for (int i = 0; i < 10; i++) {
            // Example: target 100000 and threshold 0.9. Quality 50 gives 120000, so the upper
            // bound drops to 50 and 25 is tried. That gives 80000, which is below 90000, so the
            // lower bound rises to 25 and 37 is tried next.
            targetQuality = (startQuality+endQuality)/2;
            // The midpoint reaches 0 only after the upper bound has fallen to 1 or 0, and the
            // search then stops.
            if (targetQuality == 0) {
                break;
            }

            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, targetQuality, baos);
            byte[] compressedBytes = baos.toByteArray();
            Logger.i(TAG, "after compress size = %s", compressedBytes.length);

            if (compressedBytes.length > targetNum) { // 压缩后仍大于目标，降低质量
                endQuality = targetQuality;
            } else if (compressedBytes.length < targetNum * minThreshold) { // 压缩的太小了
                // Outputs below the window are kept as a fallback, and the largest one seen wins
                // because it has the best quality.
                if (resultBytes == null) {
                    resultBytes = compressedBytes;
                }

                // 目的是找到一个质量更好的
                if (resultBytes.length < compressedBytes.length) {
                    resultBytes = compressedBytes;
                }
                startQuality = targetQuality;
            } else {
                resultBytes = compressedBytes;
                break;
            }
            // On the last round with nothing kept yet, the last encoding is used even though it is
            // above the target.
            if (i == 9 && resultBytes == null) {
                resultBytes = compressedBytes;
            }

            Logger.i(TAG, "compressImgBySize, startQuality : %s", startQuality);
            Logger.i(TAG, "compressImgBySize, endQuality : %s", endQuality);
            Logger.i(TAG, "compressImgBySize, targetQuality : %s", targetQuality);
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Logger.i(TAG, "result size = %s", resultBytes.length);
        return resultBytes;
    }

    @Nullable
    public static byte[] cropImage(byte[] inputBytes, ResizeParams params) {
        if (params.mode == null || inputBytes == null) {
            return null;
        }

        float ratio = 1.0f;  // 默认是 1.0f
        if ("aspect_ratio".equals(params.mode)) {
            if (params.ratio == null) {
                return null;
            }
            ratio = params.ratio;
        } else if ("fixed_dimension".equals(params.mode)) {
            if (params.fixedSize == null) {
                return null;
            }
            if (params.fixedSize.width == null || params.fixedSize.height == null) {
                return null;
            }
            ratio = (float) params.fixedSize.width / params.fixedSize.height;
        }

        Bitmap source = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length);
        source = scaledImage(source, params.fixedSize.width.intValue(), params.fixedSize.height.intValue());
        if (source == null) {
            return null;
        }
        float width = source.getWidth();
        float height = source.getHeight();
        float aspectRatio = width / height;
        float resultWidth;
        float resultHeight;
        // For a source wider than the ratio, the height is limited (by fixedSize height when it is
        // nonzero and smaller) and the width follows from it; otherwise the width is limited and
        // the height follows.
        if (aspectRatio > ratio) {
            resultHeight = params.fixedSize.height != 0L && params.fixedSize.height < height
                    ? (float)params.fixedSize.height
                    : height;
            resultWidth = resultHeight * ratio;
        } else {
            resultWidth = params.fixedSize.width != 0L && params.fixedSize.width < width
                    ? (float)params.fixedSize.width
                    : width;
            resultHeight = resultWidth / ratio;
        }

        // Example: a scaled 1000 by 500 source with ratio 1 and a fixed size of 500 by 500 gives a
        // 500 by 500 crop starting at x 250, y 0.
        int resultX = (int)((width - resultWidth) / 2);
        int resultY = (int)((height - resultHeight) / 2);
        if (resultX < 0) {
            resultX = 0;
        }
        if (resultY < 0) {
            resultY = 0;
        }
        Bitmap result = Bitmap.createBitmap(source, resultX, resultY, (int)resultWidth, (int)resultHeight);
        if (result != null) {
            Logger.i(TAG, "cropImage, result width = %s, height = %s", result.getWidth(), result.getHeight());
        }
        return PapmUtils.bitmapToJpegBytes(result);
    }

    /**
     * Scales by the larger of the two axis ratios, so the result covers the target box on both
     * axes; a zero target side returns the input unscaled. Example: 2000 by 1000 against 500 by
     * 500 gives max(0.5, 0.25) = 0.5, so the result is 1000 by 500.
     */
    private static Bitmap scaledImage(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            return null;
        }
        if (targetWidth == 0 || targetHeight == 0) {
            return bitmap;
        }

        float currentWidth = bitmap.getWidth();
        float currentHeight = bitmap.getHeight();

        float ratioWidth = (float)targetHeight / currentHeight;
        float ratioHeight = (float)targetWidth / currentWidth;
        float minRatio = Math.max(ratioWidth, ratioHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(minRatio, minRatio);
        return Bitmap.createBitmap(bitmap, 0, 0, (int)currentWidth, (int)currentHeight, matrix, true);
    }

    /**
     * Creates the file if it is absent, then overwrites its contents. Returns false when the open
     * or write throws inside the try; an IOException can still escape from createNewFile or from
     * the close in finally.
     */
    public static boolean saveBytesToFile(byte[] bytes, String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            fos.write(bytes);
            fos.close();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }
    
    @Nullable
    public static String copyImageToCache(Context context, byte[] bytes, String path) {
        if (context == null || bytes == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String fileName = new File(path).getName();
        String desPath = context.getCacheDir() + File.separator + fileName;
        try {
            saveBytesToFile(bytes, desPath);
        } catch (IOException e) {
            Logger.e(TAG, "copyImage error", Log.getStackTraceString(e));
        }
        Logger.i(TAG, "desPath = %s", desPath);
        return desPath;
    }
}
