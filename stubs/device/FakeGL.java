/*
 * Its GL10 sends each call to invoke, which maps the fixed-function calls onto android.graphics
 * state; any call not listed does nothing and returns null, unlike OpenGL.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU. Its GL10 hands out texture names, keeps the bitmap loaded into
 * each (through ShadowGLUtils), follows the projection and modelview calls the game makes and
 * paints each textured quad that glDrawArrays draws into an 800x480 picture, as the screen would
 * show it. Canvas only paints under Robolectric's @GraphicsMode(NATIVE).
 */
public class FakeGL implements InvocationHandler {

    // the GL of the surface created last, the one GLUtils uploads to
    static FakeGL current;

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
    public final Bitmap picture = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    public final Map<Integer, Bitmap> textures = new HashMap<>();

    private final Canvas canvas = new Canvas(picture);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix projection = new Matrix();
    private final Matrix modelview = new Matrix();
    private Matrix matrix = modelview;
    private int nextTexture = 1;
    private int boundTexture;
    private int clearColor;
    private FloatBuffer vertices;
    private int vertexSize;
    private FloatBuffer texCoords;

    public FakeGL() {
        current = this;
    }

    void texImage2D(Bitmap bitmap) {
        textures.put(boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) throws Exception {
        if(method.getDeclaringClass() == Object.class){
            return method.invoke(this, a);
        }
        switch(method.getName()){
            case "glGenTextures":
                for(int i = 0; i < (int) a[0]; i++){
                    ((int[]) a[1])[(int) a[2] + i] = nextTexture++;
                }
                break;
            case "glDeleteTextures":
                for(int i = 0; i < (int) a[0]; i++){
                    textures.remove(((int[]) a[1])[(int) a[2] + i]);
                }
                break;
            case "glBindTexture": boundTexture = (int) a[1]; break;
            case "glMatrixMode": matrix = (int) a[0] == GL10.GL_PROJECTION ? projection : modelview; break;
            case "glLoadIdentity": matrix.reset(); break;
            // Unlike glTranslatef, the z offset is ignored.
            case "glTranslatef": matrix.preTranslate((float) a[0], (float) a[1]); break;
            // Rotates in the screen plane only: the axis arguments are ignored, unlike glRotatef.
            case "glRotatef": matrix.preRotate((float) a[0]); break;
            case "glOrthof": {
                // from the GL view volume to the picture's pixels, y down
                float l = (float) a[0], r = (float) a[1], b = (float) a[2], t = (float) a[3];
                Matrix ortho = new Matrix();
                ortho.setTranslate(-l, -t);
                ortho.postScale(picture.getWidth() / (r - l), -picture.getHeight() / (t - b));
                matrix.preConcat(ortho);
                break;
            }
            case "glVertexPointer": vertexSize = (int) a[0]; vertices = (FloatBuffer) a[3]; break;
            case "glTexCoordPointer": texCoords = (FloatBuffer) a[3]; break;
            case "glEnable":
            case "glDisable":
                if((int) a[0] == GL10.GL_BLEND){
                    paint.setXfermode(method.getName().equals("glEnable") ? null : new PorterDuffXfermode(PorterDuff.Mode.SRC));
                }
                break;
            case "glClearColor":
                clearColor = android.graphics.Color.argb((float) a[3], (float) a[0], (float) a[1], (float) a[2]);
                break;
            // The mask is ignored, so every clear just repaints the colour.
            case "glClear": picture.eraseColor(clearColor); break;
            // Unlike OpenGL, the mode and count are ignored: only four vertices from first are
            // drawn, as one quad.
            case "glDrawArrays": drawQuad((int) a[1]); break;
            default:
        }
        return null;
    }

    // the game draws each quad as a triangle strip of four vertices
    private void drawQuad(int first) {
        Bitmap texture = textures.get(boundTexture);
        if(texture == null){
            return;
        }
        float[] src = new float[8];
        float[] dst = new float[8];
        for(int i = 0; i < 4; i++){
            int v = vertices.position() + (first + i) * vertexSize;
            int t = texCoords.position() + (first + i) * 2;
            dst[2 * i] = vertices.get(v);
            dst[2 * i + 1] = vertices.get(v + 1);
            src[2 * i] = texCoords.get(t) * texture.getWidth();
            src[2 * i + 1] = texCoords.get(t + 1) * texture.getHeight();
        }
        Matrix screen = new Matrix(projection);
        screen.preConcat(modelview);
        screen.mapPoints(dst);
        Matrix texToScreen = new Matrix();
        if(texToScreen.setPolyToPoly(src, 0, dst, 0, 4)){
            canvas.drawBitmap(texture, texToScreen, paint);
        }
    }
}
