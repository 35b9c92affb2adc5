/*
 * Shows whom a gift goes to. setData removes the current user from the link members, then either
 * fixes on a single recipient or fills a horizontal list backed by MusicSendGiftSelectAdapter.
 * Every selection goes through itemSelectListener, which updates the coloured "送给" label, the
 * avatar and this view's visibility, then reports the chosen user id to the
 * SendGiftSelectCallback. selectedModel marks single-recipient mode, and getSelectPosition checks
 * it before asking the adapter. The adapter is built on the first multi-member setData and reused
 * after that, with its links and selection rebuilt in place.
 */
package com.wellara.chorus.gift.view.top;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.adapter.MusicSendGiftSelectAdapter;
import com.wellara.chorus.gift.model.LiveLinkModel;
import com.wellara.chorus.gift.req.ReqExtraParam;
import com.wellara.chorus.gift.view.SendGiftSelectCallback;
import com.wellara.chorus.user.UserManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.wellara.chorus.utils.image.ImageUrlResizer;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChorusSendGiftSelectView extends RelativeLayout {
    private RecyclerView recyclerView;
    private SimpleDraweeView avatarView;
    private TextView sendToText;
    private TextView selectText;
    private TextView selectHostText;
    private TextView emptyTitle;
    private ViewGroup listContainer;
    private LinearLayout operatorContainer;
    /**
     * Null until setData first runs with a member count other than one, so every use of it is
     * null-checked.
     */
    MusicSendGiftSelectAdapter adapter;
    /**
     * Non-null only while the last setData saw exactly one member; a multi-member call resets it
     * to null.
     */
    private LiveLinkModel selectedModel;
    /**
     * Holds the same list object the caller passed to setData, so it already reflects the removal
     * of the current user.
     */
    private List<LiveLinkModel> linkModels;
    private boolean hideOperator = false;
    //动画结束后根据 hideOperator 显示或隐藏操作区
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (hideOperator) {
                operatorContainer.setVisibility(GONE);
            } else {
                operatorContainer.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private MusicSendGiftSelectAdapter.DataChangeListener adapterCallback = new MusicSendGiftSelectAdapter.DataChangeListener() {
        @Override
        public void onChanged() {
            refreshAdapter();
        }
    };

    /**
     * Runs both directly and through adapterCallback whenever the adapter reports a change, and
     * each time it turns sendMode back on before rebinding.
     */
    public final void refreshAdapter() {
        if (null != adapter) {
            adapter.sendMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In single-recipient mode the one member is always at position 0. Otherwise it uses the
     * adapter's tracked position, and returns -1 when no adapter has been created yet.
     */
    public int getSelectPosition() {
        if (selectedModel != null) {
            return 0;
        }
        if (adapter != null) {
            return adapter.selectedPosition;
        }
        return -1;
    }

    //赠送对象改变后回调
    private SendGiftSelectCallback sendGiftCallback;

    public void setSendGiftSelectCallback(SendGiftSelectCallback cb) {
        sendGiftCallback = cb;
    }

    public ChorusSendGiftSelectView(Context context) {
        super(context);
        initViews();
    }

    public ChorusSendGiftSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChorusSendGiftSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called from every constructor, so the child views exist before setData or any listener can
     * touch them.
     */
    private void initViews() {
        // Because attachToRoot is true, inflate returns this view itself, so the lookups below
        // search this view's own children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.soul_send_gift_select_layout, this, true);
        emptyTitle = (TextView) rootView.findViewById(R.id.empty_title);
        listContainer = (ViewGroup) rootView.findViewById(R.id.send_gift_to_list_container);
        selectHostText = (TextView) rootView.findViewById(R.id.send_gift_to_select_host_tv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sent_select);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.send_gift_to_select_iv);
        operatorContainer = (LinearLayout) rootView.findViewById(R.id.send_gift_to_operator_container);
        sendToText = (TextView) rootView.findViewById(R.id.send_to);
        selectText = (TextView) rootView.findViewById(R.id.select_text);
        avatarView.setOnClickListener(new AvatarClickListener(this));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildAdapterPosition gives -1 for a view that no longer has an adapter
                // position, which the range check filters out; both branches leave the right
                // offset at 0.
                int position = parent.getChildAdapterPosition(view);
                if (position >= 0 && position <= adapter.getItemCount()) {
                    if (position == adapter.getItemCount() - 1) {
                        outRect.right = 0;
                    } else {
                        outRect.right = 0;
                    }
                }
            }
        });
    }

    private MusicSendGiftSelectAdapter.OnItemSelectListener itemSelectListener = new MusicSendGiftSelectAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelected(int index, LiveLinkModel linkModel) {
            // A missing model or user hides the whole selector and skips the callback.
            if (null != linkModel && null != linkModel.user) {
                String content = String.valueOf(" 送给 " + linkModel.user.nick);
                // The span from index 1 to 3 covers only the two characters after the leading
                // space, so "送给" is coloured and the nickname keeps the default colour.
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF24BB"));
                builder.setSpan(span, 1, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                sendToText.setText(builder);
                selectHostText.setVisibility(GONE);
                // This reads the field linkModels, not the adapter's list, so a slot of -1 hides
                // the view only when setData received no members.
                if (linkModel.slot == -1 && CollectionUtils.isEmpty(linkModels)) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
                if (null != adapter) {
                    // The avatar comes from the adapter's entry at index, not from the model
                    // passed in; the size check keeps a stale index from throwing.
                    List<LiveLinkModel> linkModels = adapter.links;
                    if (!CollectionUtils.isEmpty(linkModels)) {
                        if (index < linkModels.size()) {
                            LiveLinkModel adapterLinkModel = linkModels.get(index);
                            loadAvatar(adapterLinkModel);
                        }
                    }
                }
                if (sendGiftCallback != null) {
                    // A callback set after setData misses the selection made inside a
                    // single-member setData.
                    sendGiftCallback.onUserSelected(linkModel.user.id);
                }
            } else {
                setVisibility(GONE);
            }
        }
    };

    public final void setData(ReqExtraParam param, List<LiveLinkModel> linkMembers) {
        linkModels = linkMembers;
        emptyTitle.setVisibility(GONE);
        selectText.setVisibility(VISIBLE);
        // 列表中去掉当前用户自己（取最后一个匹配的位置）
        int ownerIndex_del = -1;
        if (!CollectionUtils.isEmpty(linkMembers)) {
            // Scans the whole list without breaking, so if the current user appears twice only the
            // last occurrence is removed.
            for (int index = 0; index < linkMembers.size(); index++) {
                if (linkMembers.get(index).user.id == UserManager.getInstance().getUid()) {
                    ownerIndex_del = index;
                }
            }
        }
        if (ownerIndex_del >= 0) {
            // This removes from the caller's own list, and the field linkModels sees the same
            // change.
            linkMembers.remove(ownerIndex_del);
        }

        // With exactly one other member, the list is hidden and that member is selected straight
        // away.
        if (linkMembers.size() == 1) {
            sendToText.setMaxEms(15);
            selectedModel = linkMembers.get(0);
            // Calling the listener directly gives the same label, visibility and callback as a tap
            // on a list item.
            itemSelectListener.onItemSelected(0, selectedModel);
            listContainer.setVisibility(GONE);
            operatorContainer.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) operatorContainer.getLayoutParams();
            // The 17dp margin here and the -18dp one below are the only layout values that differ
            // between the two modes.
            lp.leftMargin = DensityUtil.dp2px(getContext(), 17.0f);
            loadAvatar(selectedModel);
            if (adapter != null) {
                // The adapter is kept but not shown here; its sendMode follows hideOperator
                // instead of being forced on as refreshAdapter does.
                adapter.sendMode = hideOperator;
                adapter.notifyDataSetChanged();
            }
        } else {
            selectedModel = null;
            sendToText.setMaxEms(12);
            listContainer.setVisibility(VISIBLE);
            operatorContainer.setVisibility(GONE);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) operatorContainer.getLayoutParams();
            lp.leftMargin = DensityUtil.dp2px(getContext(), -18.0f);
            if (null == adapter) {
                // link_id must be numeric when present, since Integer.parseInt throws
                // NumberFormatException otherwise; absent gives -1.
                int linkId = param.link_id != null ? Integer.parseInt(param.link_id) : -1;
                adapter = new MusicSendGiftSelectAdapter(getContext(), linkId, linkMembers, itemSelectListener, adapterCallback);
                // sendMode is set before setAdapter, so the first binding already happens in send
                // mode.
                refreshAdapter();
                recyclerView.setAdapter(adapter);
                if (CollectionUtils.isEmpty(linkMembers)) {
                    emptyTitle.setVisibility(VISIBLE);
                    selectText.setVisibility(GONE);
                }
            } else {
                // This probe model is built only so contains and indexOf can find the current link
                // through LiveLinkModel's equality.
                LiveLinkModel linkModel = new LiveLinkModel();
                linkModel.link_id = param.link_id;
                linkModel.slot = param.link_num;
                if (adapter.links == null) {
                    adapter.links = new ArrayList<>();
                }
                // Clearing before addLinks replaces the old members instead of adding to them.
                adapter.links.clear();
                adapter.addLinks(linkMembers);
                // 先清除所有选中状态
                for (int index = 0; index < adapter.links.size(); index++) {
                    LiveLinkModel item = adapter.links.get(index);
                    if (item.isSelect) {
                        item.isSelect = false;
                    }
                }
                // If the rebuilt list is empty, the position stays at -1 and nothing is marked.
                adapter.selectedPosition = -1;
                if (adapter.links.contains(linkModel)) {
                    int currentPos = adapter.links.indexOf(linkModel);
                    LiveLinkModel currentLinkModel = adapter.links.get(currentPos);
                    currentLinkModel.isSelect = true;
                    adapter.selectedPosition = currentPos;
                } else if (adapter.links.size() > 0) {
                    adapter.links.get(0).isSelect = true;
                    adapter.selectedPosition = 0;
                }
                if (adapter.changeListener != null) {
                    adapter.changeListener.onChanged();
                }
                adapter.notifyDataSetChanged();
                // This checks the field, which holds the same list as linkMembers after the
                // current user was removed.
                if (CollectionUtils.isEmpty(linkModels)) {
                    emptyTitle.setVisibility(VISIBLE);
                    selectText.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A null model is ignored, but a non-null model must carry a user, since its portrait is read
     * without a check.
     */
    private void loadAvatar(LiveLinkModel linkModel) {
        if (linkModel == null) {
            return;
        }
        avatarView.setVisibility(VISIBLE);
        int size = 50;
        // Asks for a 50 by 50 resized image of the portrait before loading it with the default
        // cache.
        String url = ImageUrlResizer.resize(linkModel.user.portrait, size, size);
        ImageLoader.load(avatarView, url, ImageRequest.CacheChoice.DEFAULT);
    }
}
