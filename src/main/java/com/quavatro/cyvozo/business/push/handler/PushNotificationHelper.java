/*
 * Turns a push model into a system notification and posts it through
 * PushNotifier.postNotification. showNotification falls back to a plain builder notification when
 * the "notification_style" switch is off, or on API 26 and above. Otherwise it goes to a
 * computation thread, fetches a 100×100 avatar through Fresco and builds custom big and small
 * RemoteViews. It picks those layouts by the device ROM, which getRomCode detects anew on each
 * call from build.prop, reflection and Build fields. Text colours in the custom views follow a
 * check of the system's default notification title colour: black means a light theme, anything
 * else counts as dark. notifyOnChannel is a separate path that creates a channel and notifies
 * directly, with no tracking.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.common.util.NotificationIcon;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Package-private. It is reached through static calls only and holds no per-instance state.
 */
class PushNotificationHelper {

    private static final String TAG = PushNotificationHelper.class.getSimpleName();

    /**
     * Resolved once, when the class first loads. It is the fallback title for simple notifications
     * and both the channel id and the title in notifyOnChannel.
     */
    private static final String appName = ContextUtils.getAppContext().getResources().getString(R.string.inke_name);


    /**
     * The model must be non-null, since its fields are read on every path. On the custom path the
     * method returns before the notification is posted, because the work runs asynchronously.
     */
    public static void showNotification(final Context context, final PushModel model, final int notificationId, final PendingIntent intent) {

        if (!ServiceInfoManager.getInstance().isSwitchOnForUser("notification_style")) {
            showSimpleNotification(context, model, notificationId, intent);
            return;
        }

        // Greater than N_MR1 means API 26 or newer, so the custom RemoteViews path below is only
        // reachable on API 25 and lower.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            showSimpleNotification(context, model, notificationId, intent);
            return;
        }

        // Image fetching and view building run on the computation executor. ensureNotMainThread
        // guards that this block never runs on the UI thread.
        RxExecutors.Computation.execute(new Runnable() {
            @Override
            public void run() {
                ExecutorPools.ensureNotMainThread();
                try {

                    if (!TextUtils.isEmpty(model.image_url)) {
                        // The avatar is requested as a 100×100 variant of image_url. Without an
                        // image_url, the custom notification is built at once with no avatar.
                        int size = 100;
                        String imageurl = ImageUrlBuilder.getSizedUrl(model.image_url, size, size);

                        ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(imageurl))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                            .fetchDecodedImage(imageRequest, context);

                        // CallerThreadExecutor runs these callbacks on whatever thread delivers
                        // the Fresco result. A null bitmap and a failed fetch both fall back to
                        // the same notification with the avatar hidden.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                if (bitmap != null) {
                                    showCustomNotification(context, model, notificationId, intent, bitmap);
                                } else {
                                    showCustomNotification(context, model, notificationId, intent, null);
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                showCustomNotification(context, model, notificationId, intent, null);
                            }
                        }, CallerThreadExecutor.getInstance());
                    } else {
                        showCustomNotification(context, model, notificationId, intent, null);
                    }
                } catch (Throwable e) {
                    // Any throwable from building the request still yields a notification, without
                    // an avatar, before the error is logged.
                    showCustomNotification(context, model, notificationId, intent, null);
                    AppLogger.logThrowable(e, "");
                }
            }
        });

    }

    /**
     * Fills the chosen big and small layouts from model.title, subtitle and abs plus an optional
     * avatar bitmap. When bitmap is null, the avatar view is hidden rather than left empty.
     */
    private static void showCustomNotification(Context context, final PushModel model, final int notificationId, final PendingIntent intent, @Nullable Bitmap bitmap) {
        NotificationCompat.Builder builder = InkeNotificationManager.getDefaultBuilder();

        int bigLayoutId = getBigLayoutId();
		// Devices detected as OPPO or nubia map to the oppo big layout and take the simple
		// notification instead of custom views.
		if (bigLayoutId == R.layout.inke_notification_oppo_big_layout) {
			showSimpleNotification(context, model, notificationId, intent);
			return;
		}
        // Each layout lookup calls getRomCode again, so build.prop is read once for the big layout
        // and once for the small one.
        int smallLayoutId = getSmallLayoutId();
        RemoteViews bigView = new RemoteViews(context.getPackageName(), bigLayoutId);
        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallLayoutId);
        // Uses the device's default time zone at build time, giving a 24-hour value such as
        // "09:05".
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        bigView.setTextViewText(androidx.media.R.id.time, now);
        bigView.setTextViewText(androidx.media.R.id.title, model.title);
        // Only the big view has a subtitle slot. An empty subtitle collapses it with GONE.
        if (TextUtils.isEmpty(model.subtitle)) {
            bigView.setViewVisibility(R.id.subtitle, View.GONE);
        } else {
            bigView.setTextViewText(R.id.subtitle, model.subtitle);
        }

        bigView.setTextViewText(R.id.message, model.abs);

        if (bitmap != null) {
            bigView.setImageViewBitmap(R.id.avator, bitmap);
        } else {
            bigView.setViewVisibility(R.id.avator, View.GONE);
        }

        smallView.setTextViewText(androidx.media.R.id.time, now);
        smallView.setTextViewText(androidx.media.R.id.title, model.title);
        smallView.setTextViewText(R.id.message, model.abs);
        if (bitmap != null) {
            smallView.setImageViewBitmap(R.id.avator, bitmap);
        } else {
            smallView.setViewVisibility(R.id.avator, View.GONE);
        }

        // Explicit colours are applied only for these layouts. The EMUI, Coolpad and Meizu layouts
        // keep whatever colours their XML defines.
        if (bigLayoutId == R.layout.inke_notification_normal_big_layout
            || bigLayoutId == R.layout.inke_notification_oppo_big_layout
            || bigLayoutId == R.layout.inke_notification_vivo_big_layout
            || bigLayoutId == R.layout.inke_notification_leshi_big_layout
            || bigLayoutId == R.layout.inke_notification_miui_big_layout) {

            // A light notification background gets black titles and #AAAAAA message text. A dark
            // one gets white titles and #CCCCCC message text.
            if (!isDarkTheme(context)) {
                int blackColor = Color.parseColor("#000000");
                int grayColor = Color.parseColor("#AAAAAA");
                bigView.setTextColor(androidx.media.R.id.time, blackColor);
                bigView.setTextColor(androidx.media.R.id.title, blackColor);
                bigView.setTextColor(R.id.subtitle, blackColor);
                bigView.setTextColor(com.wellara.chorus.R.id.label, blackColor);
                bigView.setTextColor(R.id.message, grayColor);

                smallView.setTextColor(androidx.media.R.id.time, blackColor);
                smallView.setTextColor(androidx.media.R.id.title, blackColor);
                smallView.setTextColor(com.wellara.chorus.R.id.label, blackColor);
                smallView.setTextColor(R.id.message, grayColor);
            } else {
                int whiteColor = Color.parseColor("#FFFFFF");
                int grayColor = Color.parseColor("#CCCCCC");
                bigView.setTextColor(androidx.media.R.id.time, whiteColor);
                bigView.setTextColor(androidx.media.R.id.title, whiteColor);
                bigView.setTextColor(R.id.subtitle, whiteColor);
                bigView.setTextColor(com.wellara.chorus.R.id.label, whiteColor);
                bigView.setTextColor(R.id.message, grayColor);

                smallView.setTextColor(androidx.media.R.id.time, whiteColor);
                smallView.setTextColor(androidx.media.R.id.title, whiteColor);
                smallView.setTextColor(com.wellara.chorus.R.id.label, whiteColor);
                smallView.setTextColor(R.id.message, grayColor);
            }
        }

        // Only the MIUI layouts carry an app-icon slot, filled by decoding the launcher drawable
        // once for each view.
        if (bigLayoutId == R.layout.inke_notification_miui_big_layout) {
            bigView.setImageViewBitmap(R.id.push_app_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            smallView.setImageViewBitmap(R.id.push_app_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        }

        builder.setTicker(model.abs)
            .setWhen(System.currentTimeMillis()).setAutoCancel(true)
            .setContentIntent(intent)
            .setSmallIcon(NotificationIcon.getPushIconRes());

        Notification notification = builder.build();

        // The views are assigned after build(), so they replace whatever content view the builder
        // produced. The big view is applied from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = bigView;
        }
        notification.contentView = smallView;
        // Assignment replaces any defaults the shared builder set, leaving sound only.
        notification.defaults = Notification.DEFAULT_SOUND;
        PushNotifier.postNotification(notificationId, notification, model);
    }

    /**
     * Uses the standard builder layout. An empty title falls back to appName, and abs serves as
     * both ticker and content text.
     */
    private static void showSimpleNotification(Context context, final PushModel model, int notificationId, final PendingIntent intent) {
        Notification notification;
        try {
            notification = InkeNotificationManager.getDefaultBuilder()
                .setSmallIcon(NotificationIcon.getPushIconRes())
                .setTicker(model.abs)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(TextUtils.isEmpty(model.title) ? appName : model.title)
                .setContentText(model.abs)
                .build();
            // Plain assignment rather than OR, so any flags set by the builder are replaced by
            // auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notification.defaults = Notification.DEFAULT_SOUND;
            PushNotifier.postNotification(notificationId, notification, model);

        } catch (Throwable throwable) {
            // A failure while building or posting is only printed, so no notification appears and
            // nothing is tracked for this model.
            throwable.printStackTrace();
        }
    }

	/**
	 * Maps the detected ROM to a big layout. OPPO and nubia share the oppo layout.
	 * ROM_CODE_HUAWEI, which comes only from the brand check, has no case and falls to the default
	 * normal layout.
	 */
	private static int getBigLayoutId() {
		int layoutId = 0;

		int romCode = getRomCode();
		switch (romCode) {
			case ROM_CODE_UNKNOWN:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_EMUI3:
				layoutId = R.layout.inke_notification_emui3_big_layout;
				break;
			case ROM_CODE_EMUI4:
				layoutId = R.layout.inke_notification_emui4_big_layout;
				break;
			case ROM_CODE_EMUI5:
				layoutId = R.layout.inke_notification_emui5_big_layout;
				break;
			case ROM_CODE_COOLPAD:
				layoutId = R.layout.inke_notification_coolpad_big_layout;
				break;
			case ROM_CODE_GIONEE_2:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_HTC:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_LE:
				layoutId = R.layout.inke_notification_leshi_big_layout;
				break;
			case ROM_CODE_LENOVO:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_MOTO:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_MIUI:
				layoutId = R.layout.inke_notification_miui_big_layout;
				break;
			case ROM_CODE_MEIZU:
				layoutId = R.layout.inke_notification_meizu_big_layout;
				break;
			case ROM_CODE_NUBIA:
				layoutId = R.layout.inke_notification_oppo_big_layout;
				break;
			case ROM_CODE_OPPO:
				layoutId = R.layout.inke_notification_oppo_big_layout;
				break;
			case ROM_CODE_SAMSUNG:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			case ROM_CODE_VIVO:
				layoutId = R.layout.inke_notification_vivo_big_layout;
				break;
			case ROM_CODE_ZTE:
				layoutId = R.layout.inke_notification_normal_big_layout;
				break;
			default:
				layoutId = R.layout.inke_notification_normal_big_layout;
		}

		if (layoutId == 0) {
			layoutId = R.layout.inke_notification_normal_big_layout;
		}
		return layoutId;
	}

    /**
     * Mirrors getBigLayoutId case for case, so the small and big views always come from the same
     * ROM family.
     */
    private static int getSmallLayoutId() {
        int layoutId = 0;

        int romCode = getRomCode();
        switch (romCode) {
            case ROM_CODE_UNKNOWN:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_EMUI3:
                layoutId = R.layout.inke_notification_emui3_small_layout;
                break;
            case ROM_CODE_EMUI4:
                layoutId = R.layout.inke_notification_emui4_small_layout;
                break;
            case ROM_CODE_EMUI5:
                layoutId = R.layout.inke_notification_emui5_small_layout;
                break;
            case ROM_CODE_COOLPAD:
                layoutId = R.layout.inke_notification_coolpad_small_layout;
                break;
            case ROM_CODE_GIONEE_2:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_HTC:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_LE:
                layoutId = R.layout.inke_notification_leshi_small_layout;
                break;
            case ROM_CODE_LENOVO:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_MOTO:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_MIUI:
                layoutId = R.layout.inke_notification_miui_small_layout;
                break;
            case ROM_CODE_MEIZU:
                layoutId = R.layout.inke_notification_meizu_small_layout;
                break;
            case ROM_CODE_NUBIA:
                layoutId = R.layout.inke_notification_oppo_small_layout;
                break;
            case ROM_CODE_OPPO:
                layoutId = R.layout.inke_notification_oppo_small_layout;
                break;
            case ROM_CODE_SAMSUNG:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            case ROM_CODE_VIVO:
                layoutId = R.layout.inke_notification_vivo_small_layout;
                break;
            case ROM_CODE_ZTE:
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            default:
                layoutId = R.layout.inke_notification_normal_small_layout;
        }

        if (layoutId == 0) {
            layoutId = R.layout.inke_notification_normal_small_layout;
        }
        return layoutId;
    }

    /**
     * Detection order matters, and the first hit wins: Huawei properties in build.prop, then MIUI
     * properties, then Meizu, then Build.MODEL substrings, then Build.BRAND substrings. A device
     * whose build.prop has MIUI keys is therefore MIUI whatever its brand.
     */
    private static int getRomCode() {

        Properties prop = null;
        try {
            prop = new Properties();
            // Read from the system root directory. If the file is missing or unreadable, prop
            // stays an empty Properties and the property checks below simply fail.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            if (file.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(file);
                    prop.load(is);

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        //华为：华为系统可以检查build.prop里面的ro.build.version.emui属性
        if (prop != null) {
            // Any one of these three keys routes the device into the Huawei version checks. If
            // both version parses fail, detection continues with the Meizu and model checks below.
            if (prop.containsKey("ro.build.version.emui")
                || prop.containsKey("ro.build.hw_emui_api_level")
                || prop.containsKey("ro.confg.hw_systemversion")) {
                int api = 0;
                try {
                    // With the key missing, parseInt(null) throws and the version-string parse
                    // below is tried. API 11 or higher maps to EMUI5, 9 to 10 maps to EMUI4, and
                    // anything lower, including 0, maps to EMUI3. For example, 10 gives EMUI4.
                    api = Integer.parseInt(prop.getProperty("ro.build.hw_emui_api_level")); //根据 api 判断 rom 版本
                    if (api >= 11) {   //5.x
                        return ROM_CODE_EMUI5;
                    } else if (api >= 9 && api < 11) {   //4.x
                        return ROM_CODE_EMUI4;
                    } else {    //3.x
                        return ROM_CODE_EMUI3;
                    }
                } catch (Throwable e) {
                    AppLogger.logThrowable(e, "");
                }

                try {
                    // Takes the text after the first underscore and truncates it as a number. For
                    // example, "abc_4.1" gives "4.1" and then 4, which maps to EMUI4. Versions
                    // other than 3, 4 and 5 return nothing here.
                    String romVersion = prop.getProperty("ro.build.version.emui").split("_")[1];     // 读取emui的版本用于判断版本号为3，4，5
                    int version = (int) Double.parseDouble(romVersion);
                    if (version == 3) {  //3.x
                        return ROM_CODE_EMUI3;
                    } else if (version == 4) {   //4.x
                        return ROM_CODE_EMUI4;
                    } else if (version == 5) {   //5.x
                        return ROM_CODE_EMUI5;
                    }
                } catch (Throwable e) {
                    AppLogger.logThrowable(e, "");
                }
            }
            //小米：MIUI系统可以读取系统prop文件
            else if (prop.getProperty("ro.miui.ui.version.code", null) != null || prop.getProperty("ro.miui.ui.version.name", null) != null || prop.getProperty("ro.miui.internal.storage", null) != null) {
                // getProperty with a null default returns null only when the key is absent, so any
                // one of the three MIUI keys is enough.
                return ROM_CODE_MIUI;
            }
        }

        //魅族：魅族系统可以通过定义的有 Flyme 特征的函数判断
        try {
            // getMethod throws NoSuchMethodException when hasSmartBar does not exist, so a device
            // without it lands in the catch block. That block checks the fingerprint for "Flyme"
            // case-sensitively and Build.DISPLAY case-insensitively.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                return ROM_CODE_MEIZU;
            }
        } catch (Exception e) {
            if (Build.FINGERPRINT.contains("Flyme")
                || Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()) {
                return ROM_CODE_MEIZU;
            }
            // Reached only when no Flyme marker matched. Detection then goes on to the model name.
            Log.e(TAG, e.toString());
        }

        // 开始其他类型的机型判断
        String node;

        // Each test is a lowercase substring match, checked in order. For example, "SM-G9300"
        // contains "sm-" and returns Samsung. The "le " test needs a trailing space, so a model
        // ending in "le" does not match.
        node = Build.MODEL;
        if (!TextUtils.isEmpty(node)) {
            if (node.toLowerCase().contains("gt-") || node.toLowerCase().contains("sm-")) {//三星
                return ROM_CODE_SAMSUNG;
            } else if (node.toLowerCase().contains("oppo")) {//oppo
                return ROM_CODE_OPPO;
            } else if (node.toLowerCase().contains("vivo")) {//vivo
                return ROM_CODE_VIVO;
            } else if (node.toLowerCase().contains("zte")) {//ZTE
                return ROM_CODE_ZTE;
            } else if (node.toLowerCase().contains("lenovo")) {//联想
                return ROM_CODE_LENOVO;
            } else if (node.toLowerCase().contains("htc")) {//HTC
                return ROM_CODE_HTC;
            } else if (node.toLowerCase().contains("coolpad")) {//酷派
                return ROM_CODE_COOLPAD;
            } else if (node.toLowerCase().contains("gionee")) {//金立
                return ROM_CODE_GIONEE_2;
            } else if (node.toLowerCase().contains("motorola")) {//摩托罗拉
                return ROM_CODE_MOTO;
            } else if (node.toLowerCase().contains("meizu")) {//魅族
                return ROM_CODE_MEIZU;
            } else if (node.toLowerCase().contains("le ")) {//乐视
                return ROM_CODE_LE;
            } else if (node.toLowerCase().contains("nubia")) {//努比亚
                return ROM_CODE_NUBIA;
            }
        }

        // The brand is consulted only when no model substring matched. Here "redmi" or "xiaomi"
        // maps to MIUI, and "huawei" yields the generic Huawei code.
        node = Build.BRAND;
        if (!TextUtils.isEmpty(node)) {
            if (node.toLowerCase().contains("samsung")) {//三星
                return ROM_CODE_SAMSUNG;
            } else if (node.toLowerCase().contains("redmi") || node.toLowerCase().contains("xiaomi")) {//小米
                return ROM_CODE_MIUI;
            } else if (node.toLowerCase().contains("huawei")) {//华为
                return ROM_CODE_HUAWEI;
            } else if (node.toLowerCase().contains("oppo")) {//oppo
                return ROM_CODE_OPPO;
            } else if (node.toLowerCase().contains("vivo")) {//vivo
                return ROM_CODE_VIVO;
            } else if (node.toLowerCase().contains("zte")) {//ZTE
                return ROM_CODE_ZTE;
            } else if (node.toLowerCase().contains("lenovo")) {//联想
                return ROM_CODE_LENOVO;
            } else if (node.toLowerCase().contains("htc")) {//HTC
                return ROM_CODE_HTC;
            } else if (node.toLowerCase().contains("coolpad")) {//酷派
                return ROM_CODE_COOLPAD;
            } else if (node.toLowerCase().contains("gionee")) {//金立
                return ROM_CODE_GIONEE_2;
            } else if (node.toLowerCase().contains("motorola")) {//摩托罗拉
                return ROM_CODE_MOTO;
            } else if (node.toLowerCase().contains("meizu")) {//魅族
                return ROM_CODE_MEIZU;
            } else if (node.toLowerCase().contains("leeco")) {//乐视
                return ROM_CODE_LE;
            } else if (node.toLowerCase().contains("nubia")) {//努比亚
                return ROM_CODE_NUBIA;
            }
        }
        // Unknown devices get the normal layouts.
        return ROM_CODE_UNKNOWN;
    }

    /**
     * Counts the theme as dark when the system title colour is 180 or more away from black. White
     * (255,255,255) is about 441.7 away and so is dark, and even grey (117,117,117), at about
     * 202.6, counts as dark. A detection result of 0 becomes opaque black, distance 0, which is
     * treated as light.
     */
    public static boolean isDarkTheme(Context context) {
        int pureTextColor = getNotificationTextColor(context);

        return !isColorSimilar(Color.BLACK, pureTextColor);
    }

    /**
     * Inflates the content layout of an empty default notification and reads the colour of
     * android.R.id.title. If that view is absent it scans the tree instead. If an exception occurs
     * before inflation, layout is still null and the scan returns 0.
     */
    public static int getNotificationTextColor(Context context) {
        ViewGroup layout = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder.build();
            int layoutId = notification.contentView.getLayoutId();

            layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            if (layout.findViewById(android.R.id.title) != null) {
                TextView title = (TextView) layout.findViewById(android.R.id.title);
                return title.getCurrentTextColor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return findTextColor(layout);
    }

    /**
     * 判断两个颜色的距离
     */
    private static boolean isColorSimilar(int pureInputColor, int pureTextColor) {
        // 加两个透明值
        pureInputColor = pureInputColor | 0xff000000;
        pureTextColor = pureTextColor | 0xff000000;

        // Both colours are forced opaque first, so only RGB differences count.
        int deltaR = Color.red(pureInputColor) - Color.red(pureTextColor);
        int deltaG = Color.green(pureInputColor) - Color.green(pureTextColor);
        int deltaB = Color.blue(pureInputColor) - Color.blue(pureTextColor);

        // Euclidean RGB distance, which runs from 0 up to about 441.7 for black against white.
        // Below 180 counts as similar.
        double distance = Math.sqrt(deltaR * deltaR + deltaG * deltaG + deltaB * deltaB);

        if (distance < 180.0) {
            return true;
        }

        return false;
    }

    /**
     * Breadth-first walk over the view tree. The result is the colour of the last TextView visited
     * whose colour is not exactly opaque white, or 0 when the group is null or no such TextView
     * exists.
     */
    private static int findTextColor(ViewGroup group) {
        if (group == null) {
            return 0;
        }
        LinkedList<ViewGroup> queue = new LinkedList<ViewGroup>();
        queue.add(group);
        int textColor = 0;
        int backColor = Color.WHITE;
        while (queue.size() > 0) {
            ViewGroup viewGroup = queue.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != backColor) {
                        textColor = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // The group being processed is always at the head, so this removes the head and the
            // loop ends once every nested group has been visited.
            queue.remove(viewGroup);
        }
        return textColor;
    }

    /**
     * Uses NotificationChannel, an API 26 class. Any throwable, including one from the system
     * service, is printed and swallowed. The notification is posted directly rather than through
     * PushNotifier, so no show event is tracked.
     */
    public static void notifyOnChannel(Context context, int nodifyId, PendingIntent intent, String ticker) {
        try {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelId = appName;
            // The channel id is appName, so every call creates or reuses the same single channel
            // at high importance.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "后台启动", importance);

            NotificationManager notificationManager = (NotificationManager) ContextUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(context, channelId)
                .setTicker(ticker)
                .setContentTitle(channelId)
                .setContentText(ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();

            notificationManager.notify(nodifyId, notification);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Detection results used only for comparison within this class. The numbers carry no order,
     * and unknown is 255.
     */
    final static int ROM_CODE_UNKNOWN = 255;//未知ROM
    final static int ROM_CODE_HUAWEI = 1;//华为（仅按品牌识别）
    final static int ROM_CODE_EMUI3 = 16;//华为emui3.x系列
    final static int ROM_CODE_EMUI4 = 15;//华为emui4.x系列
    final static int ROM_CODE_EMUI5 = 14;//华为emui5.x系列
    final static int ROM_CODE_MEIZU = 2;//魅族Flyme
    final static int ROM_CODE_MIUI = 3;//小米miui
    final static int ROM_CODE_SAMSUNG = 4;//三星GS
    final static int ROM_CODE_OPPO = 5;//OPPO ROM
    final static int ROM_CODE_VIVO = 6;//VIVO ROM
    final static int ROM_CODE_ZTE = 7;//ZTE ROM
    final static int ROM_CODE_LENOVO = 8;//Lenovo ROM
    final static int ROM_CODE_HTC = 9;//HTC ROM
    final static int ROM_CODE_COOLPAD = 11;//酷派
    final static int ROM_CODE_MOTO = 12;//摩托罗拉
    final static int ROM_CODE_GIONEE_2 = 13;//金立
    final static int ROM_CODE_LE = 17;//乐视
    final static int ROM_CODE_NUBIA = 18;//nubia
}
