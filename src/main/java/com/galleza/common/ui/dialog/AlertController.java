/*
 * Builds and runs an alert dialog with up to two buttons and an optional link, on top of a
 * platform Dialog. Setters store the title, message, link text, button labels, click messages and
 * colours in fields, and installContent later sets the layout and copies that state into views.
 * Before installContent the setters only record values; afterwards setTitle, setMessage and
 * setLink also update their view, while button state is read only during setup. Clicks on either
 * button or the link go through one view listener, which posts a copy of the stored Message and,
 * unless told otherwise, a dismiss message to a private Handler. AlertParams collects builder
 * values and forwards them to a controller through apply.
 */
package com.galleza.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galleza.common.ui.R;
import com.galleza.common.ui.dialog.listener.ClickListenerWrapper;
import com.galleza.common.ui.util.DensityUtils;
import com.galleza.common.ui.util.ThemeUtils;
import com.galleza.common.ui.widget.LineSpaceExtraTextView;

import java.lang.ref.WeakReference;

class AlertController {
    /**
     * Created in the constructor without a Looper argument, so it binds to the looper of the
     * constructing thread, and every click and dismiss message is handled there.
     */
    private Handler handler;
    private final Context context;
    private final Dialog dialog;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    /**
     * Template for positive clicks, sent only as a copy; null when no listener and no message were
     * given, and a click then only dismisses.
     */
    private Message positiveMessage;
    private CharSequence negativeText;
    private Message negativeMessage;
    private CharSequence linkText;
    private Message linkMessage;
    /**
     * Each dismiss flag is read only when the matching message is non-null; otherwise
     * clickListener dismisses regardless.
     */
    private boolean positiveDismiss;
    private boolean negativeDismiss;
    private boolean linkDismiss;
    /**
     * Read each time message text is pushed into the view, so a change takes effect at the next
     * setMessage or at installContent.
     */
    private boolean lineSpaceEnabled;

    /**
     * View references stay null until installContent; setters check them to decide whether to
     * update the screen now or only store the value.
     */
    private TextView titleView;
    private LineSpaceExtraTextView messageView;
    private TextView linkView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * -1 means automatic: after layout, a single-line message is centred and a wrapped one is
     * start-aligned. Any other value is applied directly as a Gravity.
     */
    private int messageGravity = -1;
    /**
     * Only one of customView and customLayoutId is in effect: each setter clears the other, and a
     * customLayoutId of 0 means none.
     */
    private View customView;
    private int customLayoutId;

    /**
     * Set in the constructor and passed to setContentView by installContent; it must contain every
     * panel and view id looked up in the setup methods.
     */
    private int layoutId;
    private int accentColor;
    /**
     * These stay 0 until setColors runs; IkAlertDialog calls it from its constructor right after
     * creating the controller.
     */
    private int titleColor, messageColor, messageNoTitleColor;
    private int backgroundColor, dividerColor;
    private int buttonPressColor, buttonTextColor;

    /**
     * Static and holding the dialog only weakly, so queued messages do not keep the dialog alive;
     * a listener may therefore receive null if the dialog was collected.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;
        // Clicks on the link text
        private static final int MSG_LINK_CLICK = -4;

        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Exceptions from a listener or a failed cast are printed and swallowed, so they do
            // not propagate out of the looper.
            try {
                switch (msg.what) {
                // All click kinds share one path: obj is the wrapper stored by setButton or
                // setLink, and what is passed on as the which argument, so a link click reports
                // -4.
                case MSG_LINK_CLICK:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                // Here obj is the dialog itself, supplied by clickListener, not the weakly held
                // reference.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AlertController(Context context, Dialog dialog, Window window) {
        super();
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // Must exist before any setButton or setLink call, since those obtain their messages from
        // this handler.
        handler = new ButtonHandler(dialog);
        layoutId = R.layout.ik_alert_dialog;
        // Default accent only; setColors overwrites it.
        accentColor = ThemeUtils.getThemeColor(context);
    }

    /**
     * Values are only stored and are read when installContent builds the views, so calling this
     * afterwards does not restyle views that already exist.
     */
    void setColors(int accentColor, int titleColor, int messageColor, int messageNoTitleColor, int backgroundColor, int dividerColor, int buttonPressColor, int buttonTextColor) {
        this.accentColor = accentColor;
        this.titleColor = titleColor;
        this.messageColor = messageColor;
        this.messageNoTitleColor = messageNoTitleColor;
        this.backgroundColor = backgroundColor;
        this.dividerColor = dividerColor;
        this.buttonPressColor = buttonPressColor;
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * Before installContent only the field is kept. setupMessage reads this field to choose
     * message colour and spacing, so the title should be set before installContent for those to
     * match.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLineSpaceEnabled(boolean lineSpaceEnabled) {
        this.lineSpaceEnabled = lineSpaceEnabled;
    }

    /**
     * The gravity is applied only during setup; after installContent, this call changes just the
     * text.
     */
    public void setMessage(CharSequence message, int gravity) {
        this.message = message;
        this.messageGravity = gravity;
        if (messageView != null) {
            messageView.setFullWidthText(message, lineSpaceEnabled);
        }
    }

    /**
     * Unlike setButton, a message is created even for a null listener, so a link click always
     * posts a click message and follows linkDismiss.
     */
    public void setLink(CharSequence linkText, boolean dismiss, DialogInterface.OnClickListener listener) {
        ClickListenerWrapper wrapper = new ClickListenerWrapper(listener);
        wrapper.attach(dialog);
        this.linkText = linkText;
        linkMessage = handler.obtainMessage(ButtonHandler.MSG_LINK_CLICK, wrapper);
        if (linkView != null) {
            linkView.setText(linkText);
        }
        linkDismiss = dismiss;
    }

    public void setCustomLayout(int layoutId) {
        customView = null;
        customLayoutId = layoutId;
    }

    public void setCustomView(View view) {
        customView = view;
        customLayoutId = 0;
    }

    /**
     * which must be BUTTON_POSITIVE or BUTTON_NEGATIVE, and anything else throws. A
     * caller-supplied msg is kept as is; otherwise one is built only when a listener exists.
     */
    public void setButton(int which, CharSequence text, boolean dismiss, DialogInterface.OnClickListener listener, Message msg) {
        ClickListenerWrapper wrapper = new ClickListenerWrapper(listener);
        wrapper.attach(dialog);
        // With no listener and no msg, the stored message stays null, and clickListener then
        // dismisses regardless of the dismiss flag.
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(which, wrapper);
        }

        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            positiveText = text;
            positiveMessage = msg;
            positiveDismiss = dismiss;
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            negativeText = text;
            negativeMessage = msg;
            negativeDismiss = dismiss;
            break;
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Returns null before installContent and for any other which value.
     */
    public Button getButton(int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            return positiveButton;
        case DialogInterface.BUTTON_NEGATIVE:
            return negativeButton;
        default:
            return null;
        }
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Depth-first search that visits children from last to first and stops at the first view
     * reporting itself as a text editor. It decides whether the window keeps input-method
     * interaction.
     */
    private static boolean hasTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (hasTextEditor(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from IkAlertDialog.onCreate, after the builder has applied its params; setContentView
     * must come first so that setupViews can find the layout's ids.
     */
    public void installContent() {
        dialog.setContentView(layoutId);
        setupViews();
    }

    /**
     * Each panel is filled from the stored fields and hidden when it has nothing to show.
     * setupMessage reads the title field rather than titleView, so running setupTitle last does
     * not change message styling.
     */
    private void setupViews() {
        ViewGroup parentPanel = (ViewGroup) window.findViewById(R.id.parentPanel);
        // Rounded window background built from backgroundColor and DIALOG_RAIDUS, so setColors
        // must already have run.
        StateListDrawable background = ThemeUtils.createRoundRectDrawable(context, backgroundColor, DensityUtils.dp2px(DIALOG_RAIDUS), true);
        window.setBackgroundDrawable(background);
        ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.customPanel);
        ViewGroup contentPanel = (ViewGroup) parentPanel.findViewById(R.id.contentPanel);
        ViewGroup buttonPanel = (ViewGroup) parentPanel.findViewById(R.id.buttonPanel);
        setupCustomPanel(customPanel);
        setupMessage(contentPanel);
        setupButtons(buttonPanel);
        setupTitle();
    }

    private void setupTitle() {
        // TextUtils.isEmpty treats null and zero-length alike; in that case the view is hidden and
        // titleView stays null, so later setTitle calls only change the field.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) window.findViewById(R.id.tv_title);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
        }
        else {
            window.findViewById(R.id.tv_title).setVisibility(View.GONE);
        }
    }

    private void setupMessage(ViewGroup contentPanel) {
        ScrollView scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        // Focus and, on API 21 and up, nested scrolling are turned off, so the scroll view neither
        // takes focus nor passes its scrolls to a scrolling parent.
        scrollView.setFocusable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrollView.setNestedScrollingEnabled(false);
        }

        messageView = (LineSpaceExtraTextView) contentPanel.findViewById(R.id.tv_message);
        // The message is hidden only when it is null; an empty but non-null message still gets its
        // colour and spacers.
        if (message != null && messageView != null) {
            messageView.setFullWidthText(message, lineSpaceEnabled);
            View topSpace = contentPanel.findViewById(R.id.message_space_top);
            View bottomSpace = contentPanel.findViewById(R.id.message_space_bottom);
            // With a title, the message uses messageColor and the regular spacer heights; without
            // one, it uses messageNoTitleColor and the _no_title dimensions.
            if (!TextUtils.isEmpty(title)) {
                messageView.setTextColor(messageColor);
                LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams) topSpace.getLayoutParams();
                topParam.height = context.getResources().getDimensionPixelSize(R.dimen.ik_alert_dialog_message_margin_top);
                topSpace.setLayoutParams(topParam);
                LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams) bottomSpace.getLayoutParams();
                bottomParam.height = context.getResources().getDimensionPixelSize(R.dimen.ik_alert_dialog_message_margin_bottom);
                bottomSpace.setLayoutParams(bottomParam);
            }
            else {
                messageView.setTextColor(messageNoTitleColor);
                LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams) topSpace.getLayoutParams();
                topParam.height = context.getResources().getDimensionPixelSize(R.dimen.ik_alert_dialog_message_margin_top_no_title);
                topSpace.setLayoutParams(topParam);
                LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams) bottomSpace.getLayoutParams();
                bottomParam.height = context.getResources().getDimensionPixelSize(R.dimen.ik_alert_dialog_message_margin_bottom_no_title);
                bottomSpace.setLayoutParams(bottomParam);
            }
            // Automatic gravity needs the laid-out line count, so it waits for the first global
            // layout and then removes itself so later layouts don't re-run it. For example, text
            // wrapping to 3 lines gets START and one-line text gets CENTER.
            if (messageGravity == -1) {
                messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (messageView.getLineCount() > 1) {
                            messageView.setGravity(Gravity.START);
                        }
                        else {
                            messageView.setGravity(Gravity.CENTER);
                        }
                        messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            else {
                messageView.setGravity(messageGravity);
            }
        }
        else {
            // Removed from the scroll view as well as hidden.
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
        }
        // The link always uses the automatic single-line or wrapped gravity rule, since it takes
        // no gravity argument.
        linkView = (TextView) contentPanel.findViewById(R.id.tv_link);
        if (linkText != null) {
            linkView.setText(linkText);
            linkView.setTextColor(accentColor);
            linkView.setBackground(createLinkBackground());
            Paint paint = linkView.getPaint();
            // setFlags replaces every paint flag, which clears anti-aliasing, so it is turned back
            // on right after.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
            // Same listener as the buttons; it tells the link apart by comparing the clicked view
            // with linkView.
            linkView.setOnClickListener(clickListener);
            linkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (linkView.getLineCount() > 1) {
                        linkView.setGravity(Gravity.START);
                    }
                    else {
                        linkView.setGravity(Gravity.CENTER);
                    }
                    linkView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        else {
            linkView.setVisibility(View.GONE);
        }
        // The whole content panel is hidden only when both message and link are absent.
        if (message == null && linkText == null) {
            contentPanel.setVisibility(View.GONE);
        }
    }

    private void setupCustomPanel(ViewGroup customPanel) {
        View custom = null;
        // A supplied view takes precedence over the layout id. The layout is inflated with
        // customPanel as parent for its layout params but is not attached there.
        if (customView != null) {
            custom = customView;
        }
        else if (customLayoutId != 0) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            custom = inflater.inflate(customLayoutId, customPanel, false);
        }
        final boolean hasCustomPanel = custom != null;
        // When there is no custom content, or none with an editable field, FLAG_ALT_FOCUSABLE_IM
        // is set so the window does not interact with the input method.
        if (!hasCustomPanel || !hasTextEditor(custom)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if (hasCustomPanel) {
            FrameLayout customFrame = (FrameLayout) window.findViewById(R.id.custom);
            // Added to the R.id.custom frame with MATCH_PARENT params, replacing any params from
            // inflation.
            customFrame.addView(custom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            customPanel.setVisibility(View.GONE);
        }
    }

    private void setupButtons(ViewGroup buttonPanel) {
        // bit 1: positive button shown, bit 2: negative button shown
        int shownButtons = 0;

        // In this layout, positive is R.id.button2 and negative is R.id.button1; both get the
        // shared click listener even while hidden.
        positiveButton = (Button) buttonPanel.findViewById(R.id.button2);
        positiveButton.setOnClickListener(clickListener);
        // shownButtons ends as 0 (none), 1 (positive only), 2 (negative only) or 3 (both).
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        }
        else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            shownButtons = 1;
        }

        negativeButton = (Button) buttonPanel.findViewById(R.id.button1);
        negativeButton.setOnClickListener(clickListener);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        }
        else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            shownButtons |= 2;
        }

        if (shownButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
        else {
            buttonPanel.setBackground(createPanelBackground());
            // With one button (1 or 2), the visible one gets the accent colour and a background
            // with both bottom corners rounded. For example, negative only gives 2, which selects
            // negativeButton.
            if (shownButtons < 3) {
                final Button targetButton = shownButtons == 1 ? positiveButton : negativeButton;
                targetButton.setTextColor(accentColor);
                targetButton.setBackground(createButtonBackground(BUTTON_CENTER));
            }
            else {
                // With both buttons, the divider is coloured and the corners are split: negative
                // gets BUTTON_LEFT and buttonTextColor, while positive gets BUTTON_RIGHT and the
                // accent colour.
                buttonPanel.findViewById(R.id.button_divider).setBackgroundColor(dividerColor);
                positiveButton.setTextColor(accentColor);
                positiveButton.setBackground(createButtonBackground(BUTTON_RIGHT));
                negativeButton.setTextColor(buttonTextColor);
                negativeButton.setBackground(createButtonBackground(BUTTON_LEFT));
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message clickMessage = null;
            // Defaults to true, so a control with no stored message still dismisses the dialog.
            boolean shouldDismiss = true;
            if ((v == positiveButton) && (positiveMessage != null)) {
                // Message.obtain copies the template because a sent message is recycled once
                // handled; sending the stored one would leave nothing valid for the next click.
                clickMessage = Message.obtain(positiveMessage);
                shouldDismiss = positiveDismiss;
            }
            else if ((v == negativeButton) && (negativeMessage != null)) {
                clickMessage = Message.obtain(negativeMessage);
                shouldDismiss = negativeDismiss;
            }
            else if ((v == linkView) && (linkMessage != null)) {
                clickMessage = Message.obtain(linkMessage);
                shouldDismiss = linkDismiss;
            }
            if (clickMessage != null) {
                clickMessage.sendToTarget();
            }
            // Posted after the click message to the same handler, so the listener runs before the
            // dismiss is handled.
            if (shouldDismiss) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
            }
        }
    };

    private StateListDrawable createLinkBackground() {
        final GradientDrawable pressed = new GradientDrawable();
        // An alpha of 52 out of 255 (about 20%) is applied over the accent colour while pressed;
        // the normal state is fully transparent.
        pressed.setAlpha(52);
        pressed.setColor(accentColor);
        final GradientDrawable normal = new GradientDrawable();
        normal.setAlpha(0);
        final StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
            android.R.attr.state_pressed
        }, pressed);
        // The empty state set matches every state, so it must come after the pressed entry,
        // because StateListDrawable uses the first match.
        sld.addState(new int[0], normal);
        return sld;
    }

    private StateListDrawable createButtonBackground(int position) {
        // setCornerRadii takes four x/y pairs, clockwise from top-left; only bottom corners are
        // rounded, so the pressed highlight follows the rounded bottom of the dialog.
        final float[] outerConfig = new float[8];
        // Same radius as the window background built in setupViews.
        final int radius = DensityUtils.dp2px(DIALOG_RAIDUS);
        if (position == BUTTON_LEFT) {
            outerConfig[0] = 0; // top left x
            outerConfig[1] = 0; // top left y
            outerConfig[2] = 0; // top right x
            outerConfig[3] = 0; // top right y
            outerConfig[4] = 0; // bottom right x
            outerConfig[5] = 0; // bottom right y
            outerConfig[6] = radius; // bottom left x
            outerConfig[7] = radius; // bottom left y
        }
        else if (position == BUTTON_RIGHT) {
            outerConfig[0] = 0; // top left x
            outerConfig[1] = 0; // top left y
            outerConfig[2] = 0; // top right x
            outerConfig[3] = 0; // top right y
            outerConfig[4] = radius; // bottom right x
            outerConfig[5] = radius; // bottom right y
            outerConfig[6] = 0; // bottom left x
            outerConfig[7] = 0; // bottom left y
        }
        else {
            outerConfig[0] = 0; // top left x
            outerConfig[1] = 0; // top left y
            outerConfig[2] = 0; // top right x
            outerConfig[3] = 0; // top right y
            outerConfig[4] = radius; // bottom right x
            outerConfig[5] = radius; // bottom right y
            outerConfig[6] = radius; // bottom left x
            outerConfig[7] = radius; // bottom left y
        }

        final GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadii(outerConfig);
        pressed.setColor(buttonPressColor);
        final GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadii(outerConfig);
        // Transparent when not pressed, so the panel background shows through.
        normal.setColor(Color.TRANSPARENT);
        final StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
            android.R.attr.state_pressed
        }, pressed);
        sld.addState(new int[0], normal);
        return sld;
    }

    /**
     * The button panel gets rounded bottom corners, drawn by ThemeUtils.createStrokeDrawable from
     * backgroundColor, dividerColor and a stroke value of 2.
     */
    private Drawable createPanelBackground() {
        final float[] outerConfig = new float[8];
        final int radius = DensityUtils.dp2px(DIALOG_RAIDUS);
        outerConfig[0] = 0; // top left x
        outerConfig[1] = 0; // top left y
        outerConfig[2] = 0; // top right x
        outerConfig[3] = 0; // top right y
        outerConfig[4] = radius; // bottom right x
        outerConfig[5] = radius; // bottom right y
        outerConfig[6] = radius; // bottom left x
        outerConfig[7] = radius; // bottom left y

        return ThemeUtils.createStrokeDrawable(backgroundColor, dividerColor, 2, outerConfig);
    }

    /**
     * Position codes for createButtonBackground; any value other than LEFT or RIGHT gets the
     * BUTTON_CENTER shape.
     */
    private static final int BUTTON_LEFT = 0;
    private static final int BUTTON_RIGHT = 1;
    private static final int BUTTON_CENTER = 2;
    /**
     * Passed to DensityUtils.dp2px wherever a radius is needed, shared by the window, panel and
     * button backgrounds.
     */
    private static final int DIALOG_RAIDUS = 15;

    /**
     * 构造Dialog参数
     */
    public static class AlertParams {
        /**
         * Holds builder state before any dialog exists; IkAlertDialog.Builder writes these public
         * fields directly.
         */
        public final Context context;
        public final LayoutInflater inflater;
        /**
         * -1 leaves the controller's automatic message gravity in place.
         */
        public int messageGravity = -1;
        /**
         * apply does not forward this or the three listeners; IkAlertDialog.Builder.create sets
         * them on the dialog itself.
         */
        public boolean cancelable;
        public View customView;
        /**
         * 0 means no custom layout.
         */
        public int customLayoutId = 0;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public boolean positiveDismiss;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public boolean negativeDismiss;
        public CharSequence linkText;
        public DialogInterface.OnClickListener linkListener;
        public boolean linkDismiss;
        public boolean lineSpaceEnabled;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;

        public AlertParams(Context context) {
            super();
            this.context = context;
            // Dialogs are cancelable unless the builder turns this off.
            this.cancelable = true;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Forwards only non-null values, leaving controller defaults otherwise; lineSpaceEnabled
         * is always forwarded. This must run before installContent, since button state and message
         * gravity are read only during setup.
         */
        public void apply(AlertController dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }

            dialog.setLineSpaceEnabled(lineSpaceEnabled);

            if (message != null) {
                dialog.setMessage(message, messageGravity);
            }

            if (linkText != null) {
                dialog.setLink(linkText, linkDismiss, linkListener);
            }

            if (positiveText != null) {
                // A null message is passed so setButton builds one from the listener; with a null
                // listener, the button just dismisses.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveDismiss, positiveListener, null);
            }

            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeDismiss, negativeListener, null);
            }

            // customView is checked first, so it takes precedence over a layout id.
            if (customView != null) {
                dialog.setCustomView(customView);
            }
            else if (customLayoutId != 0) {
                dialog.setCustomLayout(customLayoutId);
            }
        }
    }
}
