/*
 * Feeds a ListView one row per blacklisted user from an ArrayList held by reference. Rows are
 * inflated once and reused: a ViewHolder2 stored as the row's tag keeps the six child views, so
 * recycled rows skip the lookups. Each bind fills the portrait, verified badge, gender, level,
 * display name and a shortened description. The owning view changes the same list and then calls
 * notifyDataSetChanged, so the adapter shows those changes without copying anything.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;

import java.util.ArrayList;

/**
 * The type Black list adapter.
 */
public class BlackListAdapter extends BaseAdapter {
    private static final String TAG = BlackListAdapter.class.getSimpleName();
    /**
     * The Users.
     */
    ArrayList<UserModel> users;
    /**
     * The Context.
     */
    Context context;
    /**
     * The Inflater.
     */
    LayoutInflater inflater;

    /**
     * Instantiates a new Black list adapter.
     *
     * @param users   the users
     * @param context the context
     */
    public BlackListAdapter(ArrayList<UserModel> users, Context context) {
        // The list reference is stored, not copied, so the caller's later additions and removals
        // appear after notifyDataSetChanged.
        this.users = users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Sets users.
     *
     * @param users the users
     */
    public void setUsers(ArrayList<UserModel> users) {
        // Replaces the reference only; the caller must still call notifyDataSetChanged.
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (users != null) return users.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end, or a null list, give null instead of throwing.
        if (users != null && position < users.size()) {
            return users.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id moves to another user when an earlier row
        // is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // Only a fresh row pays for inflation and findViewById. A recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder2();
            // Inflating with a null parent means the ListView's layout params are not applied to
            // the row root.
            convertView = inflater.inflate(R.layout.layout_blacklist, null);
            // Portrait, gender, level and username ids come from com.wellara.chorus.R, while the
            // user-type badge and description ids come from the app's own R.
            holder.portrait = (SimpleDraweeView) convertView.findViewById(com.wellara.chorus.R.id.user_portrait);
            holder.userType = (SimpleDraweeView) convertView.findViewById(R.id.img_user_type);
            holder.gender = (ImageView) convertView.findViewById(com.wellara.chorus.R.id.img_gender);
            holder.level = (ImageView) convertView.findViewById(com.wellara.chorus.R.id.img_level);
            holder.username = (TextView) convertView.findViewById(com.wellara.chorus.R.id.tv_username);
            holder.desc = (TextView) convertView.findViewById(R.id.black_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // A null entry skips binding, so a recycled row keeps whatever it last displayed.
        UserModel commonModel = users.get(position);
        if (commonModel != null) {
            holder.portrait.setImageURI(commonModel.getPortrait());
            UserViewUtils.showAvatar(holder.userType, commonModel.verified_url, commonModel);
            UserViewUtils.setGenderIcon(holder.gender, commonModel.gender);
            UserViewUtils.loadRankLevelIcon(holder.level, commonModel.level, commonModel.gender);
            holder.username.setText(UserViewUtils.getDisplayName(commonModel.nick, commonModel.id));
            String desc = commonModel.description;
            // Descriptions of 15 or more characters keep their first 14 and gain six dots. A
            // 20-character text becomes 14 characters plus "......", while a 14-character text is
            // shown as is.
            if (desc.length() >= 15)
                desc = desc.substring(0, 14) + "......";
            holder.desc.setText(desc);


        }
        return convertView;
    }

    /**
     * The type View holder 2.
     */
    class ViewHolder2 {
        /**
         * The Portrait.
         */
        SimpleDraweeView portrait;
        /**
         * The User type.
         */
        SimpleDraweeView userType;
        /**
         * The Gender.
         */
        ImageView gender;
        /**
         * The Level.
         */
        ImageView level;
        /**
         * The Username.
         */
        TextView username;
        /**
         * The Desc.
         */
        TextView desc;
    }
}
