/*
 * Shows a bottom-anchored, full-screen dialog that edits either the current user's nickname (mode
 * 1) or signature (any other mode), with a live character counter, and saves through
 * UpdateUserInfoApi. The constructor binds the views and prefills the input, which fires
 * afterTextChanged at once. The click handler sends the trimmed text. A successful response
 * refreshes UserManager, posts UserInfoChangedEvent and closes the dialog. The instance registers
 * with EventBus in the constructor and unregisters in onDetachedFromWindow.
 */
package com.wellara.chorus.ktv.dialog;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.UserInfoChangedEvent;
import com.wellara.chorus.ktv.login.date.DateWheelView;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

/**
 * Nick Change Dialog
 */
public class NickChangeDialog extends CommonDialog implements TextWatcher, View.OnClickListener {

    private TextView cancelButton;
    private TextView titleView;
    private TextView saveButton;
    private ImageView clearButton;
    private TextView tipView;
    private EditText inputView;

    /**
     * Character cap for the input: 16 in nickname mode and 100 otherwise. It stays 0 until the
     * constructor sets it near its end.
     */
    private int maxLength;
    private int mode;
    private UserModel user;
    private Context context;

    /**
     * @param context context
     * @param user    user
     * @param mode    1: nick, other: description
     */
    public NickChangeDialog(Context context, UserModel user, int mode) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        this.user = user;
        this.mode = mode;

        // A null user stops construction here, before the layout is set, so no views are bound and
        // the instance is not registered with EventBus.
        if (user == null) return;

        setContentView(R.layout.dialog_change_nick);
        EventBus.getDefault().register(this);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(mode == 1 ? "昵称" : "个性签名");

        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        tipView = (TextView) findViewById(R.id.tv_tip1);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        // Starts visible only in nickname mode. afterTextChanged then hides it while the input is
        // empty, so the prefill below can turn it off straight away.
        clearButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);

        inputView = (EditText) findViewById(R.id.et_input1);
        inputView.addTextChangedListener(this);
        // setText runs afterTextChanged synchronously, which is why tipView and clearButton are
        // bound above. maxLength is still 0 here, so the tip briefly reads, for example, 5/0 until
        // it is rewritten below.
        inputView.setText(mode == 1 ? user.nick : user.description);
        inputView.setHint(mode == 1 ? "填写昵称" : "填写签名");

        super.configure(context);

        // Sizes the window to the full default display, for example 1080x1920 pixels, and pins it
        // to the bottom edge.
        Point outSize = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        display.getSize(outSize);

        windowParams.height = outSize.y;
        windowParams.width = outSize.x;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(windowParams);

        // Makes the signature input taller. The RelativeLayout.LayoutParams constructor that takes
        // a ViewGroup.LayoutParams copies only width and height, so the margins and the BELOW rule
        // must be set again on the new params.
        if (mode != 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(inputView.getLayoutParams());
            params.height = DensityUtil.dp2px(context, 150.0F);
            params.leftMargin = DensityUtil.dp2px(context, 15.0F);
            params.topMargin = DensityUtil.dp2px(context, 15.0F);
            params.rightMargin = DensityUtil.dp2px(context, 15.0F);

            params.addRule(RelativeLayout.BELOW, R.id.title_container);

            inputView.setLayoutParams(params);
        }

        maxLength = (mode == 1) ? 16 : 100;

        // Rewrites the tip with the real maxLength, counting the trimmed prefill: a five-character
        // nickname shows 5/16.
        tipView.setText(inputView.getText().toString().trim().length() + "/" + String.valueOf(maxLength));

        // The length filter is installed after the prefill, so it limits what is typed from this
        // point on.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputView.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear:
                inputView.setText("");
                break;

            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_save:
                // Nickname mode sends nothing, and leaves the dialog open, when the trimmed text
                // is empty or equal to the stored nick. Signature mode below sends even an empty
                // or unchanged value.
                if (mode == 1) {
                    String nick = inputView.getText().toString().trim();
                    if (user == null || TextUtils.isEmpty(nick)) return;

                    if (!nick.equals(user.nick)) {
                        // The nickname goes in the first slot and the signature slot is null. The
                        // remaining slots are -1 or null.
                        UpdateUserInfoApi.updateUserInfo(new HttpCallback() {
                            @Override
                            public void onSuccess(HttpResponse httpResponse) {
                                // A null result is reported as a failure and keeps the dialog
                                // open. Otherwise UserManager's user is replaced when the response
                                // carries one, and the change event is posted even when it does
                                // not.
                                UserModifyResult result = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                                if (result == null) {
                                    ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                                } else {
                                    if (result.getUser() != null) {
                                        UserManager.getInstance().updateUser(result.getUser());
                                    }

                                    EventBus.getDefault().post(new UserInfoChangedEvent());

                                    dismiss();
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                // An empty server message or code -1 is replaced by the generic
                                // failure text.
                                if (TextUtils.isEmpty(message) || code == -1) {
                                    message = ResourceUtils.getString(R.string.operation_failure);
                                }
                                ToastUtils.show(message);
                            }
                        }, nick, -1, null, null, null, null).subscribe();
                    }
                } else {
                    String sig = inputView.getText().toString().trim();
                    if (user == null) {
                        return;
                    }
                    // Same request and handling as the nickname branch, but with the trimmed
                    // signature in the third slot and no nick.
                    UpdateUserInfoApi.updateUserInfo(new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse httpResponse) {
                            UserModifyResult result = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                            if (result == null) {
                                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                            } else {
                                if (result.getUser() != null) {
                                    UserManager.getInstance().updateUser(result.getUser());
                                }

                                EventBus.getDefault().post(new UserInfoChangedEvent());

                                dismiss();
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            if (TextUtils.isEmpty(message) || code == -1) {
                                message = ResourceUtils.getString(R.string.operation_failure);
                            }
                            ToastUtils.show(message);
                        }
                    }, null, -1, sig, null, null, null).subscribe();
                }
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Keeps the counter in step with every edit, counting the raw untrimmed length. In nickname
     * mode it also shows the clear button only while there is text.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        tipView.setText(editable.length() + "/" + maxLength);
        if (mode == 1) {
            clearButton.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Receives date-change events on the main thread and ignores them.
     */
    public void onEventMainThread(DateWheelView.DateChangeEvent e) {
    }
}
