/* Stand-in for the GPU. No EGL runs under Robolectric, so a test plays the GL thread's part and
   hands the Renderer this GL10: a java.lang.reflect.Proxy that gives out texture names from
   glGenTextures, notes every call while recording, and otherwise answers nothing. */
package com.alvovel.mobile.opengl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL implements InvocationHandler {
    /** The calls made while recording, in order, as name(number arguments); a test may clear it. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean recording = false;
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int nextTexture = 1;

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        if (recording) {
            StringBuilder call = new StringBuilder(method.getName()).append('(');
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Number || arg instanceof Boolean) call.append(call.charAt(call.length() - 1) == '(' ? "" : ",").append(arg);
            }
            calls.add(call.append(')').toString());
        }
        // Names count up from 1 across all calls, and glDeleteTextures frees none for reuse,
        // unlike a real driver, which may hand out any name not in use, freed ones included.
        if (method.getName().equals("glGenTextures")) {
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof IntBuffer) {
                    IntBuffer names = (IntBuffer) args[1];
                    names.put(names.position() + i, nextTexture++);
                } else {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
                }
            }
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        return null;
    }
}
