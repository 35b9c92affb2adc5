/*
 * Bottom tab bar that wires up its TabButton children, tracks the selected tab and reports
 * selection changes to a SectionChangeListener. Clicks pass through an optional ClickableCheck
 * gate. Tapping the first tab while it is already checked notifies an OnHallAgainListener.
 * Selecting index 3 while logged out starts login and changes no tab. The bar registers on the
 * default EventBus at construction; a CodeHolder event with code 1 redraws the unread badge on the
 * second-to-last tab from the chat remind count.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.model2.CodeHolder;
import com.quavatro.cyvozo.common.widget.listener.SectionChangeListener;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 标签栏
 */
public class MainTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * Built in onFinishInflate from the TabButton children, in child order; a button's position
     * here is the index used by selectTab and the listener.
     */
    private ArrayList<TabButton> tabButtons = null;
    protected SectionChangeListener onCheckedChangeListener;
    /**
     * Both arrays are indexed by child position in onFinishInflate, so every child that is a
     * TabButton must sit at index 0 to 3.
     */
    private int[] tabIconResIds = {R.drawable.inke_tab_main_home, R.drawable.inke_tab_main_invent, R.drawable
        .inke_tab_main_msg, R.drawable.inke_tab_main_me};
    private int[] tabTextResIds = {R.string.inke_tab_main_home_text, R.string.inke_tab_main_discovery_text, R.string
        .inke_tab_main_msg_text, R.string.inke_tab_main_me_text};
    private ClickableCheck clickableCheck;
    private OnHallAgainListener hallAgainListener;

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * -1 until a selection happens while a listener is set; it is only updated in that case.
     */
    int checkedIndex = -1;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabButtons = new ArrayList<TabButton>();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            // Every child gets this listener, not only TabButtons; onClick ignores views that
            // match none of them.
            v.setOnClickListener(this);
            if (v instanceof TabButton) {
                tabButtons.add((TabButton) v);
                ((TabButton) v).setTabBarIcon(getContext().getResources().getDrawable(tabIconResIds[i]));
                ((TabButton) v).setTabText(tabTextResIds[i]);
            }
        }
    }

    public void refresh() {
        updateMessageBadge();
    }


    public void setChecked(int index) {
        selectTab(index, false);
    }

    private void selectTab(int index, boolean isanim) {
        // Index 3 matches the fourth icon and text; logged-out users are sent to login and the
        // selection stays as it was.
        if (!UserManager.getInstance().isLogin() && index == 3) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(getContext(), "HALL_ME");
            return;
        }

        for (int i = 0; i < tabButtons.size(); i++) {
            // Only the matching button is selected; an index outside the list deselects every
            // button and notifies nobody.
            tabButtons.get(i).setSelected(index == i);

            if (index == i && null != onCheckedChangeListener) {
                checkedIndex = i;
                onCheckedChangeListener.onPositionChanged(index, isanim);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v instanceof MainTabHost) {
            return;
        }
        if (null != clickableCheck) {
            if (!clickableCheck.isTabClickable()) {
                return;
            }
        }
        // A repeat tap on tab 0 while it is checked fires onHallAgain; the loop below then does
        // nothing because that button is already selected.
        if (checkedIndex >= 0 && checkedIndex < tabButtons.size() && hallAgainListener != null) {
            if (v == tabButtons.get(0) && checkedIndex == 0) {
                hallAgainListener.onHallAgain();
            }
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            TabButton abtn = tabButtons.get(i);
            // Selected buttons are skipped so a repeat tap does not run selectTab again; a click
            // always passes isanim true.
            if (v == abtn && !abtn.isSelected()) {
                selectTab(i, true);
                break;
            }
        }
    }

    public void setOnCheckedChangeListener(SectionChangeListener listenr) {
        this.onCheckedChangeListener = listenr;
    }

    public void setClickableCheck(ClickableCheck check) {
        this.clickableCheck = check;
    }

    public void setClickHallAgainListener(OnHallAgainListener listener) {
        this.hallAgainListener = listener;
    }

    public interface ClickableCheck {
        boolean isTabClickable();
    }

    public interface OnHallAgainListener {
        void onHallAgain();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor, which runs only once per instance.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CodeHolder codeHolder) {
        // Only code 1 refreshes the badge; all other codes are ignored.
        if (codeHolder.code == 1) {
            updateMessageBadge();
        }
    }

    public void updateMessageBadge() {
        // At least three tabs are needed because the message tab is taken as second from last;
        // with four tabs that is index 2.
        if (CollectionUtils.isEmpty(tabButtons) || tabButtons.size() < 3) {
            return;
        }
        TabButton tabMsg = tabButtons.get(tabButtons.size() - 2);
        int remind = ChatRemindManager.getInstance().getTotalRemind();
        if (remind <= 0) {
            tabMsg.hideBadge();
        } else {
            // Counts above 99 show a resource string instead of the number, e.g. 120 gives that
            // string while 99 gives "99".
            tabMsg.showBadge(remind <= 99 ? String.valueOf(remind) : getResources().getString(R.string.sixin_unread_more));
        }
    }

    public void setTabVisible(int id, boolean isVisible) {
        for (int i = 0; i < tabButtons.size(); i++) {
            View item = tabButtons.get(i);
            // Matches by view id and stops at the first match; GONE drops the tab from the layout
            // so the rest share its space.
            if (item != null && item.getId() == id) {
                item.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }
}
