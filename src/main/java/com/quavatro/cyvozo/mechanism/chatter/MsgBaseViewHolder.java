/*
 * Base view holder for public chat messages. Its constructor calls initViews so that subclasses
 * bind their views when the holder is created. Helpers choose a name colour by gender and test
 * whether a user is the logged-in account. bindData and onClick are empty defaults for subclasses
 * to override.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public abstract class MsgBaseViewHolder extends BaseRecycleViewHolder<PublicMessage> implements View.OnClickListener {
    protected int maleNameColor = MsgBaseViewHolder.getColor(R.color.room_public_chat_msg_color_4);
    protected int femaleNameColor = MsgBaseViewHolder.getColor(R.color.room_public_chat_msg_color_5);

    public MsgBaseViewHolder(View itemView) {
        super(itemView);
        // This call runs before any subclass field initialisers. A subclass field with an explicit
        // initialiser would therefore overwrite what initViews assigned to it.
        initViews();
    }

    protected abstract void initViews();

    @Override
    public void bindData(PublicMessage data, int position) {
    }

    @Override
    public void onClick(View v) {
    }

    protected int getNameColor(UserModel user) {
        if (user != null) {
            // Gender 1 picks the male colour; every other value, unknown ones included, picks the
            // female colour. A null user gives 0, which is a fully transparent colour.
            return user.gender == 1 ? this.maleNameColor : this.femaleNameColor;
        } else {
            return 0;
        }
    }

    protected boolean isSelf(UserModel user) {
        if (user == null) {
            return false;
        }
        // Compares the numeric id with the uid from UserManager.
        return user.id == UserManager.getInstance().getUid();
    }

    /**
     * Static so the field initialisers above can call it. Colours are resolved through the
     * application context.
     */
    protected static int getColor(int id) {
        return ContextCompat.getColor(ContextUtils.getAppContext(), id);
    }
}
