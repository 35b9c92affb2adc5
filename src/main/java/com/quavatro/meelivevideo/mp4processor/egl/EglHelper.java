/*
 * Wraps EGL10 calls so callers can build a GL context backed by either a window or a pbuffer, then
 * bind it, swap buffers and tear it down. Construction gets and initializes the default display,
 * and the EGL calls below run against it. getConfig and createContext store their result as the
 * default only when the attribute object is flagged default. The no-argument createWindowSurface
 * and makeCurrent overloads read those stored values, so a default config must be chosen before
 * them. destroyGLES terminates the display and ends the sequence.
 */
package com.quavatro.meelivevideo.mp4processor.egl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL帮助类，就是用java再调用一遍<br/>
 * 1. {@link #getConfig(EGLConfigAttrs)} 寻找EGL10的GL参数 <br/>
 * 2. {@link #createContext(EGLConfig, EGLContext, EGLContextAttrs)} <br/>
 * 根据EGLConfig来创建EGLContext，参数来自 {@link #getConfig(EGLConfigAttrs)} <br/>
 * 返回的EGLContext
 * 3. {@link #createWindowSurface(EGLConfig, Object)}<br/>
 * 根据EGLConfig来创建EGLSurface，参数1来自 {@link #getConfig(EGLConfigAttrs)} <br/>
 * 一般情况是SurfaceView.getHolder
 * 4. {@link #makeCurrent(EGLSurface, EGLContext)} 链接显示器<br/>
 * 5. {@link #swapBuffers(EGLSurface)}
 * 6. {@link #destroySurface(EGLSurface)}
 * 7. {@link #destroyGLES(EGLSurface, EGLContext)} 
 */
public class EglHelper {
	/**
	 * EGL10 entry point from EGLContext.getEGL(); it is replaced along with the display each time
	 * changeDisplay runs.
	 */
	private EGL10 m_EglInstance;
	private EGLDisplay mEGLDisplay;
	/**
	 * Receives the major and minor EGL version that eglInitialize writes.
	 */
	private int[] m_aEglVersion = new int[2];

	/**
	 * Default config, set only by getConfig with a default-flagged attribute object;
	 * createWindowSurface(Object) depends on it.
	 */
	private EGLConfig mEGLConfig;
	private EGLSurface mEGLSurface;
	/**
	 * Default context, set by createContext with default attributes and cleared by
	 * releasePBufferContext when that context is destroyed.
	 */
	private EGLContext mEGLContext;
	/**
	 * Gates log(); it starts true and no method here changes it, so every failure message is
	 * logged as an error.
	 */
	private boolean isDebug = true;

	public EglHelper(int displayId) {
		changeDisplay(displayId);
	}

	public EglHelper() {
		this(0);
	}

	/**
	 * Returns the EGL10 interface object, not an EGLContext; use getDefaultContext for the
	 * context.
	 */
	public EGL10 getEglContext() {
		return m_EglInstance;
	}

	/**
	 * Gets EGL_DEFAULT_DISPLAY and initializes it; this must run again after destroyGLES, whose
	 * eglTerminate ends the display.
	 */
	public void changeDisplay(int displayId) {
		m_EglInstance = (EGL10) EGLContext.getEGL();
		mEGLDisplay = m_EglInstance
				.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		m_EglInstance.eglInitialize(mEGLDisplay, m_aEglVersion);
	}

	/**
	 * 获取自定义的给与GL共同的属性集合
	 * 
	 * @param con
	 *            cons
	 * @return config
	 */
	public EGLConfig getConfig(EGLConfigAttrs con) {
		/** 根据以上指定的属性配置，选择一个与之相匹配的EGLConfig */
		EGLConfig[] eglConfigs = new EGLConfig[1];
		// eglChooseConfig is asked for at most one match, and configsNum[0] receives how many
		// matched, so 0 means no config fits and null is returned.
		int[] configsNum = new int[1];
		m_EglInstance.eglChooseConfig(mEGLDisplay, con.build(), eglConfigs, 1,
				configsNum);
		if (configsNum[0] > 0) {
			// Only a default-flagged request replaces mEGLConfig, so probing other configs leaves
			// the stored default unchanged.
			if (con.isDefault()) {
				mEGLConfig = eglConfigs[0];
			}
			return eglConfigs[0];
		} else {
			return null;
		}
	}

	public EGLConfig getDefaultConfig() {
		return mEGLConfig;
	}

	public EGLSurface getDefaultSurface() {
		return mEGLSurface;
	}

	public EGLContext getDefaultContext() {
		return mEGLContext;
	}

	/**
	 * @param shareCtx
	 *            共用的Context

	 */
	public EGLContext createContext(EGLConfig config, EGLContext shareCtx,
			EGLContextAttrs con) {
		// On failure EGL returns EGL_NO_CONTEXT, which is still stored when the attributes are
		// default; callers compare against EGL_NO_CONTEXT, not null.
		EGLContext m = m_EglInstance.eglCreateContext(mEGLDisplay, config,
				shareCtx, con.build());
		if (con.isDefault()) {
			mEGLContext = m;
		}
		return m;
	}

	/**
	 * 外部surface <br/>
	 * SurfaceView.getHolder<br/>
	 * TextureView.getSurfaceTexture
	 * 
	 * @param config
	 *            config
	 * @param surface
	 *            surface
	 * @return eglSurface
	 */
	public EGLSurface createWindowSurface(EGLConfig config, Object surface) {
		// The attribute list holds only EGL_NONE, so the surface takes its size and format from
		// the config and the native window.
		return m_EglInstance.eglCreateWindowSurface(mEGLDisplay, config,
				surface, new int[] { EGL10.EGL_NONE });
	}

	public EGLSurface createWindowSurface(Object surface) {
		// Uses the stored default config, so getConfig with default attributes (or
		// createGLESWithSurface) must run first; the result becomes the surface used by
		// makeCurrent() and getDefaultSurface.
		mEGLSurface = m_EglInstance.eglCreateWindowSurface(mEGLDisplay,
				mEGLConfig, surface, new int[] { EGL10.EGL_NONE });
		return mEGLSurface;
	}

	/**
	 * 相当于离屏
	 * 
	 * @param config
	 *            config
	 * @param w
	 *            w
	 * @param h
	 *            h
	 */
	public EGLSurface createPBufferSurface(EGLConfig config, int w, int h) {
		// Width and height go in as key/value pairs ended by EGL_NONE; for example w=1280, h=720
		// gives {EGL_WIDTH,1280,EGL_HEIGHT,720,EGL_NONE}.
		final int[] surfaceAttribs = { EGL10.EGL_WIDTH, w, EGL10.EGL_HEIGHT, h,
				EGL10.EGL_NONE };
		return m_EglInstance.eglCreatePbufferSurface(mEGLDisplay, config,
				surfaceAttribs);
	}

	/**
	 * 创建gles环境<br/>
	 * surface|context|display<br/>
	 */
	public boolean createGLESWithSurface(EGLConfigAttrs consAttr,
			EGLContextAttrs contextAttr, EGLContext shareContext, Object surface) {
		// The config must support window surfaces and is flagged default so that mEGLConfig is
		// stored, which createWindowSurface(Object) below needs.
		EGLConfig config = getConfig(consAttr.surfaceType(
				EGL10.EGL_WINDOW_BIT).makeDefault(true));
		if (config == null) {
			log("getConfig failed : " + m_EglInstance.eglGetError());
			return false;
		}
		// The order is config, then context, then surface, then bind; each step returns false on
		// its own failure after logging the EGL error code.
		mEGLContext = createContext(config, shareContext, contextAttr
				.makeDefault(true));
		if (mEGLContext == EGL10.EGL_NO_CONTEXT) {
			log("createContext failed : " + m_EglInstance.eglGetError());
			return false;
		}

		mEGLSurface = createWindowSurface(surface);
		if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
			log("createWindowSurface failed : " + m_EglInstance.eglGetError());
			return false;
		}
		// The same surface serves for both drawing and reading.
		if (!m_EglInstance.eglMakeCurrent(mEGLDisplay, mEGLSurface,
				mEGLSurface, mEGLContext)) {
			log("eglMakeCurrent failed : " + m_EglInstance.eglGetError());
			return false;
		}
		return true;
	}

	public boolean makeCurrent(EGLSurface draw, EGLSurface read,
			EGLContext context) {
		if (!m_EglInstance.eglMakeCurrent(mEGLDisplay, draw, read, context)) {
			log("eglMakeCurrent failed : " + m_EglInstance.eglGetError());
			return false;
		}
		return true;
	}

	public boolean makeCurrent(EGLSurface surface, EGLContext context) {
		return makeCurrent(surface, surface, context);
	}

	public boolean makeCurrent(EGLSurface surface) {
		return makeCurrent(surface, mEGLContext);
	}

	public boolean makeCurrent() {
		return makeCurrent(mEGLSurface, mEGLContext);
	}

	/**
	 * Unlike the window path, the attributes are not flagged default here, so the stored config
	 * and context change only if the caller already flagged them. The context shares with nothing,
	 * and the pbuffer surface is returned for later makeCurrent and destroy calls.
	 */
	public EGLSurface createGLESWithPBuffer(EGLConfigAttrs consAttr,
			EGLContextAttrs contextAttr, int w, int h) {
		EGLConfig config = getConfig(consAttr
				.surfaceType(EGL10.EGL_PBUFFER_BIT));
		if (config == null) {
			log("getConfig failed : " + m_EglInstance.eglGetError());
			return null;
		}
		EGLContext m_Context = createContext(config, EGL10.EGL_NO_CONTEXT,
				contextAttr);
		if (m_Context == EGL10.EGL_NO_CONTEXT) {
			log("createContext failed : " + m_EglInstance.eglGetError());
			return null;
		}
		EGLSurface m_Surface = createPBufferSurface(config, w, h);
		if (m_Surface == EGL10.EGL_NO_SURFACE) {
			log("createWindowSurface failed : " + m_EglInstance.eglGetError());
			// The context is destroyed on this failure, so nothing created here outlives a null
			// result.
			releasePBufferContext(m_Context);
			return null;
		}
		if (!m_EglInstance.eglMakeCurrent(mEGLDisplay, m_Surface,
				m_Surface, m_Context)) {
			log("eglMakeCurrent failed : " + m_EglInstance.eglGetError());
			// The surface is destroyed before the context, undoing the steps in reverse order of
			// creation.
			m_EglInstance.eglDestroySurface(mEGLDisplay, m_Surface);
			releasePBufferContext(m_Context);
			return null;
		}
		return m_Surface;
	}

	/**
	 * Also clears mEGLContext when the destroyed context was the stored default, so makeCurrent()
	 * does not bind a destroyed handle.
	 */
	private void releasePBufferContext(EGLContext context) {
		m_EglInstance.eglDestroyContext(mEGLDisplay, context);
		if (mEGLContext == context) {
			mEGLContext = EGL10.EGL_NO_CONTEXT;
		}
	}

	public void swapBuffers(EGLSurface eglSurface) {
		m_EglInstance.eglSwapBuffers(mEGLDisplay, eglSurface);
	}

	/**
	 * The parameters shadow the fields of the same names, so the stored default surface and
	 * context keep their old handles after this call. Unbinding first lets EGL free both at once
	 * instead of deferring while they are current.
	 */
	public boolean destroyGLES(EGLSurface mEGLSurface, EGLContext mEGLContext) {
		m_EglInstance.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		if (mEGLSurface != null) {
			m_EglInstance.eglDestroySurface(mEGLDisplay, mEGLSurface);
		}

		if (mEGLContext != null) {
			m_EglInstance.eglDestroyContext(mEGLDisplay, mEGLContext);
		}
		// After eglTerminate, the display must be initialized again through changeDisplay before
		// the helper can create anything.
		m_EglInstance.eglTerminate(mEGLDisplay);
		log("gl destroy gles");
		return true;
	}

	/**
	 * Unlike destroyGLES, this leaves the context and display alive, for example when only the
	 * window changes.
	 */
	public void destroySurface(EGLSurface surface) {
		m_EglInstance.eglDestroySurface(mEGLDisplay, surface);
	}

	public EGLDisplay getDisplay() {
		return mEGLDisplay;
	}

	private void log(String str) {
		if (isDebug) {
			Log.e("EGLHelper", str);
		}
	}
}
