/*
 * Shows a dialog pinned to the bottom of the screen whose content view slides up and fades in when
 * shown, and slides down and fades out before the window really closes. The setContentView
 * overrides record the view so both animations have a target. dismiss defers the real dismissal to
 * the end of the exit animation, and the isAnimating flag drops repeated dismiss calls while that
 * animation runs. MenuBuilder assembles an action-sheet menu: MenuFactory inflates a list plus a
 * cancel button, MenuItemAdapter picks row backgrounds by position, and item and cancel clicks go
 * to the caller's listeners. Builder instead wraps any view supplied by a ViewProvider.
 */
package com.galleza.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.common.ui.R;
import com.galleza.common.ui.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class IkBottomSheetDialog extends BaseDialog {
    /**
     * The view both animations run on, set by each setContentView overload; while it is null
     * neither animation plays.
     */
    private View contentView;
    /**
     * True from the start to the end of the exit animation; dismiss returns early while it is set,
     * so a second call cannot start another exit animation or dismiss twice.
     */
    private boolean isAnimating = false;

    private BottomSheetShowListener bottomSheetShowListener;

    public void setOnBottomSheetShowListener(BottomSheetShowListener bottomSheetShowListener) {
        this.bottomSheetShowListener = bottomSheetShowListener;
    }

    public IkBottomSheetDialog(Context context) {
        super(context, R.style.IkBottomSheetDialog);
    }

    public IkBottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除padding
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // The window's own params object is changed and written back by setAttributes: the height
        // wraps the content, the sheet hugs the bottom centre, and the width is the smaller screen
        // side, so a 1920x1080 screen gives 1080 in either orientation.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 在竖屏和横屏时dialog都显示为竖屏下的宽度
        lp.width = Math.min(DensityUtils.getScreenWidth(getContext()), DensityUtils.getScreenHeight(getContext()));
        getWindow().setAttributes(lp);
        // 点击sheet外面关闭dialog
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so the root itself can be kept and animated; as a result, layout
        // params declared on the XML root are not applied.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    /**
     * Starts the content one full height of its own below its resting place and fully transparent,
     * then over 200 ms moves it up and fades it in, slowing toward the end; fillAfter keeps the
     * final state.
     */
    private void playShowAnimation() {
        if (contentView == null) return;
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0f
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        contentView.startAnimation(animationSet);
    }

    /**
     * Reverses the show animation, and the real dismissal runs only when it ends, so the window
     * stays open for about 200 ms after dismiss is called.
     */
    private void playDismissAnimation() {
        if (contentView == null) return;
        Runnable dismissAction = this::dismissSafely;
        // A height of 0 means the content has not been laid out, so a translation relative to its
        // size would move nothing; the dialog is then dismissed at once without animating.
        if (contentView.getHeight() == 0) {
            dismissAction.run();
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Posting runs the dismissal on a later pass of the view's message queue rather
                // than inside the animation callback.
                contentView.post(dismissAction);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animationSet);
    }

    /**
     * Calls the base dismiss directly, bypassing this class's animated override, and logs any
     * exception instead of letting it propagate.
     */
    private void dismissSafely() {
        try {
            IkBottomSheetDialog.super.dismiss();
        } catch (Exception e) {
            Log.w("IkBottomSheetDialog", "dismiss error\n" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void show() {
        // The window is shown first so the content view is attached before its animation starts;
        // the show listener then fires at once, without waiting for the animation to finish.
        super.show();
        playShowAnimation();
        if (null != bottomSheetShowListener) {
            bottomSheetShowListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        // Calls to dismiss go through the exit animation instead of closing the window
        // immediately, and a call made while that animation runs is ignored.
        if (isAnimating) return;
        playDismissAnimation();
    }

    /**
     * Supplies the view that Builder.build puts into each new dialog.
     */
    public interface ViewProvider {
        View getView();
    }

    public static class MenuTitleBuilder {
        private Context context;

        public MenuTitleBuilder(Context context) {
            this.context = context;
        }

    }

    /**
     * One menu row; a textColor of 0 means no colour was set, and the adapter then applies its
     * default colour.
     */
    public static class MenuItem {
        public String text;
        public int textColor;

        public MenuItem(String text) {
            this.text = text;
        }
    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected(DialogInterface dialog, int i);
    }

    /**
     * Adapter for the menu list; each row is a TextView whose background is chosen from four
     * drawables by the row's place among all rows.
     */
    private static class MenuItemAdapter extends BaseAdapter {
        private static final int TOP = 0;
        private static final int CENTER = 1;
        private static final int BOTTOM = 2;
        private static final int SINGLE = 3;
        private List<MenuItem> items;

        public MenuItemAdapter(List<MenuItem> items) {
            // Copies the list so later changes to the caller's list do not reach the adapter; a
            // null list gives zero rows.
            this.items = items != null ? new ArrayList<>(items) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * For example, one row gives SINGLE, two rows give TOP then BOTTOM, and four rows give
         * TOP, CENTER, CENTER, BOTTOM.
         */
        @Override
        public int getItemViewType(int position) {
            if (getCount() == 1) {
                return SINGLE;
            }
            if (position == 0) {
                return TOP;
            }
            if (position == this.getCount() - 1) {
                return BOTTOM;
            }
            return CENTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            // Recycled rows are reused as they are, so the background, text and colour are all set
            // again on every call.
            if (convertView == null) {
                itemView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.ik_bottom_menu_list_item, parent, false);
            } else {
                itemView = (TextView) convertView;
            }
            applyItemBackground(itemView, getItemViewType(position));
            String item = items.get(position).text;
            if (null == item) item = "";
            itemView.setText(item);
            int color = items.get(position).textColor;
            // Because 0 stands for unset, an item given colour 0 also gets the default colour.
            if (0 != color) {
                itemView.setTextColor(color);
            } else {
                itemView.setTextColor(Color.parseColor("#0076FF"));
            }
            return itemView;
        }

        /**
         * An unknown type leaves the existing background untouched.
         */
        private void applyItemBackground(View itemView, int itemType) {
            switch (itemType) {
                case TOP:
                    itemView.setBackgroundResource(R.drawable.ik_bottom_menu_list_item_top);
                    break;
                case BOTTOM:
                    itemView.setBackgroundResource(R.drawable.ik_bottom_menu_list_item_bottom);
                    break;
                case CENTER:
                    itemView.setBackgroundResource(R.drawable.ik_bottom_menu_list_item_middle);
                    break;
                case SINGLE:
                    itemView.setBackgroundResource(R.drawable.ik_bottom_menu_list_item_single);
                    break;
            }
        }
    }

    /**
     * Collects the menu rows, the item-click listener and the cancel button settings; create
     * builds a new dialog and a new MenuFactory view from them on each call.
     */
    public static class MenuBuilder {
        private Context context;

        private List<MenuItem> items;
        private OnMenuItemSelectedListener clickListener;

        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private int negativeTextColor;

        public MenuBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each string becomes a MenuItem with textColor 0, so every row uses the adapter's default
         * colour.
         */
        public MenuBuilder setItems(List<String> items, OnMenuItemSelectedListener clickListener) {
            List<MenuItem> menuItems = new ArrayList<>();
            for (String s : items) {
                menuItems.add(new MenuItem(s));
            }
            this.items = menuItems;
            this.clickListener = clickListener;
            return this;
        }

        public MenuBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
            // Colour 0 leaves the button's text colour from the layout unchanged.
            setNegativeButtonWithColor(text, 0, onClickListener);
            return this;
        }

        public MenuBuilder setNegativeButtonWithColor(CharSequence text, int color, DialogInterface.OnClickListener onClickListener) {
            this.negativeText = text;
            this.negativeListener = onClickListener;
            this.negativeTextColor = color;
            return this;
        }

        public IkBottomSheetDialog create() {
            IkBottomSheetDialog dialog = new IkBottomSheetDialog(context);
            // Reports only the dialog and the row position and does not close the dialog, so the
            // caller's listener decides whether to dismiss.
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickListener.onItemSelected(dialog, position);
                }
            };
            MenuFactory menuFactory = new MenuFactory(context);
            menuFactory.setItems(items);
            menuFactory.setOnItemClickListener(onItemClickListener);
            // The cancel button is wired even if no negative text or listener was given; clicking
            // it then still dismisses the dialog.
            menuFactory.setNegativeButton(negativeText, negativeTextColor, view -> onNegativeClick(dialog, view));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(menuFactory.getView(), layoutParams);
            return dialog;
        }

        /**
         * The caller's listener runs before the exit animation starts and receives the dialog with
         * -1 as its which argument.
         */
        private void onNegativeClick(IkBottomSheetDialog dialog, View view) {
            if (null != negativeListener) {
                negativeListener.onClick(dialog, -1);
            }
            dialog.dismiss();
        }

        public IkBottomSheetDialog createAndShow() {
            IkBottomSheetDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Inflates the menu layout once; getView always returns that same root.
     */
    private static class MenuFactory implements ViewProvider {
        private ListView listView;
        private Button negativeButton;
        private View rootView;

        public MenuFactory(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ik_bottom_menu_dialog, null);
            listView = (ListView) rootView.findViewById(R.id.listview);
            negativeButton = (Button) rootView.findViewById(R.id.negative_button);
        }

        /**
         * Each call installs a new adapter over a copy of the given list.
         */
        public void setItems(List<MenuItem> items) {
            MenuItemAdapter menuItemAdapter = new MenuItemAdapter(items);
            listView.setAdapter(menuItemAdapter);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            listView.setOnItemClickListener(onItemClickListener);
        }

        public void setNegativeButton(CharSequence title, int color, View.OnClickListener onClickListener) {
            negativeButton.setText(title);
            if (0 != color) {
                negativeButton.setTextColor(color);
            }
            negativeButton.setOnClickListener(onClickListener);
        }

        @Override
        public View getView() {
            return rootView;
        }
    }

    /**
     * build() makes a new dialog on every call. setViewProvider must be called first, because
     * getView is called without a null check.
     */
    public static class Builder {
        private Context context;

        private ViewProvider viewProvider;

        private BottomSheetShowListener showListener;

        /**
         * Holds the most recently built dialog; each build replaces it.
         */
        private IkBottomSheetDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setViewProvider(ViewProvider viewProvider) {
            this.viewProvider = viewProvider;
            return this;
        }

        public IkBottomSheetDialog build() {
            dialog = new IkBottomSheetDialog(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(viewProvider.getView(), layoutParams);
            dialog.setOnBottomSheetShowListener(showListener);
            return dialog;
        }
    }

    /**
     * Notified from show right after the window appears and the enter animation starts.
     */
    public interface BottomSheetShowListener {
        void onShow();
    }
}
