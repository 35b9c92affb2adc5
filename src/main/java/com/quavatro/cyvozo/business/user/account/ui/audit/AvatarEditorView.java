/*
 * Builds a row from avatar_editor_layout that shows the user's portrait next to an edit label and
 * an arrow, and forwards taps to a single OnActionListener. setAvatar stores the URL and loads it
 * into the portrait. Tapping the portrait hands that stored URL back through onPortraitClicked,
 * and tapping the label or the arrow calls onEditRequested. While no listener is set, taps do
 * nothing.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;

public class AvatarEditorView extends LinearLayout implements View.OnClickListener {

    SimpleDraweeView avatarView;
    TextView modifyAvatarText;
    ImageView arrowView;
    /**
     * Optional. Each click branch checks it for null, so the view works before a listener is
     * attached.
     */
    private OnActionListener actionListener;


    /**
     * Last URL given to setAvatar. It is null until then, and it is passed as it stands to
     * onPortraitClicked.
     */
    String avatarUrl;

    public AvatarEditorView(Context context) {
        super(context);
        initViews();
    }

    public AvatarEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflates with this view as root, so the layout's children attach here and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.avatar_editor_layout, this);
        avatarView = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.user_portrait);
        avatarView.setOnClickListener(this);
        modifyAvatarText = (TextView) findViewById(R.id.tv_modify_avatar);
        modifyAvatarText.setOnClickListener(this);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        arrowView.setOnClickListener(this);
    }

    public void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        avatarView.setImageURI(avatarUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The label and the arrow fall through to the same edit action.
            case R.id.iv_arrow:
            case R.id.tv_modify_avatar:
                if (actionListener != null) {
                    actionListener.onEditRequested();
                }
                break;
            case com.wellara.chorus.R.id.user_portrait:
                if (actionListener != null) {
                    actionListener.onPortraitClicked(avatarUrl);
                }
                break;
            default:
                break;
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }


    public int getCurrent() {
        return 0;
    }

    public interface OnActionListener {
        void onPortraitClicked(String portraitTag);

        void onEditRequested();
    }

}
