// Stand-in for LWJGL 2's org.lwjgl.opengl.GL11 (plain replacement: no native code; keeps the GL state the callers read back).
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

public final class GL11 {
    public static final int GL_CURRENT_BIT = 0x1, GL_LIGHTING_BIT = 0x40, GL_DEPTH_BUFFER_BIT = 0x100, GL_ENABLE_BIT = 0x2000,
            GL_COLOR_BUFFER_BIT = 0x4000, GL_TEXTURE_BIT = 0x40000, GL_ALL_ATTRIB_BITS = 0xFFFFF;
    public static final int GL_TRIANGLES = 4, GL_QUADS = 7, GL_ONE = 1, GL_SRC_ALPHA = 0x302, GL_ONE_MINUS_SRC_ALPHA = 0x303, GL_GREATER = 0x204;
    public static final int GL_LIGHTING = 0xB50, GL_CULL_FACE = 0xB44, GL_DEPTH_TEST = 0xB71, GL_ALPHA_TEST = 0xBC0,
            GL_BLEND = 0xBE2, GL_TEXTURE_2D = 0xDE1, GL_MATRIX_MODE = 0xBA0, GL_MODELVIEW_STACK_DEPTH = 0xBA3,
            GL_MODELVIEW_MATRIX = 0xBA6, GL_MODELVIEW = 0x1700, GL_PROJECTION = 0x1701, GL_TEXTURE = 0x1702;

    /** The state this stand-in keeps (per process, like the one GL context of the game). */
    static final class State {
        Set<Integer> enabled = new HashSet<>();
        float[] color = {1, 1, 1, 1};
        int blendSrc = GL_ONE, blendDst = 0, alphaFunc = 0x207, texture;
        float alphaRef;
        boolean depthMask = true;
        State copy() {
            State s = new State();
            s.enabled = new HashSet<>(enabled); s.color = color.clone(); s.blendSrc = blendSrc; s.blendDst = blendDst;
            s.alphaFunc = alphaFunc; s.alphaRef = alphaRef; s.texture = texture; s.depthMask = depthMask;
            return s;
        }
    }

    private static State state = new State();
    private static final ArrayDeque<Object[]> attribStack = new ArrayDeque<>();
    private static final ArrayDeque<float[]>[] matrices = newStacks();
    private static int matrixMode = GL_MODELVIEW, primitive = -1;

    @SuppressWarnings("unchecked")
    private static ArrayDeque<float[]>[] newStacks() {
        ArrayDeque<float[]>[] s = new ArrayDeque[3];
        for (int i = 0; i < 3; i++) { s[i] = new ArrayDeque<>(); s[i].push(identity()); }
        return s;
    }

    private static float[] identity() { float[] m = new float[16]; m[0] = m[5] = m[10] = m[15] = 1; return m; }

    private static ArrayDeque<float[]> stack() { return matrices[matrixMode - GL_MODELVIEW]; }

    private GL11() {}

    public static void glEnable(int cap) { state.enabled.add(cap); }
    public static void glDisable(int cap) { state.enabled.remove(cap); }
    public static boolean glIsEnabled(int cap) { return state.enabled.contains(cap); }
    public static void glColor4f(float r, float g, float b, float a) { state.color = new float[]{r, g, b, a}; }
    public static void glBlendFunc(int src, int dst) { state.blendSrc = src; state.blendDst = dst; }
    public static void glAlphaFunc(int func, float ref) { state.alphaFunc = func; state.alphaRef = ref; }
    public static void glDepthMask(boolean flag) { state.depthMask = flag; }
    public static void glBindTexture(int target, int texture) { if (target == GL_TEXTURE_2D) state.texture = texture; }

    public static void glPushAttrib(int mask) { attribStack.push(new Object[]{mask, state.copy()}); }
    public static void glPopAttrib() {
        // An empty attribute stack is ignored here, whereas GL would flag a stack underflow error.
        if (attribStack.isEmpty()) return;
        Object[] top = attribStack.pop();
        int mask = (Integer) top[0];
        State saved = (State) top[1];
        // Enable flags come back only with GL_ENABLE_BIT here. In GL, GL_COLOR_BUFFER_BIT,
        // GL_DEPTH_BUFFER_BIT and GL_LIGHTING_BIT also restore the blend, alpha-test, depth-test
        // and lighting flags.
        if ((mask & GL_ENABLE_BIT) != 0) state.enabled = saved.enabled;
        if ((mask & GL_CURRENT_BIT) != 0) state.color = saved.color;
        if ((mask & GL_COLOR_BUFFER_BIT) != 0) { state.blendSrc = saved.blendSrc; state.blendDst = saved.blendDst; state.alphaFunc = saved.alphaFunc; state.alphaRef = saved.alphaRef; }
        if ((mask & GL_DEPTH_BUFFER_BIT) != 0) state.depthMask = saved.depthMask;
        if ((mask & GL_TEXTURE_BIT) != 0) state.texture = saved.texture;
    }

    public static void glMatrixMode(int mode) { if (mode >= GL_MODELVIEW && mode <= GL_TEXTURE) matrixMode = mode; }
    /**
     * The stack grows without limit here, while GL caps its depth and flags an overflow.
     */
    public static void glPushMatrix() { stack().push(stack().peek().clone()); }
    /**
     * Popping the last matrix is ignored here, while GL flags a stack underflow.
     */
    public static void glPopMatrix() { if (stack().size() > 1) stack().pop(); }
    public static void glLoadIdentity() { stack().pop(); stack().push(identity()); }

    /** Multiplies the current matrix by m (column-major) on the right, as GL does. */
    private static void mult(float[] m) {
        float[] c = stack().pop(), r = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++) {
                float v = 0;
                for (int k = 0; k < 4; k++) v += c[k * 4 + row] * m[col * 4 + k];
                r[col * 4 + row] = v;
            }
        stack().push(r);
    }

    public static void glTranslatef(float x, float y, float z) { float[] m = identity(); m[12] = x; m[13] = y; m[14] = z; mult(m); }
    public static void glTranslated(double x, double y, double z) { glTranslatef((float) x, (float) y, (float) z); }
    public static void glScalef(float x, float y, float z) { float[] m = identity(); m[0] = x; m[5] = y; m[10] = z; mult(m); }
    public static void glRotatef(float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        x /= len; y /= len; z /= len;
        float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle)), t = 1 - c;
        mult(new float[]{t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0, t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0, 0, 0, 0, 1});
    }

    public static int glGetInteger(int pname) {
        switch (pname) {
            case GL_MATRIX_MODE: return matrixMode;
            case GL_MODELVIEW_STACK_DEPTH: return matrices[0].size();
            // Any other query returns 0 here, unlike GL, which returns the real value.
            default: return 0;
        }
    }

    public static void glGetFloat(int pname, FloatBuffer params) {
        params.put(pname == GL_MODELVIEW_MATRIX ? matrices[0].peek().clone() : new float[]{glGetInteger(pname)});
        // The buffer is flipped here, while LWJGL 2 leaves its position and limit as they were.
        params.flip();
    }

    /** Immediate mode: accepted and dropped (nothing is rasterised), but begin/end must pair. */
    public static void glBegin(int mode) { if (primitive != -1) throw new IllegalStateException("glBegin inside glBegin"); primitive = mode; }
    public static void glEnd() { if (primitive == -1) throw new IllegalStateException("glEnd without glBegin"); primitive = -1; }
    public static void glTexCoord2f(float u, float v) {}
    public static void glVertex3f(float x, float y, float z) {}
    public static void glCallList(int list) {}
}
