/*
 * On each frame, the incoming texture is attached to a private framebuffer and a quad textured
 * with the time text is alpha-blended into it. The same texture id is then returned. All GL
 * objects are created on the first frame, on the thread that calls onTextureCustomProcess, and
 * reused after that. serverOffset is volatile, so a value set from another thread is seen on that
 * thread.
 */
package core.app.helper.ui.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.tencent.rtmp.TXLivePusher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 直播推流的画面处理：在每帧左上角叠加服务器校准后的当前时间（每秒更新一次水印纹理），
 * 在推流的 GL 线程上执行。子类可先做自己的处理再调用 super。
 */
public class TextureProcessor implements TXLivePusher.VideoCustomProcessListener {

    private static final String VERTEX =
            "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
                    + "void main(){gl_Position=aPos;vTex=aTex;}";
    private static final String FRAGMENT =
            "precision mediump float;varying vec2 vTex;uniform sampler2D uTex;"
                    + "void main(){gl_FragColor=texture2D(uTex,vTex);}";

    /** 服务器时间与本机时间之差 */
    private volatile long serverOffset;

    /**
     * Not thread-safe, but only updateMark uses it, and only on the GL thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private int program;
    private int framebuffer;
    private int markTexture;
    /**
     * -1 matches no real second, so the first frame always renders the text.
     */
    private long markSecond = -1;
    private int markWidth;
    private int markHeight;
    private FloatBuffer texCoords;

    /**
     * 服务器下发的当前时间（毫秒），水印时间以它为准
     */
    public void setServerTime(long serverTime) {
        // Zero or negative times are ignored and keep the last offset, which starts at 0, meaning
        // the device clock. Example: a server time of 1,000,500 ms while the device reads
        // 1,000,000 gives an offset of 500.
        if (serverTime > 0) {
            serverOffset = serverTime - System.currentTimeMillis();
        }
    }

    @Override
    public int onTextureCustomProcess(int textureId, int width, int height) {
        // Returns the frame untouched, which also avoids dividing by zero below.
        if (width <= 0 || height <= 0) {
            return textureId;
        }
        // If a shader fails to compile, program stays 0 and the frame passes through without the
        // mark. setup is then tried again on the next frame.
        if (program == 0 && !setup()) {
            return textureId;
        }
        long now = System.currentTimeMillis() + serverOffset;
        updateMark(now / 1000, width);

        // The caller's framebuffer binding is read here and bound again at the end, so the
        // caller's later drawing goes where it expects.
        int[] oldFb = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);

        // 左上角的矩形（归一化设备坐标）
        float margin = 0.04f;
        // Quad size in normalised device coordinates, where the frame spans 2 units: a 300 px mark
        // on a 1280 px frame is 0.46875 wide. The 0.04 margin is 2% of the frame on each axis.
        float w = 2f * markWidth / width;
        float h = 2f * markHeight / height;
        float left = -1f + margin;
        float top = 1f - margin;
        // The strip runs bottom-left, bottom-right, top-left, top-right, the same order as
        // texCoords.
        FloatBuffer quad = floats(left, top - h, left + w, top - h, left, top, left + w, top);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(aPos);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFb[0]);
        return textureId;
    }

    private boolean setup() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        if (vs == 0 || fs == 0) {
            return false;
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] ids = new int[1];
        // One framebuffer and one texture, reused on every frame; updateMark only uploads a new
        // image into the texture.
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        markTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTexture);
        // Linear filtering without mipmaps, plus clamp-to-edge wrapping, is what GLES 2.0 requires
        // for a texture with a non-power-of-two size like this bitmap's.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // 位图第一行在上，纹理坐标 v 向下
        texCoords = floats(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);
        return program != 0;
    }

    private void updateMark(long second, int frameWidth) {
        // Frames within the same second reuse the texture already uploaded.
        if (second == markSecond) {
            return;
        }
        markSecond = second;
        String text = format.format(new Date(second * 1000));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text scales with the frame width but never goes below 16 px: a 720 px frame gives
        // about 25.7.
        paint.setTextSize(Math.max(16, frameWidth / 28f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // A 4 px margin on each side. The baseline sits descent plus 4 px above the bottom, so
        // descenders stay inside the bitmap.
        markWidth = (int) Math.ceil(paint.measureText(text)) + 8;
        markHeight = (int) Math.ceil(paint.getFontSpacing()) + 8;
        Bitmap bitmap = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 4, markHeight - paint.descent() - 4, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTexture);
        // GL copies the pixels, so the bitmap can be recycled right after the upload.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted and 0 is returned, which setup treats as failure.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer floats(float... values) {
        // Direct memory in native byte order, as glVertexAttribPointer needs, at 4 bytes per
        // float. The position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
