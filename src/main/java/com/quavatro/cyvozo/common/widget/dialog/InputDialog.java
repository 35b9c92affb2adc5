/*
 * A bottom-style dialog for editing one text value, with a title bar that holds a save action, a
 * length-filtered edit field, a counter, an optional tip and a clear icon. Callers configure it
 * through setters and then show it. Every text change recomputes leftCount, which save checks
 * before handing the trimmed text to OnEditListener. While shown, the dialog is registered with
 * the default EventBus so that account events hide the keyboard, and dismiss unregisters it. The
 * context must be an Activity, because keyboard hiding casts it to one.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.event.AccountEvent;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import de.greenrobot.event.EventBus;

public class InputDialog extends Dialog implements TextWatcher, View.OnClickListener {
    /**
     * Shared by all instances and bound to the looper of the thread that first loads the class.
     */
    private static Handler handler = new Handler();
    private GlobalTitleBar titleBar;
    private EditText editText;
    private TextView tipView;
    private TextView countView;
    private View rootView;
    private ImageView clearView;
    private Context context;
    private int maxLength;
    /**
     * maxLength minus the current text length; a negative value means the text is over the limit
     * and blocks saving.
     */
    private int leftCount;

    public void setAlwaysShowCount(boolean alwaysShowCount) {
        this.alwaysShowCount = alwaysShowCount;
    }
/**
 * Read only in setLines, so it must be set before setLines to take effect.
 */
private boolean alwaysShowCount;

    public InputDialog(final Context context) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_input);
        rootView = findViewById(R.id.root_view);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                // Posting with zero delay makes the dismissal run after the current click handling
                // returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputDialog.this.dismiss();
                    }
                }, 0);
            }
        });

        titleBar.setSubTitle(ContextUtils.getString(R.string.global_save));
        titleBar.getRightSubTitle().setTextColor(Color.parseColor("#FF6793"));
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void click() {
                // When over the limit, save shows an alert built from the prefix string, maxLength
                // and the suffix string, and does nothing else.
                if (leftCount < 0) {
                    AlertDialogs.showAlert(context, ContextUtils.getString(R.string.userhome_edit_toomany_words_prefix) + maxLength+ContextUtils.getString(R.string.userhome_edit_toomany_words_suffix));
                    return;
                }
                KeyboardUtils.hideKeyboard((Activity) context, rootView.getWindowToken());
                if (editListener != null) {
                    if (editText.getText() != null) {
                        String text = editText.getText().toString().trim();
                        // The dialog is not dismissed here; the listener receives it and decides
                        // whether to close it.
                        editListener.onSubmit(text, InputDialog.this, leftCount);
                    }
                }
            }
        });

        editText = (EditText) findViewById(com.wellara.chorus.R.id.edit);
        editText.addTextChangedListener(this);

        countView = (TextView) findViewById(R.id.txt_leftcount);
        tipView = (TextView) findViewById(com.wellara.chorus.R.id.txt_tip);
        clearView = (ImageView) findViewById(R.id.del);
        clearView.setOnClickListener(this);

        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.quavatro.cyvozo.common.R.color.inke_color_5)));

        // Scheduled at construction, not at show, so the keyboard request runs 300 ms after the
        // dialog is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), editText);
            }
        }, 300);
    }

    @Override
    public void show() {
        // The isRegistered guard keeps repeated show calls from registering the dialog twice.
        super.show();
        //如果当前没有注册，需要注册
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Called by EventBus on the main thread for AccountEvent posts; it only hides the keyboard and
     * leaves the dialog open.
     */
    public void onEventMainThread(AccountEvent event){
        if(event == null)
            return;

        hideKeyboard();
    }
    public void hideKeyboard(){
        if(rootView != null)
            KeyboardUtils.hideKeyboard((Activity)context, rootView.getWindowToken());
    }
    public void setTitleText(String text) {
        titleBar.setTitle(text);
    }

    public void setContent(String text, Object... except) {
        // Null becomes empty text; setText fires afterTextChanged, which updates leftCount and the
        // counter.
        text = text == null ? "" : text;
        editText.setText(text);
        try {
            editText.setSelection(text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A call with no extra arguments passes an empty array, not null, so the whole text is
        // selected only when null is passed explicitly; otherwise the cursor stays at the end.
        if (except == null)
            editText.setSelection(0, text.length());
    }

    public void setTipText(String text) {
        if (TextUtils.isEmpty(text)) {
            // INVISIBLE keeps the tip's space in the layout.
            tipView.setVisibility(View.INVISIBLE);
            return;
        }

        tipView.setVisibility(View.VISIBLE);
        tipView.setText(text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Until the text changes, the counter shows only the bare limit, such as "20";
        // afterTextChanged then switches it to "length/limit".
        countView.setText(String.valueOf(maxLength));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
    }

    public void setLines(int lines) {
        // Stored so that afterTextChanged shows the clear icon only when editing a single line.
        this.minLines = lines;
        editText.setMinLines(lines);
        clearView.setVisibility(lines > 1 ? View.GONE : View.VISIBLE);

        if(alwaysShowCount){
            countView.setVisibility(View.VISIBLE);
        }else {
            countView.setVisibility(lines > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private OnEditListener editListener;

    public void setOnEditListener(OnEditListener listener) {
        editListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.wellara.chorus.R.id.back) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputDialog.this.dismiss();
                }
            }, 0);
        } else if (id == R.id.del) {
            // Clearing fires afterTextChanged, which resets leftCount to maxLength and hides the
            // clear icon in single-line mode.
            editText.setText("");
        } else if (id == R.id.rbtn) {
            // Uses the same limit check and submit path as the title bar's save action.
            if (leftCount < 0) {
                AlertDialogs.showAlert(context, ContextUtils.getString(R.string.userhome_edit_toomany_words_prefix) + maxLength+ContextUtils.getString(R.string.userhome_edit_toomany_words_suffix));
                return;
            }
            KeyboardUtils.hideKeyboard((Activity) context, rootView.getWindowToken());
            if (editListener != null) {
                if (editText.getText() != null) {
                    String text = editText.getText().toString().trim();
                    editListener.onSubmit(text, InputDialog.this, leftCount);
                }
            }
        }
    }

    private int minLines = 1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with maxLength 20 and 5 characters, leftCount is 15 and the counter reads
        // "5/20".
        leftCount = (maxLength - s.length());
        countView.setText(s.length() + "/" + maxLength);

        if (minLines <= 1)
            clearView.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface OnEditListener {
        void onSubmit(String text, Dialog dialog, int leftCount);
    }
}
