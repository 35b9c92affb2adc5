/*
 * Collects feedback text of up to 100 characters and an optional phone number of up to 11 digits,
 * and posts both through ApiRequest as an UploadFeedBackParam. The activity is also the
 * TextWatcher of the text box and keeps a typed/max counter up to date. One text row copies a
 * fixed string to the clipboard.
 */
package com.wellara.chorus.ktv.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseNotFixBatteryActivity implements TextWatcher, View.OnClickListener {

    private ImageView backButton;
    private TextView copyQqView;
    private EditText contentInput;
    private TextView counterView;
    private EditText phoneInput;
    private TextView submitView;
    /**
     * Shared by the text box's length filter and the counter, so both use the same limit.
     */
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        //initView
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        copyQqView = (TextView) findViewById(R.id.tv_ti5);
        copyQqView.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.et_input1);
        contentInput.addTextChangedListener(this);
        counterView = (TextView) findViewById(R.id.tv_tip1);
        phoneInput = (EditText) findViewById(R.id.et_input2);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The number keypad and the LengthFilter together allow at most 11 digits.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        submitView = (TextView) findViewById(R.id.tv_function);
        submitView.setOnClickListener(this);
        maxLength = 100;
        // Before the first edit the counter shows only the limit, "100"; afterTextChanged then
        // switches it to the "n/100" form.
        counterView.setText(String.valueOf(maxLength) );
        // LengthFilter cuts typed or pasted text at 100 characters, so the counter never goes past
        // "100/100".
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ti5:

                // Any exception from the clipboard is caught, and the toast shows only when the
                // copy gets through.
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", "123456789"));
                    ToastUtil.show("复制成功");
                }catch (Exception e){
                }

                break;
            case R.id.tv_function: //提交
                // The text is trimmed before the check, so input made only of spaces counts as
                // empty and sends nothing.
                if (TextUtils.isEmpty(contentInput.getText().toString().trim())){
                    ToastUtils.show("请填写意见");
                }else{

                    // Both fields are sent trimmed, and an empty phone is sent as it is.
                    String  phone = phoneInput.getText().toString().trim();
                    String content = contentInput.getText().toString().trim();
                    NetManager.UploadFeedBackParam param = new NetManager.UploadFeedBackParam();
                    param.content = content;
                    param.phone = phone;
                    // The reply is read as a BaseModel, but success shows its toast without
                    // looking at the result, and the form is neither cleared nor closed in either
                    // case.
                    ApiRequest.request(param, new JsonHttpResponse(BaseModel.class), new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse httpResponse) {
                            ((JsonHttpResponse)httpResponse).getResult();
                            ToastUtils.show("提交成功");
                        }
                        @Override
                        public void onFail(int code, String message) {
                            ToastUtils.show("提交失败");
                        }
                    }).subscribe();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit; for example, 37 characters show "37/100".
        counterView.setText(s.length() + "/" + maxLength);
    }
}
