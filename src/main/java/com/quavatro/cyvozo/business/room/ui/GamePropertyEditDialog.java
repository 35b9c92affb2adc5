/*
 * Bottom-sheet dialog where the user picks game properties from a tree of option rows and, outside
 * mode 1, writes a share text. Showing the dialog asks GamePropertyPresenter to load the config,
 * which answers through onPropertiesLoaded or onDismissRequested. Taps in a row come back through
 * onSelectionChanged, which inserts child rows under newly chosen items and drops rows under
 * deselected ones, then rechecks whether every row has a selection. Submit saves the text to MMKV
 * and hands a copy of the rows to SubmitCallback.
 */
package com.quavatro.cyvozo.business.room.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galleza.common.ui.util.ThemeUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.share.ShareRulesDialog;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.model.info.RoomInfo;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.adapters.PropertyAdapter;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.logger.AppLogger;
import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePropertyEditDialog extends BottomSheetDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, PropertyDialogCallbacks.PropertyDialogListener {
    /**
     * Filled lazily by getBottomSheetBehavior and reused afterwards.
     */
    private BottomSheetBehavior mBehavior;
    private Window mWindow;
    private RecyclerView mRecyclerView;
    private TextView mTitle;
    private TextView mShareRule;
    private EditText mEditor;
    private TextView mContentLengLimitView;
    private Button mSubmitBtn;
    private CustomLayoutManager mLayoutManager;

    // 游戏配置属性
    private List<RoomGameProperty> mProperties;

    private PropertyAdapter mAdapter;
    /**
     * Untrimmed length of the editor text, kept current by the TextWatcher and compared against 5
     * in updateSubmitState.
     */
    private int mContentLength = 0;

    /**
     * Id of the selected top-level item, seeded from the initial properties in buildAdapter and
     * updated by the title listener.
     */
    private String mSelectedId;
    private int mSelectedIndex = 0;
    /**
     * Result of refreshSelectionText: true only when every shown row has at least one selected
     * item.
     */
    private boolean mSubmitEnabled = true;

    private SubmitCallback mCallback;
    private GamePropertyPresenter mPresenter;
    /**
     * Passed into each PropertyAdapter so row taps reach applySelection with both the selected and
     * unselected id lists.
     */
    private OnItemSelectedListener mItemSelectedListener = this::onSelectionChanged;
    private TitleChangeListener mTitleListener = new TitleChangeListener() {
        @Override
        public void onTitleChanged(String title, String id) {
            // Only a change of id resets mSelectedIndex, so repeated callbacks for the same item
            // leave it alone.
            if (!TextUtils.equals(mSelectedId, id)) {
                mSelectedId = id;
                mSelectedIndex = 0;
            }
            // Only mode 1 lets rows rewrite the dialog title; modes 2 and 3 keep the fixed titles
            // set in onCreate.
            if (mTitle != null && mMode == 1) {
                mTitle.setText(title);
            }
        }
    };
    /**
     * Default MMKV store holding the last share text under "game_share_content", read in onCreate
     * and written in submit.
     */
    private MMKV kv = MMKV.defaultMMKV();
    /**
     * 1 hides the text editor and share rule and ignores text length; 2 and 3 require share text.
     * 2 also starts with the list hidden behind a summary line.
     */
    private int mMode;
    /**
     * Selection the rows start from; buildAdapter may swap it for the default properties.
     */
    private List<RoomGameProperty> mInitialProperties;
    private LinearLayout mSecondTitleLayout;
    private View mEditContainer;
    private TextView mAbsGameInfo;

    private void onSelectionChanged(List selectedIds, List unselectedIds) {
        Log.e("GamePropertyEdit", "selectedIds = " + selectedIds);
        applySelection(selectedIds, unselectedIds);
    }

    /**
     * The content view is set before onCreate so its lookups find the inflated views; the dialog
     * registers itself for its own show, cancel and dismiss events.
     */
    public GamePropertyEditDialog(Context context, SubmitCallback callback, List<RoomGameProperty> initialProperties, int mode) {
        super(context, R.style.GameEditDialogStyle);
        this.mMode = mode;
        this.mInitialProperties = initialProperties;
        setContentView(R.layout.dialog_property_edit);
        mCallback = callback;
        mPresenter = new GamePropertyPresenter(this);
        setOnShowListener(this);
        setOnCancelListener(this);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = getWindow();
        // View lookups and mode setup run only when a window exists; otherwise the view fields
        // stay null.
        if (mWindow != null) {
            View sheet = mWindow.findViewById(R.id.design_bottom_sheet);
            // Clears the sheet container's background so only the inflated layout's background is
            // drawn.
            sheet.setBackgroundResource(android.R.color.transparent);
            mTitle = mWindow.findViewById(androidx.media.R.id.title);
            mEditor = mWindow.findViewById(R.id.publish_editor);
            mContentLengLimitView = mWindow.findViewById(R.id.content_length_limit);
            mEditContainer = mWindow.findViewById(R.id.edit_container);
            mSubmitBtn = mWindow.findViewById(com.wellara.chorus.R.id.submit_button);
            mRecyclerView = mWindow.findViewById(com.wellara.chorus.R.id.recycler_view);
            mSecondTitleLayout = mWindow.findViewById(R.id.second_title);
            mAbsGameInfo = mWindow.findViewById(R.id.abs_game_info);
            mLayoutManager = new CustomLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mShareRule = mWindow.findViewById(R.id.share_rule);
            mEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counts spaces too, so "  abc  " gives 7 and enables submit, while submit
                    // later trims it to "abc".
                    mContentLength = s.toString().length();
                    mContentLengLimitView.setText(String.format("%d/20", mContentLength));
                    updateSubmitState();
                }
            });
            // The watcher is already attached, so restoring saved text also updates the counter
            // and submit state.
            String s = kv.decodeString("game_share_content", "");
            if (!TextUtils.isEmpty(s)) {
                mEditor.setText(s);
            }
            mSubmitBtn.setOnClickListener(this);
            mWindow.findViewById(R.id.tv_modify).setOnClickListener(this);
            mWindow.findViewById(R.id.share_rule).setOnClickListener(this);
            if (mMode == 3) {
                mSubmitBtn.setText("立即发布");
                mTitle.setText(ContextUtils.getString(R.string.game_property_edit_dialog_title));
                mSecondTitleLayout.setVisibility(View.GONE);
            } else if (mMode == 2) {
                mSubmitBtn.setText("立即发布");
                mTitle.setText(ContextUtils.getString(R.string.game_property_edit_dialog_title2));
                mSecondTitleLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                // Only the room creator sees the modify link, which reveals the list through
                // onClick.
                mWindow.findViewById(R.id.tv_modify).setVisibility(RoomManager.isCreator() ? View.VISIBLE : View.GONE);
            } else {
                mSubmitBtn.setText("保存");
                mTitle.setText("选择游戏");
                mShareRule.setVisibility(View.GONE);
                mEditContainer.setVisibility(View.GONE);
            }
        }
        updateSheetSize();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.wellara.chorus.R.id.submit_button) {
            submit();
        } else if (id == R.id.tv_modify) {
            // Swaps the summary line for the full list so the selection can be changed.
            if (mRecyclerView != null && mSecondTitleLayout != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mSecondTitleLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.share_rule) {
            ShareRulesDialog.INSTANCE.showRulesDialog(getContext());
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitState() {
        if (mSubmitBtn != null) {
            // For example, mode 2 with 4 characters stays disabled, while mode 1 ignores length.
            // Every mode still needs each row selected.
            mSubmitBtn.setEnabled((mContentLength >= 5 || mMode == 1) && mSubmitEnabled);
        }
    }

    private void updateSheetSize() {
        ThemeUtils.dpToPx(getContext(), 468);
        // When the sheet exists, it opens fully, sizes to its content and cannot be dragged away.
        if (getBottomSheetBehavior() != null) {
            mBehavior.setHideable(false);
            mBehavior.setFitToContents(true);
            mBehavior.setSkipCollapsed(true);
        }
    }

    private BottomSheetBehavior getBottomSheetBehavior() {
        if (mBehavior != null) {
            return mBehavior;
        }
        View sheet = mWindow.findViewById(R.id.design_bottom_sheet);
        if (sheet == null) {
            return null;
        }
        mBehavior = BottomSheetBehavior.from(sheet);
        return mBehavior;
    }

    @Override
    public void onPropertiesLoaded(List<RoomGameProperty> properties) {
        this.mProperties = properties;
        mAdapter = buildAdapter();
        if (mAdapter != null) {
            refreshSelectionText();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            ToastUtils.show("配置信息中没有游戏选项");
        }
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mPresenter != null) {
            mPresenter.cancel();
            mPresenter = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mCallback = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mPresenter != null) {
            mPresenter.cancel();
            mPresenter = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mCallback = null;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mPresenter != null) {
            mPresenter.loadConfig();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any RoomInfo event posted on greenrobot EventBus closes the dialog on the main thread.
     */
    public void onEventMainThread(RoomInfo roomInfo) {
        dismiss();
    }

    private PropertyAdapter buildAdapter() {
        List<RoomGameProperty> showProperties = new ArrayList<>();
        // Records share contents per item id from the first top-level row that has items. A null
        // row aborts the build.
        for (RoomGameProperty property : mProperties) {
            if (property == null) {
                return null;
            }
            if (TextUtils.isEmpty(property.parentId)) {
                if (property.items == null) {
                    continue;
                }
                for (RoomGameProperty.PropertyItem item : property.items) {
                    mSelectedContents.put(item.id, item.shareContents);
                }
                break;
            }
        }
        // The first item of the initial top-level property becomes the selected id. Each initial
        // property equal to a loaded one marks the matching item ids selected on the loaded
        // instance and becomes a shown row, in initial order.
        RoomGameProperty property = GamePropertyHelper.Companion.findTopLevelProperty(mInitialProperties, false);
        if (mInitialProperties != null && !mInitialProperties.isEmpty() && property != null) {
            if (property.items != null && !property.items.isEmpty()) {
                mSelectedId = property.items.get(0).id;
            }
            for (RoomGameProperty initialProperty : mInitialProperties) {
                if (mProperties.contains(initialProperty)) {
                    RoomGameProperty roomGameProperty = mProperties.get(mProperties.indexOf(initialProperty));
                    if (roomGameProperty.items != null && initialProperty.items != null) {
                        for (RoomGameProperty.PropertyItem item : roomGameProperty.items) {
                            for (RoomGameProperty.PropertyItem ini : initialProperty.items) {
                                if (TextUtils.equals(item.id, ini.id)) {
                                    item.selected = true;
                                }
                            }
                        }
                    }
                    showProperties.add(roomGameProperty);
                }
            }
        }
        // && binds tighter than ||, so the fallback runs when there are no rows, or when the
        // single row is top-level with no child rows.
        if (showProperties.isEmpty() || showProperties.size() == 1 && TextUtils.isEmpty(showProperties.get(0).parentId)) {
            AppLogger.logInfo("createDefaultGameInfo。showProperties size:" + showProperties.size());
            List<RoomGameProperty> defaults = GameRoomManager.createDefaultGameProperties();
            if (defaults == null) {
                AppLogger.logInfo("createDefaultGameInfo is null");
                return null;
            }
            // Already built from the defaults: they give no more rows, so the rows found are kept.
            if (!defaults.equals(mInitialProperties)) {
                mInitialProperties = defaults;
                // Rebuilds with the defaults as the initial selection.
                return buildAdapter();
            }
        }
        // Without a top-level row there is nothing to anchor the tree, so null makes
        // onPropertiesLoaded show a toast.
        RoomGameProperty root = GamePropertyHelper.Companion.findTopLevelProperty(showProperties, false);
        if (root == null) {
            AppLogger.logError("配置信息中找不到游戏选项");
            return null;
        }
        // isSubmitAllowed returns true, so every row is built with taps enabled.
        return new PropertyAdapter(showProperties, mItemSelectedListener, mTitleListener, isSubmitAllowed());
    }

    private boolean isSubmitAllowed() {
        return true;
    }

    /**
     * 处理用户选择
     */
    private void applySelection(List<String> ids, List<String> unselectedIds) {
        List<String> selectedIds = expandSelectedIds(unselectedIds);
        List<RoomGameProperty> properties = mAdapter.getItems();
        List<RoomGameProperty> list = new ArrayList<>();
        for (RoomGameProperty item : properties) {
            if (!selectedIds.contains(item.parentId)) {
                list.add(item);
            }
        }
        for (String id : ids) {
            for (RoomGameProperty roomGameProperty : mProperties) {
                if (TextUtils.equals(roomGameProperty.parentId, id)) {
                    if (list.contains(roomGameProperty)) {
                        continue;
                    }
                    // A reinserted row starts with no selection, so choices made before it was
                    // removed do not come back.
                    roomGameProperty.selectedClear();
                    int lastIndex = indexOfParent(list, id);
                    if (lastIndex < 0) {
                        list.add(roomGameProperty);
                    } else {
                        list.add(lastIndex + 1, roomGameProperty);
                    }
                }
            }
        }
        if (mAdapter.updateItems(list)) {
            // When the rows changed, scrolls to the first row that still lacks a selection; later
            // unselected rows do not overwrite newIndex.
            int newIndex = -1;
            for (RoomGameProperty roomGameProperty : mAdapter.getItems()) {
                boolean selected = roomGameProperty.isItemsSelected();
                if (!selected && newIndex == -1) {
                    newIndex = mAdapter.getItems().indexOf(roomGameProperty);
                }
            }
            if (newIndex >= 0) {
                mRecyclerView.scrollToPosition(newIndex);
            }
        }
        refreshSelectionText();
    }

    /**
     * Returns the last index of a row that either hangs under id or contains an item with that id,
     * or -1. A second child row of the same item therefore lands after the first.
     */
    private int indexOfParent(List<RoomGameProperty> list, String id) {
        int lastIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            RoomGameProperty item = list.get(i);
            if (TextUtils.equals(item.parentId, id)) {
                lastIndex = i;
            } else if (item.items != null) {
                for (RoomGameProperty.PropertyItem child : item.items) {
                    if (TextUtils.equals(child.id, id)) {
                        lastIndex = i;
                    }
                }
            }
        }
        return lastIndex;
    }

    /**
     * Returns each unselected id plus all descendant item ids. Descendants are gathered only when
     * a shown row hangs under that id.
     */
    private List<String> expandSelectedIds(List<String> unselectedIds) {
        List<String> selectedIds = new ArrayList<>();
        List<RoomGameProperty> currentProperties = mAdapter.getItems();
        if (unselectedIds == null || unselectedIds.isEmpty()) {
            return selectedIds;
        }
        for (String id : unselectedIds) {
            selectedIds.add(id);
            for (RoomGameProperty item : currentProperties) {
                if (TextUtils.equals(item.parentId, id)) {
                    selectedIds.addAll(collectChildIds(id));
                }
            }
        }
        return selectedIds;
    }

    /**
     * Walks the full loaded list depth-first. If row P (parentId X) has items p1, p2 and a row
     * under p1 has item q, the result for X is [p1, q, p2].
     */
    private List<String> collectChildIds(String parentId) {
        List<String> result = new ArrayList<>();
        for (RoomGameProperty property : mProperties) {
            if (TextUtils.equals(property.parentId, parentId)) {
                if (property.items == null) {
                    continue;
                }
                for (RoomGameProperty.PropertyItem item: property.items) {
                    result.add(item.id);
                    result.addAll(collectChildIds(item.id));
                }
            };
        }
        return result;
    }

    /**
     * Joins selected item names into, for example, "Easy | 4 players", putting a separator after
     * every row but the last even when a row adds no name. The summary changes only when all rows
     * are selected; otherwise the previous text stays.
     */
    private void refreshSelectionText() {
        boolean canSubmit = true;
        StringBuilder textBuilder = new StringBuilder();
        List<RoomGameProperty> properties = mAdapter.getItems();
        for (RoomGameProperty property : properties) {
            canSubmit = canSubmit && property.isItemsSelected();
            if (property.items == null) {
                continue;
            }
            for (RoomGameProperty.PropertyItem item : property.items) {
                if (item.selected) {
                    textBuilder.append(item.name);
                }
            }
            if ((properties.indexOf(property)) != properties.size() - 1) {
                textBuilder.append(" | ");
            }
        }

        String text = textBuilder.toString();
        if (canSubmit) {
            if (mAbsGameInfo != null) {
                mAbsGameInfo.setText(text);
            }
        }
        mSubmitEnabled = canSubmit;
        updateSubmitState();
    }

    private void submit() {
        // Returns silently once the dialog was dismissed or before the rows loaded.
        if (mCallback == null || mAdapter == null || mEditor == null) {
            return;
        }
        String value = mEditor.getText().toString().trim();
        if (mMode != 1 && value.isEmpty()) {
            ToastManager.getInstance(getContext()).showToast("推荐语不能为空");
            return;
        }
        // The trimmed text is saved in every mode, including mode 1 where the editor is hidden.
        kv.encode("game_share_content", value);
        List<RoomGameProperty> properties = mAdapter.copyItems();
        // The callback gets a copy of the rows; isShare is true unless mode is 1. The dialog is
        // not dismissed here.
        mCallback.onSubmit(properties, mMode != 1, value);
    }


    public interface SubmitCallback {
        void onSubmit(List<RoomGameProperty> properties, boolean isShare, String shareText);
    }

    /**
     * Share contents keyed by item id, filled in buildAdapter from the top-level row.
     */
    private Map<String, List<String>> mSelectedContents = new HashMap<>();
}
