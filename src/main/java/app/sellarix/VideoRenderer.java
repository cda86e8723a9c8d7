/*
 * Holds the GL state for a three-pass shader pipeline and the flags that decide whether a video
 * frame may take that path. init compiles the three programs and caches their attribute and
 * uniform locations on the InputFilter, OutputFilter and FinalFilter objects. render gets past its
 * gates only when srEnabledFlag and srAllowed are set and the last size given to setFrameSize is
 * exactly 540 wide by 960 high. While texturesReady is false it then regenerates one input and one
 * output texture id. srAllowed is recomputed from the stored business key and value by
 * setBusinessInfo and setFrameSize, and every GLES call here needs a current GL context on the
 * calling thread.
 */
package app.sellarix;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;
import app.shell.MarkerService;
import app.util.StringHelper;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoRenderer {
    /**
     * The constructor appends the instance id, so log lines from different renderers can be told
     * apart.
     */
    public String tag = "SrRender#avpai#";

    public Object owner;
    //常量
    private static final int SR_WIDTH_540 = 540;
    private static final int SR_HEIGHT_960 = 960;

    /**
     * First gate checked in render; setBusinessInfo also reads it to decide whether srAllowed is
     * recomputed.
     */
    public AtomicBoolean srEnabledFlag = new AtomicBoolean(false);
    /**
     * While false, each call that passes render's three gates deletes and regenerates both texture
     * ids.
     */
    public AtomicBoolean texturesReady = new AtomicBoolean(false);
    @Nullable             public Context context;
    public String businessKey;
    public String businessValue;
    /**
     * Result of InnerPlayerGreyUtil.enableSellaRix for the stored business key and value; render
     * refuses to continue while it is false.
     */
    public AtomicBoolean srAllowed = new AtomicBoolean(false);
    @NonNull
    public InputFilter inputFilter;
    @NonNull
    public OutputFilter outputFilter;
    @NonNull
    public FinalFilter finalFilter;
    @Nullable
	public int[] outputTextureIds = null;
    @Nullable
	public int[] inputTextureIds = null;
    public MarkerService marker = new MarkerService() {
    };

    /**
     * Set only by setFrameSize; render compares them against 540x960.
     */
    public int frameWidth;
    public int frameHeight;
    public long instanceId;

    /**
     * hashCode can be negative, so the tag may end in a minus sign; the filters are built after
     * the tag is final so their names carry the instance id.
     */
    public VideoRenderer(Object owner) {
        this.instanceId = (long) hashCode();
        tag += instanceId;
        this.owner = owner;
        PlayerLogger.i(tag, "new SellaRixRender");
        this.inputFilter = new InputFilter(tag);
        this.outputFilter = new OutputFilter(tag);
        this.finalFilter = new FinalFilter(tag);
    }


    public boolean render(int externalTextureId, FloatBuffer shaderTextureVertexBuffer, FloatBuffer shaderTextureCoordsBuffer,
	    FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] textureMatrix, int height, int width) {
        // The gates run in order: enable flag, exact frame size, then the allowed flag. A 960x540
        // frame fails the size check even though it has the same pixel count.
        if (!srEnabledFlag.get()) {
            return false;
        }
        boolean inParam540960 = frameWidth == SR_WIDTH_540 && frameHeight == SR_HEIGHT_960;
        if (!inParam540960) {
            return false;
        }

        if (!srAllowed.get()) {
            return false;
        }

        // Old ids are deleted before the arrays are replaced; replacing the references first would
        // lose the only record of the old GL textures.
        if (!texturesReady.get()) {
			int[] oldInput = this.inputTextureIds;
			if (oldInput != null) {
				GLES20.glDeleteTextures(1, oldInput, 0);
			}

            this.inputTextureIds = new int[1];

			int[] oldOutput = this.outputTextureIds;
			if (oldOutput != null) {
				GLES20.glDeleteTextures(1, oldOutput, 0);
			}

            this.outputTextureIds = new int[1];

            // Generation writes into index 0 of each fresh array, so the ids logged below are the
            // new ones.
            GLES20.glGenTextures(inputTextureIds.length, inputTextureIds, 0);
            GLES20.glGenTextures(outputTextureIds.length, outputTextureIds, 0);

            PlayerLogger.i(tag,
                    StringHelper.builderFrom("initTexture inputTexture:")
                            .append(inputTextureIds[0])
                            .append(" outputTexture:")
                            .append(outputTextureIds[0])
                            .toString());
            EGL14.eglGetCurrentDisplay();

            return false;
        }
        if (texturesReady.get() && srEnabledFlag.get()) {
        }
        return false;
    }


    /**
     * Must run on the thread that owns the GL context, and before anything reads the cached
     * handles. Each block compiles one program and looks up its handles by the exact names used in
     * the shader source, so renaming a shader variable without changing the lookup string gives a
     * location of -1.
     */
    public void init() {
        PlayerLogger.i(tag, "init");

        {
            // The first pass samples the external frame with coordinates moved by transformMatrix
            // and writes a weighted r, g, b sum into the red channel, with the other channels
            // fixed at 1.
            String vertexShader = "uniform mat4 transformMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (transformMatrix * inputTextureCoordinate).xy;\n}";
            String fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main() {\n    vec4 v1  = texture2D(inputImageTexture, textureCoordinate);\n    float f  = v1.r * 0.2990 + v1.g * 0.5870 + v1.b * 0.1140;\n    gl_FragColor = vec4(f,1.0,1.0,1.0);\n}\n";
            InputFilter f = this.inputFilter;
            PlayerLogger.i(f.name, "init");
            // The handle lookups below depend on this program id, so loading has to come first.
            f.program = PapmUtils.loadGlProgram(vertexShader, fragmentShader);
            f.positionHandle = GLES20.glGetAttribLocation(f.program, "position");
            f.textureHandle = GLES20.glGetUniformLocation(f.program, "inputImageTexture");
            f.texCoordHandle = GLES20.glGetAttribLocation(f.program, "inputTextureCoordinate");
            f.transformHandle = GLES20.glGetUniformLocation(f.program, "transformMatrix");
            // Set only after all lookups have run, so a true flag means every handle field has
            // been assigned.
            f.initialized = true;
        }
        {
            String vertexShader = "attribute vec4 position;\nuniform mat4 transformMatrix;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = (transformMatrix * inputTextureCoordinate2).xy;\n}";
            // The second pass takes yuv.x from the red channel of a regular 2D texture, derives
            // yuv.y and yuv.z from the external frame's rgb, and maps them back to rgb through the
            // colorConversion mat3. Only the external-frame coordinates go through
            // transformMatrix.
            String fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying highp vec2 textureCoordinate;\nvarying highp vec2 textureCoordinate2;\nuniform sampler2D inputImageTexture;\nuniform samplerExternalOES inputImageTexture2;\nuniform mat3 colorConversion;\n \nvoid main()\n{\n     vec4 v1 = texture2D(inputImageTexture, textureCoordinate);\n     vec4 v2 = texture2D(inputImageTexture2, textureCoordinate2);\n     mediump vec3 yuv;\n     yuv.x = v1.r;\n     yuv.y = -0.168736 * v2.r - 0.331264 * v2.g + 0.5 * v2.b;\n     yuv.z = 0.5 * v2.r - 0.418688 * v2.g - 0.0813124 * v2.b;\n     lowp vec3 rgb = colorConversion  * yuv;\n     gl_FragColor = vec4(rgb, 1.0);\n}";
            OutputFilter f = this.outputFilter;
            PlayerLogger.i(f.name, "init");
            f.program = PapmUtils.loadGlProgram(vertexShader, fragmentShader);
            f.positionHandle = GLES20.glGetAttribLocation(f.program, "position");
            f.inputTex1Handle = GLES20.glGetUniformLocation(f.program, "inputImageTexture");
            f.texCoord1Handle = GLES20.glGetAttribLocation(f.program, "inputTextureCoordinate");
            f.inputTex2Handle = GLES20.glGetUniformLocation(f.program, "inputImageTexture2");
            f.texCoord2Handle = GLES20.glGetAttribLocation(f.program, "inputTextureCoordinate2");
            f.transformHandle = GLES20.glGetUniformLocation(f.program, "transformMatrix");
            f.colorConversionHandle = GLES20.glGetUniformLocation(f.program, "colorConversion");
            f.initialized = true;
        }
        {
            String vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
            // The final pass copies its 2D texture to the target unchanged.
            String fragmentShader = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
            FinalFilter f = this.finalFilter;
            PlayerLogger.i(f.name, "init");
            f.program = PapmUtils.loadGlProgram(vertexShader, fragmentShader);
            f.positionHandle = GLES20.glGetAttribLocation(f.program, "position");
            f.textureHandle = GLES20.glGetUniformLocation(f.program, "inputImageTexture");
            f.texCoordHandle = GLES20.glGetAttribLocation(f.program, "inputTextureCoordinate");
            f.initialized = true;
        }
    }


    /**
     * The key and value stored here decide srAllowed through enableSellaRix.
     */
    public void setBusinessInfo(@Nullable Context context, @Nullable String businessKey, @Nullable String businessValue) {
        PlayerLogger.i(this.tag, "", StringHelper.concatFour("setBusinessInfo:", businessKey, ".", businessValue));
        this.context = context;
        this.businessKey = businessKey;
        this.businessValue = businessValue;
        LoggerShell shell = LoggerShell.getInstance();
        shell.ensureService();
        LoggerService logger = shell.service;
        if (logger != null) {
            logger.e("PnnManagerShell", "sHorizonCompatCls is null");
        } else {
            shell.reportMissingImpl();
        }
        // srAllowed is only refreshed here while srEnabledFlag is set; otherwise it keeps its old
        // value until setFrameSize recomputes it.
        if (this.srEnabledFlag.get()) {
            this.srAllowed.set(InnerPlayerGreyUtil.enableSellaRix(this.businessKey, this.businessValue));
        }
    }

    public void setFrameSize(int frameWidth, int frameHeight) {
        // The log shows the new size next to the previous one, so it has to be built before the
        // fields are overwritten.
        PlayerLogger.i(tag, StringHelper.concatStrIntStrIntStr(
                "setFrameSize width:",
                frameWidth,
                " height:",
                frameHeight,
                " frameWidth:").append(this.frameWidth).append(" frameHeight:").append(this.frameHeight).toString());
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Any other size leaves srAllowed as it was. For example, a later setFrameSize(720, 1280)
        // neither clears nor sets it, but render still stops at its size check.
        boolean inParam540960 = frameWidth == SR_WIDTH_540 && frameHeight == SR_HEIGHT_960;
        if (inParam540960) {
            ListenerShell shell = ListenerShell.getInstance();
            shell.ensureService();
            ListenerService service = shell.service;
            // srAllowed is recomputed only when the listener service exists and reports ready.
            if (service != null && service.isReady()) {
                boolean enableSellaRix = InnerPlayerGreyUtil.enableSellaRix(businessKey, businessValue);
                srAllowed.set(enableSellaRix);
                if (enableSellaRix) {
                    this.srEnabledFlag.get();
                }
            }
        }
    }

}
