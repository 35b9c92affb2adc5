/*
 * RecyclerView adapter for the search page that builds a holder per view type: 2 is a title row, 3
 * and 4 are user rows, 5 is the history tag row, and any other type yields no holder. The history
 * row lays out tags in a FlowLayout capped at ten lines, trims overflowed entries from its list,
 * posts a SearchKeywordEvent when a tag is tapped, and toggles between edit mode and clearing all
 * history from its clear button. User rows bind a RecommendUserModel and handle follow, live room
 * and profile clicks.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.InkeBaseRecyclerModel;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.ui.view.FlowLayout;
import com.quavatro.cyvozo.business.user.search.event.SearchKeywordEvent;
import com.quavatro.cyvozo.business.user.search.model.facade.SearchHistoryManager;
import com.quavatro.cyvozo.common.plugin.model.FromEntryConfig;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.image.UrlUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.helper.MaxLengthFilter;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchHis;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends InkeBaseRecyclerAdapter {
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Latest history holder created; set to null once the history row is cleared.
     */
    private SearchHistoryHolder searchHistoryHolder;
    ArrayList<LiveModel> liveList = new ArrayList<>();

    public SearchAdapter(Context context) {
        super(context);
    }

    /**
     * Does nothing when no history row has been created or after it was cleared.
     */
    public void cancelHistoryEdit() {
        if (this.searchHistoryHolder != null) this.searchHistoryHolder.setEditMode(false);
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        View view;
        // Types 0 and 1 fall through with the default case, so they, like unknown types, return a
        // null holder.
        switch (viewType) {
            case 0:
            case 1:
            default:
                break;
            case 2:
                view = this.inflater.inflate(R.layout.search_user_title_item, parent, false);
                holder = new UserTitleHolder(view);
                break;
            case 3:
                view = this.inflater.inflate(R.layout.search_user_item, parent, false);
                holder = new UserHolder(view, 3);

                break;
            case 4:
                view = this.inflater.inflate(R.layout.search_user_item, parent, false);
                holder = new UserHolder(view, 4);
                break;
            case 5:
                view = this.inflater.inflate(R.layout.search_history_item, parent, false);
                holder = new SearchHistoryHolder(view);
                // Each new type-5 holder replaces the previous reference, so only the newest one
                // is reached by cancelHistoryEdit.
                this.searchHistoryHolder = ((SearchHistoryHolder) holder);
                break;
        }

        // Final copy so the anonymous listener can read the holder.
        final BaseRecycleViewHolder clickHolder = holder;
        if (holder != null && holder.itemView != null && (viewType == 0 || viewType == 6)) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (SearchAdapter.this.itemLongClickListener != null) {
                        // The adapter position is read at press time, so it reflects inserts or
                        // removals since binding; with no listener the press is not consumed.
                        return SearchAdapter.this.itemLongClickListener.onItemLongClick((ViewGroup) clickHolder.itemView, clickHolder.getAdapterPosition());
                    }
                    return false;
                }
            });

        }
        return holder;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;

    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewGroup itemView, int position);
    }

    /**
     * History row: one tag per SearchHistoryModel in list order, with the clear container
     * switching between edit mode and clearing.
     */
    public class SearchHistoryHolder extends BaseRecycleViewHolder
            implements View.OnClickListener {
        private int availableWidth = 0;
        private TextView deleteText;
        private LinearLayout clearContainer;
        private FlowLayout flowLayout;
        private ImageView deleteIcon;
        private final int normalColor;
        private final int warnColor;
        private Boolean editing = Boolean.valueOf(false);
        private Drawable deleteDrawable;
        private Drawable affirmDrawable;
        private List<SearchHistoryModel> historyList;

        public SearchHistoryHolder(View view) {
            super(view);
            // Packed ARGB ints that setEditMode applies to the delete text: normalColor outside
            // edit mode, warnColor inside it.
            this.normalColor = -6710887;
            this.warnColor = -44947;
            // availableWidth is the screen width minus two horizontal spacings and a 43dp margin;
            // if 12dp gives 36 px and 43dp gives 129 px on a 1080 px screen, it is 1080 − 72 − 129
            // = 879 px.
            int i = DisplayUtils.dp2px(ActivityUtils.getAppContext(), 43.0F);
            int horizontalSpacing = DisplayUtils.dp2px(ActivityUtils.getAppContext(), 12.0F);
            int rowSpacing = DisplayUtils.dp2px(ActivityUtils.getAppContext(), 15.0F);
            this.availableWidth = (DisplayUtils.getScreenWidth(ActivityUtils.getAppContext()) - horizontalSpacing * 2 - i);
            this.clearContainer = ((LinearLayout) findView(R.id.container_button_clear));
            this.clearContainer.setOnClickListener(this);
            this.flowLayout = ((FlowLayout) view.findViewById(R.id.flowlayout));
            this.flowLayout.setHorizontalSpacing(horizontalSpacing);
            this.flowLayout.setVerticalSpacing(rowSpacing);
            // 超出显示范围的历史记录从列表中移除
            this.flowLayout.setMaxLines(10, new FlowLayout.OnOverflowListener() {
                @Override
                public void onOverflow(int fitCount) {
                    // Before the first bind there is no list to trim. With 14 entries and fitCount
                    // 11, index 11 is removed three times, leaving 11; since historyList is the
                    // object passed to bindData, the caller's list shrinks too.
                    if (historyList == null) return;
                    // fitCount is the count that fit. Removing at that index on each pass
                    // drops everything after it.
                    while (historyList.size() > fitCount) {
                        historyList.remove(fitCount);
                    }

                }
            });
            this.deleteIcon = ((ImageView) view.findViewById(R.id.image_view_delete_icon));
            this.deleteText = ((TextView) view.findViewById(R.id.text_view_delete));
            this.deleteDrawable = getContext().getResources().getDrawable(R.drawable.search_page_delete_icon);
            this.affirmDrawable = getContext().getResources().getDrawable(R.drawable.search_page_delete_icon_affirm);
        }

        @Override
        public void bindData(Object data, int position) {
            try {
                // Old tags are removed first so a rebind does not stack new tags on the previous
                // ones; a failure here is only logged.
                this.flowLayout.removeAllViews();
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
            // Null data keeps the previous historyList; null or empty data leaves the row with no
            // tags.
            if (data == null) return;
            // Unchecked cast without copying: data must be a List of SearchHistoryModel, and later
            // removals change the caller's list.
            this.historyList = ((List) data);
            if (this.historyList.size() < 1) return;
            // Nulls go first so each tag's index, stored as its view tag, matches its position in
            // historyList for onClick.
            removeNullItems(this.historyList);
            fillTags();
        }

        private void removeNullItems(List<SearchHistoryModel> list) {
            if ((list != null) && (!list.isEmpty())) {
                int i = 0;
                // The index advances only when nothing was removed, because remove shifts later
                // entries left; for [a, null, null, b], index 1 is removed twice and then b is
                // checked at index 1.
                while (i < list.size()) {
                    if (list.get(i) == null) {
                        list.remove(i);
                        continue;
                    }
                    i++;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The first tap on clear enters edit mode; a second tap clears all history and leaves
            // edit mode.
            if (v.getId() == R.id.container_button_clear) {
                if (this.editing.booleanValue()) {
                    clearAllHistory();
                    setEditMode(false);
                } else {
                    setEditMode(true);
                }
            } else {
                TrackSearchHis track = new TrackSearchHis();
                Trackers.getInstance().sendTrackData(track);
                // The tag is the list index set in createTagView; a null entry posts no event but
                // still goes to removeHistoryItem.
                int i = ((Integer) v.getTag()).intValue();
                SearchHistoryModel h = this.historyList.get(i);
                if (h != null) {
                    EventBus.getDefault().post(new SearchKeywordEvent(h.title));
                }
                removeHistoryItem(i);
            }
        }

        /**
         * Acts only for a tag other than the first while more than one tag is shown, passing its
         * title to saveSearch; tapping the first tag does nothing here.
         */
        private void removeHistoryItem(int position) {
            if (position != 0)
                if (this.flowLayout.getChildCount() > 1) {
                    SearchHistoryModel history = this.historyList.get(position);
                    SearchHistoryManager.getInstance().saveSearch(history.title);
                }
        }

        private void clearAllHistory() {
            // Runs only when the adapter's first item is the history row (type 5): it clears
            // stored history, removes that row, notifies the removal and forgets the holder.
            if ((SearchAdapter.this.getItems() != null) && (SearchAdapter.this.getItems().size() > 0)) {
                InkeBaseRecyclerModel firstItem = (InkeBaseRecyclerModel) SearchAdapter.this.getItems().get(0);
                if (firstItem.getType() == 5) {
                    SearchHistoryManager.getInstance().clearHistory();
                    SearchAdapter.this.getItems().remove(0);
                    SearchAdapter.this.notifyItemRemoved(0);
                    SearchAdapter.this.searchHistoryHolder = null;
                }
            }
        }

        public void fillTags() {
            int count = this.historyList.size();
            for (int j = 0; j < count; ++j) {
                SearchHistoryModel history = this.historyList.get(j);
                TextView tagView = createTagView(j);
                // A null or empty title shows as empty text; other titles are trimmed.
                tagView.setText(TextUtils.isEmpty(history.title) ? "" : history.title.trim());
                this.flowLayout.addView(tagView);
            }
        }

        private TextView createTagView(int position) {
            TextView tagView = new TextView(getContext());
            tagView.setBackgroundResource(R.drawable.shape_searchhistory_tag);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            tagView.setSingleLine();
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagView.setTextColor(Color.WHITE);
            tagView.setGravity(Gravity.CENTER);
            // Text is single-line with end ellipsis and passes through MaxLengthFilter(8) when
            // set.
            tagView.setFilters(new InputFilter[]{new MaxLengthFilter(8)});
            tagView.setPadding(DisplayUtils.dp2px(getContext(), 10.0F), DisplayUtils.dp2px(getContext(), 0.0F),
                    DisplayUtils.dp2px(getContext(), 10.0F), DisplayUtils.dp2px(getContext(), 0.0F));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(getContext(), 30.0F));
            tagView.setTag(Integer.valueOf(position));
            tagView.setLayoutParams(layoutParams);
            tagView.setOnClickListener(this);
            return tagView;
        }

        /**
         * Only the delete icon and the delete text color change; the tags themselves are not
         * rebuilt.
         */
        public void setEditMode(boolean editing) {
            this.editing = Boolean.valueOf(editing);
            if (this.editing.booleanValue()) {
                this.deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon_affirm));
                this.deleteText.setTextColor(this.warnColor);
            } else {
                this.deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon));
                this.deleteText.setTextColor(this.normalColor);
            }
        }
    }

    /**
     * User row for view types 3 and 4; the type only decides whether follow clicks send a tracking
     * event.
     */
    public class UserHolder extends BaseRecycleViewHolder
            implements View.OnClickListener {
        private SimpleDraweeView portraitView;
        private ImageView genderView;
        private ImageView levelView;
        private TextView nickView;
        private TextView tipView;
        private int type;
        private Button followButton;
        private RecommendUserModel recommendUser;
        private SimpleDraweeView livingIcon;

        public UserHolder(View view, int type) {
            super(view);
            this.type = type;
            view.setOnClickListener(this);
            this.portraitView = ((SimpleDraweeView) view.findViewById(com.wellara.chorus.R.id.user_portrait));
            this.followButton = ((Button) view.findViewById(R.id.img_follow));
            this.followButton.setOnClickListener(this);
            this.livingIcon = ((SimpleDraweeView) findView(R.id.living_icon));
            this.livingIcon.setOnClickListener(this);
            // The live icon image is bound once per holder, not on each bind.
            ImageLoader.bindIcon(this.livingIcon, "http://img2.inke.cn/MTUzMjA4MzM1OTgyMSMzNDkjanBn.jpg", ImageRequest.CacheChoice.DEFAULT);
            this.genderView = ((ImageView) view.findViewById(com.wellara.chorus.R.id.img_gender));
            this.levelView = ((ImageView) view.findViewById(com.wellara.chorus.R.id.img_level));
            this.nickView = ((TextView) view.findViewById(R.id.tv_nick));
            this.tipView = ((TextView) view.findViewById(R.id.txt_tip));
        }

        @Override
        public void bindData(Object data, int position) {
            // Level is hidden on every bind so a recycled row does not keep the previous user's
            // icon; it reappears only for level > 0.
            this.levelView.setVisibility(View.GONE);
            // On wrong data or a missing user the row returns early and keeps its other views from
            // the previous binding.
            if (data == null || !(data instanceof RecommendUserModel))
                return;
            this.recommendUser = ((RecommendUserModel) data);
            if (this.recommendUser.user == null)
                return;
            // The live icon is shown exactly when live_id is non-empty.
            this.livingIcon.setVisibility(StringUtils.isEmpty(this.recommendUser.live_id) ? View.GONE : View.VISIBLE);
            if (!StringUtils.isEmpty(this.recommendUser.live_id)) {
                if ("audiolive".equals(this.recommendUser.live_type)) {
                    this.livingIcon.setVisibility(View.VISIBLE);
                }
            }
            bindNick(this.recommendUser.user.nick, this.recommendUser.user.id);
            bindReason();
            UserViewUtils.setGenderIcon(this.genderView, this.recommendUser.user.gender);
            if (this.recommendUser.user.level > 0) {
                this.levelView.setVisibility(View.VISIBLE);
                UserViewUtils.setLevelIcon(this.levelView, this.recommendUser.user.level, this.recommendUser.user.gender);
            }
            bindPortrait(this.recommendUser.user.getPortrait());
            bindFollow();
        }

        protected void bindNick(String nick, int id) {
            this.nickView.setText(UserViewUtils.formatNick(nick, id));
        }

        private void bindReason() {
            String reason = this.recommendUser.reason;
            // Reasons of 15 or more characters keep their first 14 characters plus six dots: a
            // 20-character reason becomes 14 characters and "......".
            if (reason.length() >= 15)
                reason = reason.substring(0, 14) + "......";
            this.tipView.setText(reason);
        }

        private void bindPortrait(String portrait) {
            // The portrait URL is rewritten for a 100 by 100 size and loaded with the small cache.
            ImageLoader.bindImage(this.portraitView, UrlUtils.getResizedUrl(portrait, 100, 100), ImageRequest.CacheChoice.SMALL);
        }

        private void bindFollow() {
            // isFollowing is derived from the recommendation's relation on each bind, so the click
            // toggle below starts from that relation.
            recommendUser.user.isFollowing = UserViewUtils.isFollowingRelation(this.recommendUser.relation);
            UserViewUtils.updateFollowButton(this.followButton, recommendUser.user.isFollowing, recommendUser.user.relation);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_follow) {
                // When checkLogin returns false nothing changes: no call, no toggle, no tracking.
                if (!UserManager.getInstance().checkLogin(this.getContext())) return;
                String followAction = "";
                if (this.recommendUser.user.isFollowing) {
                    UserInfoCtrl.getImpl().unfollowUser(this.recommendUser.user);
                    followAction = "2";
                } else {
                    UserInfoCtrl.followUser(this.recommendUser.user);
                    followAction = "1";
                }
                // Local state flips after the call. followAction is "1" for follow and "2" for
                // unfollow in the tracking event.
                this.recommendUser.user.isFollowing = !this.recommendUser.user.isFollowing;
                // The next relation is written into both the user and the recommendation so a
                // rebind through bindFollow derives the same state.
                String relation = UserViewUtils.nextRelation(this.recommendUser.user.relation, this.recommendUser.user.isFollowing);
                this.recommendUser.user.relation = relation;
                this.recommendUser.relation = relation;
                UserViewUtils.updateFollowButton(this.followButton, this.recommendUser.user.isFollowing, this.recommendUser.user.relation);
                // Only type-4 rows send the follow tracking event, with source "srh_rec".
                if (this.type == 4)
                    LegacyTrackers.sendFollowAction(this.recommendUser.user.id, "srh_rec", followAction, null, null, null, null);
            } else if (id == R.id.living_icon) {
                // Taps on the live icon open the live room with the search entry source, unless
                // live_id is empty.
                if (StringUtils.isEmpty(this.recommendUser.live_id)) {
                    return;
                }
                DMGT.openLiveRoom(this.getContext(), this.recommendUser.live_id, FromEntryConfig.SEARCH.getFrom());
            } else {
                // Any other click, such as on the row itself, opens the user's home page.
                DMGT.openUserHome(this.getContext(), this.recommendUser.user.id);
            }
        }
    }

    /**
     * Title row: binds a non-empty String; other data keeps the previous title text.
     */
    public class UserTitleHolder extends BaseRecycleViewHolder {
        private TextView titleView;

        public UserTitleHolder(View view) {
            super(view);
            this.titleView = ((TextView) view.findViewById(R.id.tv_title));
        }

        @Override
        public void bindData(Object data, int position) {
            if (data == null || !(data instanceof String))
                return;
            String title = (String) data;
            if (StringUtils.isEmpty(title))
                return;
            this.titleView.setText(title);
        }
    }
}
