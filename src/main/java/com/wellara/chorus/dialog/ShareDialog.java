/*
 * Shows a bottom sheet for sharing a room as a text code through QQ or WeChat. On construction it
 * requests a share text for the nick and room id. On success that text is copied to the clipboard;
 * on failure a flag makes every option except cancel show an error toast. Each share tap only
 * launches the chosen app, without passing it any text. A share_action track event is recorded
 * when the live model has a creator.
 */
package com.wellara.chorus.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.home.entity.WordEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.view.base.BaseActivity;
import com.wellara.chorus.track.codegen2.TrackShareAction;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import java.util.Collections;
import java.util.List;

public class ShareDialog extends CommonDialog implements View.OnClickListener {
    private BaseActivity activity = null;
    private LinearLayout wxLayout;
    private LinearLayout qqLayout;
    private TextView cancelView;
    private TextView contentView;
    private String nick;
    private String roomId;
    private String sharedText;
    /**
     * Marked volatile so a write from the HTTP callback is seen by onClick on the UI thread,
     * whichever thread the callback runs on.
     */
    private volatile boolean wordFailed;
    /**
     * Sent as WordParam.type; it stays 1 because nothing in this class changes it.
     */
    private int type = 1;
    private LiveModel liveModel;

    public ShareDialog(Context context, String nick, String roomId, LiveModel liveModel) {
        super(context, R.style.room_crowd_dialog);
        // The context must be a BaseActivity; any other type throws ClassCastException.
        activity = (BaseActivity) context;
        this.nick = nick;
        this.roomId = roomId;
        this.liveModel = liveModel;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_share, null));
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(activity);
        getWindow().getAttributes().height = DensityUtil.dip2px(getContext(), 465);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        contentView = (TextView) findViewById(R.id.tv_content);
        wxLayout = (LinearLayout) findViewById(R.id.tv_wx);
        wxLayout.setOnClickListener(this);
        qqLayout = (LinearLayout) findViewById(R.id.tv_qq);
        qqLayout.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        // On failure sharedText stays null, the clipboard is left as is and the share options are blocked.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(int code, String message) {
                wordFailed = true;
            }

            @Override
            public void onSuccess(HttpResponse httpResponse) {
                // The casts match the JsonHttpResponse(WordEntity.class) parser passed to
                // ApiRequest.request. A reply with empty text leaves sharedText null without
                // setting wordFailed, so share taps still proceed.
                Object data = ((JsonHttpResponse) httpResponse).getData();
                if (data != null) {
                    WordEntity wordEntity = (WordEntity) data;
                    if (!TextUtils.isEmpty(wordEntity.text)) {
                        sharedText = wordEntity.text;
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Label", sharedText));
                    }
                }
            }
        };
        NetManager.WordParam req = new NetManager.WordParam();
        req.nick = nick;
        req.room_id = roomId;
        req.type = type;
        // subscribe() starts the request, and results arrive only through callback.
        ApiRequest.request(req, new JsonHttpResponse(WordEntity.class), callback).subscribe();
    }

    @Override
    public void onClick(View v) {
        // Until the reply arrives, wordFailed is false, so taps made early go ahead as if the text
        // had loaded.
        if (wordFailed && v.getId() != R.id.tv_cancel) {
            ToastUtils.show("分享口令获取失败");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_qq:
                // Every launcher activity is listed and sorted by label, and each one whose
                // package name contains the QQ package is started in a new task.
                if (isAppInstalled(activity, "com.tencent.mobileqq")) {
                    try {
                        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        final PackageManager manager = activity.getApplicationContext().getPackageManager();
                        List<ResolveInfo> apps = manager.queryIntentActivities(resolveIntent, 0);
                        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
                        for (ResolveInfo ri : apps) {
                            String pkg = ri.activityInfo.packageName;
                            String activityName = ri.activityInfo.name;
                            if (pkg.contains("com.tencent.mobileqq")) {
                                ComponentName cn = new ComponentName(pkg, activityName);
                                Intent intent = new Intent();
                                intent.setComponent(cn);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        }
                        // The QQ track event sits inside the try, so it is skipped if a launch
                        // throws. Any exception is swallowed, and this branch leaves the dialog
                        // open.
                        if (liveModel != null && liveModel.creator != null) {
                            TrackShareAction trackShareAction = new TrackShareAction();
                            trackShareAction.live_id = roomId;
                            trackShareAction.live_uid = String.valueOf(liveModel.creator.id);
                            trackShareAction.method = "pwd";
                            trackShareAction.platform = "qq";
                            AutoTrack.getInstance().track(trackShareAction, "share_action", "action");
                        }
                    } catch (Exception e) {

                    }
                } else {
                    ToastUtils.show("本机未安装QQ应用");
                }
                break;
            case R.id.tv_wx:
                // WeChat is launched directly through its LauncherUI component rather than by
                // searching launcher activities.
                if (isAppInstalled(activity, "com.tencent.mm")) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    activity.startActivity(intent);
                } else {
                    ToastUtils.show("本机未安装微信应用");
                }
                // Unlike the QQ branch, this event is tracked even when WeChat is not installed,
                // and the dialog then closes in both cases.
                if (liveModel != null && liveModel.creator != null) {
                    TrackShareAction trackShareAction = new TrackShareAction();
                    trackShareAction.live_id = roomId;
                    trackShareAction.live_uid = String.valueOf(liveModel.creator.id);
                    trackShareAction.method = "pwd";
                    trackShareAction.platform = "weixin";
                    AutoTrack.getInstance().track(trackShareAction, "share_action", "action");
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }

    }

    /**
     * The lookup uses GET_UNINSTALLED_PACKAGES, so a package removed with its data kept still
     * counts as installed. An empty name returns false without a lookup.
     */
    private static boolean isAppInstalled(Context context, String pkgName) {
        if ("".equals(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
