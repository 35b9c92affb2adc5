/*
 * Follows activity lifecycle callbacks in one shared instance to time page launches and click
 * responses and to hook click tracking into each page's views. createActivity stamps the creation
 * time, displayActivity turns it into a launch time for the resumed activity, and resumeActivity
 * opens a new ActionInfo, derives a response time from the last click and wraps touchable views'
 * touch delegates in TrackTouchDelegate. pauseActivity and destoryActivity report page end and
 * drop page data. Activities are held only through weak references, and delayed work runs on a
 * main-thread handler.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrackIntegrator {

	public static final String TAG = TrackIntegrator.class.getSimpleName();

	private static TrackIntegrator INSTANCE;

	/**
	 * Bound to the main looper so delayed delegate installs and map removals run on the UI thread,
	 * where view trees may be touched.
	 */
	private static Handler myHandler = new Handler(Looper.getMainLooper());

	public long respond;
	public long respondOnResume;
	public long lastClickTime;
	public long handleClickTime;
	public long resumeHandleClickTime;

	public static String lastViewName = null;
	public static String lastTrackPage = null;

	/**
	 * Weakly holds the most recently resumed activity with its ActionInfo, so this record does not
	 * keep a finished activity reachable.
	 */
	private Pair<WeakReference<Object>, ActionInfo> activeActivityInfo = null;
	private HashMap<String, PageInfo> pageInfos = new HashMap();

	private WeakReference<Activity> creatingActivity = null;
	private long creatingActivityTime = -1;
	private long creatingActivityLaunchTime = -1;

	private PageModel curPageModel;

	private BehaviorModel curBehaviorModel;

	private ClickInterceptorManager clickInterceptorManager = new ClickInterceptorManager();

	private TrackIntegrator() {
	}

	public static synchronized TrackIntegrator getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TrackIntegrator();
		}
		return INSTANCE;
	}

	/**
	 * Resetting the launch time to -1 lets displayActivity measure again for this new creation.
	 */
	public void createActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			this.creatingActivity = new WeakReference(activity);
			this.creatingActivityTime = System.currentTimeMillis();
			this.creatingActivityLaunchTime = -1;
		}
	}

	public void displayActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			Pair<WeakReference<Object>, ActionInfo> activeInfo = this.activeActivityInfo;
			if (activeInfo != null) {
				Object activeActivity = activeInfo.first.get();
				WeakReference<Activity> creatingRef = this.creatingActivity;
				Object creatingActivity = creatingRef == null ? null : creatingRef.get();
				// Identity checks: launch time is taken only when the activity shown is both the
				// last resumed and the last created one. E.g. created at 1000 ms and displayed at
				// 1350 ms gives 350 ms, computed once per creation and copied into the ActionInfo
				// only if it has none yet.
				if (activeActivity != null && activeActivity == activity && activity == creatingActivity) {
					if (this.creatingActivityLaunchTime == -1) {
						this.creatingActivityLaunchTime = System.currentTimeMillis() - this.creatingActivityTime;
					}
					ActionInfo actionInfo = this.activeActivityInfo.second;
					if (actionInfo.launchTime == -1) {
						actionInfo.launchTime = this.creatingActivityLaunchTime;
					}
				}
			}
		}
	}

	public void resumeActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			ActionInfo info = this.new ActionInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 页面开始显示时间.
			info.startTimestamp = System.currentTimeMillis();
			// 页面开始显示的时间字符串
			info.entryTime = sdf.format(new Date());
			// 来源页面.
			info.sourceId = lastTrackPage;

			this.handleDefaultRespondTime();

			activeActivityInfo = new Pair(new WeakReference(activity), info);
			
			// sourceId was read above before this overwrite, so each record names the page the
			// user came from.
			lastTrackPage = activity.getClass().getName();
			// 页面开始进入
			TrackAutoHelper.getInstance().logAutoBehavorPageStart(activity);

			// Wraps the content view's touchables now and again after its first layout.
			this.trackClick(activity.findViewById(android.R.id.content), activity.getClass().getName(), false);
		}
	}

	public void pauseActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		lastViewName = activity.getClass().getName();

		// 页面离开
		TrackAutoHelper.getInstance().logAutoBehavorPageEnd(activity);

		this.respond = 0;
		// A click already turned into a response time on resume is cleared so the next page does
		// not reuse it.
		if (this.lastClickTime == this.resumeHandleClickTime || this.lastClickTime == this.handleClickTime) {
			this.lastClickTime = 0;
		}
	}

	public void destoryActivity(Activity activity) {
		TrackAutoHelper.getInstance().dropPageInfo(activity);

		if (activity == null) {
			return;
		}
		final String key = TrackAutoHelper.getInstance().getViewKey(activity);
		if (key == null) {
			return;
		}
		Object pageTemp = this.pageInfos.get(key);
		if (pageTemp == null) {
			return;
		}
		myHandler.postDelayed(new Runnable() {
			public void run() {
				TrackIntegrator.this.pageInfos.remove(key);
			}
		}, 1000L);
	}

	public String getViewTag(View view) {
		if (view == null) {
			return null;
		}
		Object tag = view.getTag();
		return tag != null ? tag.toString() : null;
	}

	/**
	 * Measures time from the last click to this resume, once per click. E.g. lastClickTime 5000,
	 * resumeHandleClickTime 4000, now 5300: respondOnResume becomes 300, resumeHandleClickTime
	 * 5000, and respond becomes 300 if it was 0; a second resume with the same click returns early
	 * because 5000 >= 5000.
	 */
	private void handleDefaultRespondTime() {
		if (this.lastClickTime <= 0) {
			return;
		}

		if (this.resumeHandleClickTime >= this.lastClickTime) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		this.respondOnResume = (currentTime - this.lastClickTime);
		this.resumeHandleClickTime = this.lastClickTime;
		if (this.respondOnResume > 0 && this.respond == 0) {
			this.respond = this.respondOnResume;
		}
	}

	public void trackClick(final View rootContentView, final String pageId, boolean lastOnly) {
		if (rootContentView == null || rootContentView.getViewTreeObserver() == null) {
			return;
		}
		addDelegate(rootContentView, pageId);

		// One-element array lets the layout listener, built first, remove the attach listener
		// created after it.
		final View.OnAttachStateChangeListener[] attachListener = new View.OnAttachStateChangeListener[1];
		final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// One-shot: the listener removes itself and the attach listener, then reinstalls
				// delegates so views laid out after resume are covered.
				rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (attachListener[0] != null) {
					rootContentView.removeOnAttachStateChangeListener(attachListener[0]);
				}
				postAddDelegate(rootContentView, pageId, 0L);
			}
		};
		rootContentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		attachListener[0] = new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			// If the view detaches before any layout, the pending layout listener is removed here
			// instead.
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				try {
					// removeOnGlobalLayoutListener exists only from API 16, so older versions use
					// the deprecated name.
					if (Build.VERSION.SDK_INT < 16) {
						rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
					} else {
						rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		rootContentView.addOnAttachStateChangeListener(attachListener[0]);
	}

	public void postAddDelegate(final View rootContentView, final String pageId, long delay) {
		myHandler.postDelayed(new Runnable() {
			public void run() {
				TrackIntegrator.this.addDelegate(rootContentView, pageId);
			}
		}, delay);
	}

	/**
	 * Skipping views already holding a TrackTouchDelegate keeps repeated calls from nesting
	 * wrappers; the previous delegate is passed into the new wrapper. Views without a View parent
	 * are left alone, and an AdapterView parent is handed over too. Any exception is logged, not
	 * thrown.
	 */
	public void addDelegate(View rootView, String pageId) {
		try {
			List views = rootView.getTouchables();
			for (int ii = 0; (views != null) && (ii < views.size()); ii++) {
				View view = (View) views.get(ii);
				if (view != null) {
					TouchDelegate usedDelegate = view.getTouchDelegate();

					if (usedDelegate instanceof TrackTouchDelegate) {
						continue;
					}
					AdapterView adapterView = null;
					ViewParent parent = view.getParent();
					if ((parent == null) || (!(parent instanceof View))) {
						continue;
					}
					if ((parent instanceof AdapterView)) {
						adapterView = (AdapterView) view.getParent();
					}
					view.setTouchDelegate(
							new TrackTouchDelegate(adapterView, view, rootView, this.clickInterceptorManager, usedDelegate, pageId));
				}
			}
		} catch (Throwable e) {
			AutoTrackLogger.e(e.toString());
		}
	}

	public static class PageInfo {
		public long pageStartTime10;
		public long pageStayTime;
		public String pageId;
		public String refer;
		public boolean isEnd = false;

		@Override
		public String toString() {
			String str = "";
			str = str + "pageStartTime10:" + this.pageStartTime10 + "|";
			str = str + "pageId:" + this.pageId + "|";
			str = str + "pageStayTime:" + this.pageStayTime + "|";
			str = str + "refer:" + this.refer + "|";
			str = str + "isEnd:" + this.isEnd;
			return "" + str;
		}

	}

	/**
	 * launchTime stays -1 until displayActivity measures it.
	 */
	private class ActionInfo {
		public long launchTime = -1;
		public long startTimestamp;
		public String entryTime;
		public String sourceId;

		private ActionInfo() {
		}
	}
}
