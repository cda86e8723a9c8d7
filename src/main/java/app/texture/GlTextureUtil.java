/*
 * Provides GLES helpers for snapshots and textures. createSnapshot draws one frame into a
 * temporary framebuffer sized to the view's aspect ratio, reads the pixels back and hands them to
 * a SnapshotTask on a worker thread, which builds the Bitmap and calls the callback. The other
 * methods create a 2D texture from a Bitmap, create an external OES texture with optional error
 * reporting, delete a texture, or test an id. Every call needs a current GL context on the calling
 * thread.
 */
package app.texture;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.obtedor.util.PapmUtils;
import app.util.StringHelper;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import media.player.render.BitmapCallback;
import media.player.render.gl.GlErrorCallback;
import media.player.render.gl.filter.FrameRenderer;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GlTextureUtil {
    public GlTextureUtil() {
    }

    /**
     * If either buffer is null, nothing is drawn and the callback is never called; request and sf
     * are used without a null check.
     */
    public static void createSnapshot(final FloatBuffer shaderTextureVertex, final FloatBuffer shaderTextureCoords, final RenderRequest request, final FrameRenderer sf, final int externalTextureId, final float[] textureMatrix, final boolean useArgb, final BitmapCallback callback) {
        if (shaderTextureVertex != null && shaderTextureCoords != null) {
            int viewportW = request.videoWidth;
            int viewportH = request.videoHeight;
            float videoH = viewportH;
            float videoW = viewportW;
            // view aspect (h/w) relative to video aspect (h/w)
            float ratio = request.viewHeight / (request.viewWidth + 0.0F) / (videoH / (videoW + 0.0F));
            // With rotation 1 the branch choice is inverted. For example, a 1080x1920 video in a
            // 1080x2400 view gives a ratio of 1.25; with rotation 0 the height grows to
            // (int)(1920*1.25)=2400 and the width stays 1080, while a ratio of 1 or below keeps
            // the height and divides the width by the ratio instead.
            if (request.rotation == 1 ? !(ratio > 1.0F) : ratio > 1.0F) {
                viewportH = (int)(videoH * ratio);
            } else {
                viewportW = (int)(videoW / ratio);
            }

            // Odd sizes are rounded up to even, so 1079 becomes 1080.
            if ((viewportW & 1) != 0) {
                ++viewportW;
            }

            if ((viewportH & 1) != 0) {
                ++viewportH;
            }

            PlayerLogger.i("TextureUtil", "", StringHelper.joinTwo("createSnap: ", "videoW=").append(request.videoWidth).append(", videoH=").append(request.videoHeight).append(", viewW=").append(request.viewWidth).append(", viewH=").append(request.viewHeight).append(", viewportW=").append(viewportW).append(", viewportH=").append(viewportH).toString());
            // Each int receives one RGBA pixel of four bytes, so the array length equals the pixel
            // count.
            int[] pixels = new int[viewportW * viewportH];
            IntBuffer pixelData = IntBuffer.wrap(pixels);
            pixelData.rewind();
            int[] frameBuffer = new int[1];
            int[] targetTexture = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glGenTextures(1, targetTexture, 0);
            // The null data allocates RGBA/unsigned-byte storage without
            // uploading anything.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewportW, viewportH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (Buffer)null);
            // Linear min and mag filtering, clamp-to-edge wrapping.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The texture is attached as colour attachment 0, so the draw below renders into it
            // instead of the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, targetTexture[0], 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // Any other status throws with the status in decimal
            // and hex.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException(StringHelper.concatStrIntStr("status:", status, ", hex:").append(Integer.toHexString(status)).toString());
            }

            GLES20.glViewport(0, 0, viewportW, viewportH);
            FrameRenderer job = sf;
            // prepare runs before drawFrame; drawing goes into the framebuffer bound above, with
            // the viewport set to the snapshot size.
            sf.prepare();
            job.drawFrame(externalTextureId, shaderTextureVertex, shaderTextureCoords, textureMatrix);
            // Must run while the temporary framebuffer is still bound; the rows come back
            // bottom-up, and SnapshotTask flips them.
            GLES20.glReadPixels(0, 0, viewportW, viewportH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelData);
            // Rebinding the default framebuffer and restoring the view-sized viewport returns
            // later drawing to the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteTextures(1, targetTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glViewport(0, 0, request.viewWidth, request.viewHeight);
            // The pixel array passes to the task and this method no longer touches it, so Bitmap
            // creation runs off the GL thread.
            ThreadPoolDelegate.Holder.instance.postSubTaskDefault(SubThreadBiz.PlayerSdk, "TextureUtil#createSnap", new SnapshotTask(useArgb, callback, pixels, viewportW, viewportH));
        }
    }

    public static boolean isTexture(int textureId) {
        // glIsTexture is called even for ids of 0 or less, but the result is true only for a
        // positive id that GL recognises.
        return GLES20.glIsTexture(textureId) && textureId > 0;
    }

    public static void deleteTexture(int textureId) {
        // Ids of 0 or less are only logged, with no GL call.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            PapmUtils.checkGlError("TextureUtil", "glDeleteTexture");
        } else {
            PlayerLogger.e("TextureUtil", "", "deleteTexture failed " + textureId);
        }

    }

    public static int createTexture(Bitmap bitmap) {
        // A recycled bitmap returns 0 without any GL call.
        if (bitmap.isRecycled()) {
            return 0;
        } else {
            int texId = 0;
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            PapmUtils.checkGlError("TextureUtil", "glGenTextures");
            texId = textures[0];
            if (texId > 0) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
                PapmUtils.checkGlError("TextureUtil", "glBindTexture " + texId);
                // Nearest minification, linear magnification and edge clamping; the texture is
                // left bound to GL_TEXTURE_2D when the method returns.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                PapmUtils.checkGlError("TextureUtil", "glTexParameter");
                // GLUtils picks the format and type from the bitmap itself, so no format is given
                // here.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                PapmUtils.checkGlError("TextureUtil", "texImage2D");
            } else {
                PlayerLogger.e("TextureUtil", "", "createTexture fail");
            }

            return texId;
        }
    }

    /**
     * Creates a GL_TEXTURE_EXTERNAL_OES texture and returns 0 on failure. When
     * REPORT_GL_ERROR is on, only the first GL error is kept and it reaches cb once. When it is
     * off, cb is never called.
     */
    public static int createTextureWithReport(GlErrorCallback cb) {
        int texId = 0;
        int[] textures = new int[1];
        int err = 0;
        GLES20.glGenTextures(1, textures, 0);
        if (InnerPlayerGreyUtil.REPORT_GL_ERROR) {
            err = PapmUtils.checkGlErrorReturn("TextureUtil", "glGenTextures");
        } else {
            PapmUtils.checkGlError("TextureUtil", "glGenTextures");
        }

        // A non-positive id skips all setup and is returned after logging; an error recorded by
        // the glGenTextures check is still sent to cb below.
        texId = textures[0];
        if (texId > 0) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
            if (InnerPlayerGreyUtil.REPORT_GL_ERROR) {
                if (err == 0) {
                    err = PapmUtils.checkGlErrorReturn("TextureUtil", "glBindTexture " + texId);
                }
            } else {
                PapmUtils.checkGlError("TextureUtil", "glBindTexture " + texId);
            }

            // The texture stays bound to the external OES target when the method returns.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            if (InnerPlayerGreyUtil.REPORT_GL_ERROR) {
                if (err == 0) {
                    err = PapmUtils.checkGlErrorReturn("TextureUtil", "glTexParameter");
                }
            } else {
                PapmUtils.checkGlError("TextureUtil", "glTexParameter");
            }
        } else {
            PlayerLogger.e("TextureUtil", "", "createTexture fail");
        }

        // Reached whether or not setup ran, so cb hears about a failed glGenTextures as well.
        if (err != 0) {
            cb.onGlError(err);
        }

        return texId;
    }
}
