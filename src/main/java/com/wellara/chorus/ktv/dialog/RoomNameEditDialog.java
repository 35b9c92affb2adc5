/*
 * Shows a centred dialog for renaming a live room, with the creator's portrait, a title field
 * prefilled on each show(), and a commit button that is visible only while the field has text.
 * TitleTextWatcher keeps roomName in step with the field and warns once when it reaches maxLength.
 * On commit the dialog records a tracking event and sends an edit request for the room. On a
 * response with dm_error 0 it posts RoomNameChangedEvent with the name and dismisses.
 */
package com.wellara.chorus.ktv.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.event.room.RoomNameChangedEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.track.codegen2.TrackRoomDescEdit;
import com.wellara.chorus.utils.DeviceUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

public class RoomNameEditDialog extends CommonDialog implements View.OnClickListener {

    private SimpleDraweeView portraitView;
    private EditText titleInput;
    private ImageView commitButton;

    /**
     * Length at which the watcher shows its limit toast.
     */
    private int maxLength = 15;
    private int warnCount = 0;

    /**
     * Latest full text of the title field. TitleTextWatcher writes it, and onClick and the
     * response subscriber read it.
     */
    String roomName;
    private String newName;
    /**
     * Set when the limit toast is shown and never cleared in this class, so the toast appears at
     * most once per dialog.
     */
    private boolean limitWarned;

    private LiveModel liveModel;

    public RoomNameEditDialog(Context ctx, LiveModel liveModel) {
        super(ctx);
        setContentView(R.layout.dialog_room_title_edit);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // A ColorDrawable made with no arguments has colour 0, which gives the window a
        // transparent background.
        window.setBackgroundDrawable(new ColorDrawable());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.liveModel = liveModel;

        commitButton = (ImageView) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);

        titleInput = (EditText) findViewById(R.id.et_title);

        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);

        // liveModel and its creator are dereferenced here, so both must be non-null at
        // construction.
        ChorusImageLoader.loadImage(liveModel.creator.portrait, portraitView, R.drawable.default_head);

        titleInput.addTextChangedListener(new TitleTextWatcher());

    }
    @Override
    public void show() {
        super.show();
        // Setting the text on every show fires the watcher, so roomName and the commit button
        // match the room's current name each time the dialog opens.
        titleInput.setText(liveModel.name+"");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit_btn) {
            // Empty titles are refused with a toast, and nothing is tracked or sent.
            if (TextUtils.isEmpty(roomName)) {
                ToastUtils.show("未输入房间标题");
                return;
            }

            if (TextUtils.isEmpty(newName)) {
                newName = "";
            }

            if (liveModel != null) {
                TrackRoomDescEdit trackEvent = new TrackRoomDescEdit();
                trackEvent.live_id = liveModel.room_id;
                trackEvent.live_uid = String.valueOf(liveModel.creator.id);
                DeviceUtils.track(trackEvent);
                KtvNetManager.EditRoomParam param = new KtvNetManager.EditRoomParam();
                param.room_id = liveModel.room_id;
                param.room_name = roomName;
                // No HttpCallback is passed; the subscriber handles the response instead. Success
                // needs a non-null response with success set, a non-null result and dm_error 0.
                // Anything else shows the failure toast and keeps the dialog open.
                ApiRequest.request(param, new JsonHttpResponse(BaseModel.class), (HttpCallback) null).subscribe(new Action1<JsonHttpResponse>() {
                    @Override
                    public void call(JsonHttpResponse jsonHttpResponse) {
                        if(null != jsonHttpResponse && jsonHttpResponse.success && jsonHttpResponse.getResult() != null&& ((BaseModel) jsonHttpResponse.getResult()).dm_error == 0){
                            ToastUtils.show("提交成功");
                            // roomName is read when the response arrives, so the event carries any
                            // edit made while the request was pending.
                            EventBus.getDefault().post(new RoomNameChangedEvent(roomName));
                            RoomNameEditDialog.this.dismiss();
                        }else {
                            ToastUtils.show(ResourceUtils.getContext().getString(R.string.live_title_modify_fail));
                        }
                    }
                });
            }
        }
    }

    private final class TitleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field instead of the changed span s. Starting from an empty string
            // means a null Editable gives an empty title.
            roomName = "";
            Editable editable = titleInput.getText();
            if (editable != null) {
                roomName = editable.toString();
            }

            if (roomName.length() > 0) {
                commitButton.setVisibility(View.VISIBLE);
            } else {
                commitButton.setVisibility(View.GONE);
            }

            // Fires once the length reaches maxLength. At 15 characters, 15 - 15 = 0 passes the
            // check, and the toast shows if it has not been shown already.
            if(maxLength - roomName.length() <= 0 && (!limitWarned && warnCount < maxLength)){
                limitWarned = true;
                ToastUtils.show("最多输入15个字哟～");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
