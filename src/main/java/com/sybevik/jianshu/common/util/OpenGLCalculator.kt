/*
 * Decides whether a view of a given width and height should use a hardware or a software layer by
 * comparing both sizes with the GPU's maximum texture size. On Lollipop and above, the limit is
 * read inside a temporary EGL pbuffer context that is built, queried and torn down within one
 * call. Below Lollipop, it is read from whatever GL context is current on the calling thread. Any
 * exception during the query leaves the software layer in place.
 */
package com.sybevik.jianshu.common.util

import android.annotation.TargetApi
import android.os.Build
import android.opengl.EGL14
import android.opengl.GLES10
import android.view.View
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

object OpenGLCalculator {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getGLESTextureLimitEqualAboveLollipop(): Int {
        val egl = EGLContext.getEGL() as EGL10
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        // eglInitialize must run before a config can be chosen; the two-element array receives the
        // EGL major and minor version, which are not read afterwards.
        egl.eglInitialize(display, IntArray(2))
        val attributes = intArrayOf(
            EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val config = IntArray(1)
        // Asks for at most one config that supports an RGB color buffer and pbuffer surfaces; the
        // number of configs found is written into config[0].
        egl.eglChooseConfig(display, attributes, configs, 1, config)

        val numConfigs: Int = config[0]
        val eglConfig = configs[0]

        // The 64x64 pbuffer exists only to give the context a surface it can be made current on.
        val surfaceAttributes = intArrayOf(
            EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE
        )
        val surface = egl.eglCreatePbufferSurface(display, eglConfig, surfaceAttributes)

        // Requests an OpenGL ES 1.x context, which matches the GLES10 query below.
        val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL14.EGL_NONE)
        val context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes)

        // glGetIntegerv reads from the current context, so this call must come before the query.
        egl.eglMakeCurrent(display, surface, surface, context)

        val maxSize = IntArray(1)
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
        // Unbinds the context first, so the surface and context are no longer current when they
        // are destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(display, surface)
        egl.eglDestroyContext(display, context)
        egl.eglTerminate(display)
        return maxSize[0]
    }

    private fun getGLESTextureLimitBelowLollipop(): Int {
        val maxSize = IntArray(1)
        // No context is created here, so the value depends on a GL context already being current
        // on this thread.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
        return maxSize[0]
    }

    fun getAcceleratorLayerType(width: Int, height: Int): Int {
        var acceleratorLayerType: Int = View.LAYER_TYPE_SOFTWARE
        try {
            val maxTextureSize: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getGLESTextureLimitEqualAboveLollipop()
            } else {
                getGLESTextureLimitBelowLollipop()
            }
            // The comparison is strict: with a limit of 4096, a 4096-pixel-wide view keeps the
            // software layer, while a 4095-pixel-wide one gets the hardware layer.
            if (width < maxTextureSize && height < maxTextureSize) {
                acceleratorLayerType = View.LAYER_TYPE_HARDWARE
            }
        } catch (e: Exception) {
            // keep the software layer when the texture limit cannot be queried
        }
        return acceleratorLayerType
    }
}
