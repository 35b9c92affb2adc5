/*
 * Creates and binds the row holders for a chat message list, with one holder class for each
 * message kind and direction. getViewType turns a message into a positive code for incoming rows,
 * or the negated code when the message's user id equals the sender id; anything that is not a
 * UiMessage gets the date-header code 130. createViewHolder maps that code back to a HolderConfig,
 * inflates its layout and builds the holder class by reflection, applying a MessageStyle once.
 * onBindViewHolder passes per-bind state (selection, image loader, click listeners, date
 * formatter) into the holder before calling its onBind. Most holders parse a JSON string into
 * IMChatContent, and the shared base classes set the time label and avatar before each subclass
 * fills in its own content.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.galleza.common.ui.widget.SpanTouchTextView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.groupchat.GroupChatLauncher;
import com.quavatro.cyvozo.business.groupchat.utils.HighlightBuilder;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageCardContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioContent;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.ViewHolder;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.MessageTypes;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageTrackUtil;
import com.quavatro.cyvozo.business.imchat.ui.view.MessageStatusView;
import com.quavatro.cyvozo.business.imchat.ui.widget.ClickSpanMovementMethod;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatUserCardCenterView;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatVoiceLeftView;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatVoiceRightView;
import com.quavatro.cyvozo.business.room.RoomTrackReporter;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.image2.FrescoImageLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import app.router.UriRouter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the table that maps each view-type code to a holder class and layout, the custom type
 * entries, and the gift list that gift rows read. createViewHolder, getViewType, getMessageType
 * and onBindViewHolder are the entry points; the nested holder classes only do per-row work.
 */
public class MessageHolders {

    /**
     * Read only by getMessageType, and only while custom types are registered. With at least one
     * custom type present, it must be non-null, or classifying any MessageTypes message throws
     * IllegalArgumentException.
     */
    private ContentChecker contentChecker;
    /**
     * This exact list object is passed to both gift holders as their view tag. They keep the
     * reference rather than a copy, so refilling it through setGiftModels is seen by gift holders
     * that already exist.
     */
    private final ArrayList<GiftModel> giftModels = new ArrayList<>();

    /**
     * Pairs a custom view-type code with holder configs for its incoming and outgoing rows.
     * createViewHolder matches an entry by the absolute value of the view type and picks the side
     * by its sign.
     */
    private static class MessageTypeConfig<TYPE extends MessageTypes> {
        /**
         * A byte holds -128..127, so a custom code cannot collide with the built-in codes
         * 130..141. getMessageType widens it to short when it returns it.
         */
        private byte typeCode;
        private HolderConfig<TYPE> incomingConfig;
        private HolderConfig<TYPE> outgoingConfig;
    }

    /**
     * Implemented by holders that take a MessageStyle. instantiateHolder calls applyStyle once,
     * right after construction, and only when a non-null style is supplied.
     */
    interface DefaultMessageViewHolder extends ProguardKeep {
        void applyStyle(MessageStyle style);
    }

    /**
     * Searched in insertion order by both createViewHolder and getMessageType, so the first entry
     * whose code or checker matches wins.
     */
    private List<MessageTypeConfig> customTypes = new ArrayList<>();
    /**
     * Each HolderConfig below ties one built-in view type to a holder class and a layout resource;
     * the switch in createViewHolder decides which code reaches which config. Date headers use
     * code 130 and have no outgoing variant, because getViewType never negates it.
     */
    private HolderConfig<Date> dateHeaderConfig = new HolderConfig<>(DefaultDateHeaderViewHolder.class, R.layout.item_date_header);
    private HolderConfig<UiMessage> incomingTextConfig = new HolderConfig<>(DefaultIncomingTextMessageViewHolder.class, R.layout.item_incoming_text_message);
    private HolderConfig<UiMessage> outgoingTextConfig = new HolderConfig<>(DefaultOutgoingTextMessageViewHolder.class, R.layout.item_outgoing_text_message);
    private HolderConfig<MessageTypes.ImageMessage> incomingImageConfig = new HolderConfig<>(DefaultIncomingImageMessageViewHolder.class, R.layout.item_incoming_image_message);
    private HolderConfig<MessageTypes.ImageMessage> outgoingImageConfig = new HolderConfig<>(DefaultOutgoingImageMessageViewHolder.class, R.layout.item_outgoing_image_message);
    private HolderConfig<MessageTypes.VoiceMessage> incomingVoiceConfig = new HolderConfig<>(DefaultIncomingVoiceMessageViewHolder.class, R.layout.item_incoming_voice_message);
    private HolderConfig<MessageTypes.VoiceMessage> outgoingVoiceConfig = new HolderConfig<>(DefaultOutgoingVoiceMessageViewHolder.class, R.layout.item_outgoing_voice_message);
    private HolderConfig<MessageTypes.GiftMessage> incomingGiftConfig = new HolderConfig<>(DefaultIncomingGiftMessageViewHolder.class, R.layout.item_incoming_gift_message);
    private HolderConfig<MessageTypes.GiftMessage> outgoingGiftConfig = new HolderConfig<>(DefaultOutgoingGiftMessageViewHolder.class, R.layout.item_outgoing_gift_message);
    private HolderConfig<MessageTypes.BusinessCardMessage> businessCardConfig = new HolderConfig<>(DefaultBusinessCardMessageViewHolder.class, R.layout.item_center_card_message);
    private HolderConfig<MessageTypes.CardMessage> incomingCardConfig = new HolderConfig<>(DefaultIncomingCardViewHolder.class, R.layout.item_incoming_card_message);
    private HolderConfig<MessageTypes.CardMessage> outgoingCardConfig = new HolderConfig<>(DefaultOutgoingCardViewHolder.class, R.layout.item_outgoing_card_message);

    private HolderConfig<MessageTypes.GiftRemindMessage> centerGiftRemindConfig = new HolderConfig<>(DefaultCenterGiftRemindMessageViewHolder.class, R.layout.item_center_gift_remind_message);
    private HolderConfig<MessageTypes.TipMessage> centerTipConfig = new HolderConfig<>(DefaultCenterTipMessageViewHolder.class, R.layout.item_tip);

    //link
    private HolderConfig<MessageTypes.LinkMessage> incomingLinkConfig = new HolderConfig<>(DefaultIncomingLinkMessageViewHolder.class, R.layout.item_incoming_text_message);
    /**
     * Link rows reuse the plain text layouts, so the link holders look up the same messageText and
     * bubble ids that the text holders use.
     */
    private HolderConfig<MessageTypes.LinkMessage> outgoingLinkConfig = new HolderConfig<>(DefaultOutgoingLinkMessageViewHolder.class, R.layout.item_outgoing_text_message);

    private HolderConfig<MessageTypes.RichTextMessage> incomingRichTextConfig = new HolderConfig<>(IncomingRichTextMessageViewHolder.class, R.layout.item_incoming_rich_text_message);
    /**
     * The outgoing rich-text row also reuses the outgoing text layout, while the incoming
     * rich-text row has its own layout.
     */
    private HolderConfig<MessageTypes.RichTextMessage> outgoingRichTextConfig = new HolderConfig<>(OutgoingRichTextMessageViewHolder.class, R.layout.item_outgoing_text_message);

    /**
     * Group invite rows are chosen in getMessageType by a numeric test (group id above zero), not
     * by a non-empty content string like the other types.
     */
    private HolderConfig<MessageTypes.GroupCardMessage> incomingGroupInviteConfig = new HolderConfig<>(IncomingGroupInviteMessageViewHolder.class, R.layout.item_incoming_group_invite_message);
    private HolderConfig<MessageTypes.GroupCardMessage> outgoingGroupInviteConfig = new HolderConfig<>(OutgoingGroupInviteMessageViewHolder.class, R.layout.item_outgoing_group_invite_message);


    /**
     * Replaces the contents in place instead of swapping the reference, so gift holders that
     * already hold this list stay in sync. A null argument throws from addAll after the list has
     * already been cleared.
     */
    public void setGiftModels(ArrayList<GiftModel> giftModels) {
        this.giftModels.clear();
        this.giftModels.addAll(giftModels);
    }


    // Positive view types are incoming messages, negative ones are outgoing.
    protected ViewHolder createViewHolder(final ViewGroup parent, int viewType, MessageStyle style) {
        // Worked example: an outgoing image message gets 132 from getMessageType, getViewType
        // negates it to -132, and the -132 case builds the outgoing image holder. The center rows
        // (135, 137, 138) send both signs to one config because they have no side.
        ViewHolder holder = null;
        switch (viewType) {
            case 130:
                holder = createHolder(parent, dateHeaderConfig, null, style);
                break;
            case -132:
                holder = createHolder(parent, outgoingImageConfig, null, style);
                break;
            case 132:
                holder = createHolder(parent, incomingImageConfig, null, style);
                break;
            case 133:
                holder = createHolder(parent, incomingVoiceConfig, null, style);
                break;
            case -133:
                holder = createHolder(parent, outgoingVoiceConfig, null, style);
                break;
            case -134:
                // The two gift cases are the only ones given a payload. It becomes the inflated
                // view's tag, and the gift holder constructors read it back as their gift list.
                holder = createHolder(parent, outgoingGiftConfig, giftModels, style);
                break;
            case 134:
                holder = createHolder(parent, incomingGiftConfig, giftModels, style);
                break;
            case 135:
            case -135:
                holder = createHolder(parent, centerGiftRemindConfig, null, style);
                break;
            case 136:
                holder = createHolder(parent, incomingCardConfig, null, style);
                break;
            case -136:
                holder = createHolder(parent, outgoingCardConfig, null, style);
                break;
            case 137:
            case -137:
                holder = createHolder(parent, businessCardConfig, null, style);
                break;
            case -131:
                holder = createHolder(parent, outgoingTextConfig, null, style);
                break;
            case 131:
                holder = createHolder(parent, incomingTextConfig, null, style);
                break;
            case 138:
            case -138:
                holder = createHolder(parent, centerTipConfig, null, style);
                break;

                // link
            case 139:
                holder = createHolder(parent, incomingLinkConfig, null, style);
                break;
            case -139:
                holder = createHolder(parent, outgoingLinkConfig, null, style);
                break;

            case -140:
                holder = createHolder(parent, outgoingRichTextConfig, null, style);
                break;
            case 140:
                holder = createHolder(parent, incomingRichTextConfig, null, style);
                break;

            case -141:    // 自己发出的群邀请卡片
                holder =createHolder(parent,outgoingGroupInviteConfig,null,style);
                break;
            case 141:     // 好友发出的群邀请卡片
                holder =createHolder(parent,incomingGroupInviteConfig,null,style);
                break;
            default:

                // Stays true when no custom entry matches. That turns an unknown code into an
                // IllegalStateException instead of returning a null holder.
                boolean getDefaultHolder = true;

                for (MessageTypeConfig messageTypeConfig : customTypes) {
                    // Compares absolute values, so a single entry serves both the positive
                    // incoming code and the negative outgoing code.
                    if (Math.abs(messageTypeConfig.typeCode) == Math.abs(viewType)) {
                        if (viewType > 0) {
                            holder = createHolder(parent, messageTypeConfig.incomingConfig, null, style);
                        } else {
                            holder = createHolder(parent, messageTypeConfig.outgoingConfig, null, style);
                        }
                        getDefaultHolder = false;
                        break;
                    }
                }
                if (getDefaultHolder) {
                    throw new IllegalStateException("Wrong message view type. Please, report this issue on GitHub with full stacktrace in description.");
                }
        }

        return holder;
    }

    /**
     * Per-bind state is written into the holder before onBind runs, because the holders read
     * isSelected and imageLoader inside onBind. A UiMessage must be paired with a
     * BaseMessageViewHolder and a Date with DefaultDateHeaderViewHolder; otherwise the casts throw
     * ClassCastException.
     */
    protected void onBindViewHolder(final ViewHolder holder, final Object message, final boolean isSelected, final ImageLoader imageLoader,
                                    final View.OnClickListener onMessageViewClickListener, final View.OnLongClickListener onMessageViewLongClickListener,
                                    final DateFormatter.DateHeadersFormatter dateHeadersFormatter, final SparseArray<MessagesListAdapter.OnMessageViewClickListener> clickListeners) {
        if (message instanceof UiMessage) {
            BaseMessageViewHolder messageHolder = (BaseMessageViewHolder) holder;
            messageHolder.isSelected = isSelected;
            messageHolder.imageLoader = imageLoader;
            // For each view id registered in clickListeners that exists in this row, a new click
            // listener is attached; ids not found in the layout are skipped. The listener looks up
            // its entry by key only when clicked, so replacing the listener stored under that key
            // takes effect without a rebind.
            for (int i = 0; i < clickListeners.size(); i++) {
                final int key = clickListeners.keyAt(i);
                final View view = holder.itemView.findViewById(key);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessagesListAdapter.OnMessageViewClickListener onClickListener = clickListeners.get(key);
                            onClickListener.onMessageViewClick(view, (UiMessage) message);
                        }
                    });
                }
            }
        } else if (message instanceof Date) {
            DefaultDateHeaderViewHolder dateHeaderViewHolder = (DefaultDateHeaderViewHolder) holder;
            dateHeaderViewHolder.dateHeadersFormatter = dateHeadersFormatter;
        }
        // Runs last, so holders see the fields set above. If a holder's onBind sets its own click
        // listener on a view id that also appears in clickListeners, the holder's listener
        // replaces the one attached in the loop.
        holder.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
    }

    /**
     * Returns 130 for non-messages. Otherwise it returns the message's type code, negated when the
     * message user's id equals senderId. senderId must be non-null, since String.contentEquals
     * throws NullPointerException on null. Example: a text message from user 42 viewed with
     * senderId 42 gives -131; from any other user, it gives 131.
     */
    @SuppressWarnings("unchecked")
    protected int getViewType(Object message, String senderId) {
        boolean isOutcoming = false;
        int viewType;
        if (message instanceof UiMessage) {
            UiMessage chatMessage = (UiMessage) message;
            isOutcoming = chatMessage.getMsgUiUser().getId().contentEquals(senderId);
            viewType = getMessageType(chatMessage);
        } else {
            // Non-message items are date headers. isOutcoming stays false on this path, so 130 is
            // never negated.
            viewType = 130;
        }
        // Negation keeps the absolute value intact, which is why the custom-type lookup in
        // createViewHolder compares absolute values.
        return isOutcoming ? viewType * -1 : viewType;
    }

    /**
     * Unwraps a config into its layout resource and holder class; the payload and style pass
     * straight through.
     */
    private ViewHolder createHolder(ViewGroup parent, HolderConfig config, Object payload, MessageStyle style) {
        return instantiateHolder(parent, config.layoutRes, config.holderClass, payload, style);
    }

    /**
     * Inflates without attaching to the parent, then calls the holder class's constructor that
     * takes a single View. Any failure, such as a missing constructor or an exception thrown
     * inside it, is rethrown as UnsupportedOperationException with the original as its cause.
     */
    private <HOLDER extends ViewHolder> ViewHolder instantiateHolder(ViewGroup parent, int layout, Class<HOLDER> holderClass, Object payload, MessageStyle style) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            Constructor<HOLDER> constructor = holderClass.getDeclaredConstructor(View.class);
            // Turns off the language access check, so holders whose class or constructor is not
            // public can still be constructed.
            constructor.setAccessible(true);
            // The tag must be set before construction, because the gift holders read it inside
            // their constructors. For every other type the payload, and so the tag, is null here.
            view.setTag(payload);
            HOLDER holder = constructor.newInstance(view);
            // The style is applied only once, here. The text holders store the style they receive
            // and reapply it during bind, so with a null style they have nothing to restore from.
            if (holder instanceof DefaultMessageViewHolder && style != null) {
                ((DefaultMessageViewHolder) holder).applyStyle(style);
            }
            return holder;
        } catch (Exception e) {
            throw new UnsupportedOperationException("Somehow we couldn't create the ViewHolder for message. Please, report this issue on GitHub with full stacktrace in description.", e);
        }
    }

    /**
     * The Default classes fix each generic holder to its concrete message type and provide the
     * View constructor that instantiateHolder looks up by reflection. They add no behavior of
     * their own.
     */
    private static class DefaultOutgoingImageMessageViewHolder extends OutgoingImageMessageViewHolder<MessageTypes.ImageMessage> {
        public DefaultOutgoingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingImageMessageViewHolder extends IncomingImageMessageViewHolder<MessageTypes.ImageMessage> {
        public DefaultIncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }


    private static class DefaultOutgoingGiftMessageViewHolder extends OutgoingGiftMessageViewHolder<MessageTypes.GiftMessage> {
        public DefaultOutgoingGiftMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingGiftMessageViewHolder extends IncomingGiftMessageViewHolder<MessageTypes.GiftMessage> {
        public DefaultIncomingGiftMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingCardViewHolder extends OutgoingCardMessageViewHolder<MessageTypes.CardMessage> {
        public DefaultOutgoingCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingCardViewHolder extends IncomingCardMessageViewHolder<MessageTypes.CardMessage> {
        public DefaultIncomingCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultBusinessCardMessageViewHolder extends BusinessCardMessageViewHolder<MessageTypes.BusinessCardMessage> {
        public DefaultBusinessCardMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultCenterGiftRemindMessageViewHolder extends GiftRemindMessageViewHolder<MessageTypes.GiftRemindMessage> {
        public DefaultCenterGiftRemindMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultCenterTipMessageViewHolder extends TipMessageViewHolder<MessageTypes.TipMessage> {
        public DefaultCenterTipMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingVoiceMessageViewHolder extends OutgoingVoiceMessageViewHolder<MessageTypes.VoiceMessage> {
        public DefaultOutgoingVoiceMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingVoiceMessageViewHolder extends IncomingVoiceMessageViewHolder<MessageTypes.VoiceMessage> {
        public DefaultIncomingVoiceMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingLinkMessageViewHolder extends IncomingLinkMessageViewHolder<MessageTypes.LinkMessage> {

        public DefaultIncomingLinkMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingLinkMessageViewHolder extends OutgoingLinkMessageViewHolder<MessageTypes.LinkMessage> {
        public DefaultOutgoingLinkMessageViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Its type parameter is UiMessage itself, so this holder also renders any message that
     * getMessageType sends to the fallback code 131.
     */
    private static class DefaultIncomingTextMessageViewHolder extends IncomingTextMessageViewHolder<UiMessage> {
        public DefaultIncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingTextMessageViewHolder extends OutgoingTextMessageViewHolder<UiMessage> {
        public DefaultOutgoingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Renders a date header row. The text comes from the per-bind dateHeadersFormatter when that
     * formatter returns a non-null string, and otherwise from DateFormatter using the pattern
     * captured in applyStyle.
     */
    public static class DefaultDateHeaderViewHolder extends ViewHolder<Date> implements DefaultMessageViewHolder {

        protected TextView text;
        /**
         * Set only by applyStyle, so it stays null if the holder was created without a style.
         */
        protected String dateFormat;
        /**
         * Assigned by onBindViewHolder before each bind, and may be null.
         */
        protected DateFormatter.DateHeadersFormatter dateHeadersFormatter;

        public DefaultDateHeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(Date date, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            if (this.text != null) {
                String formattedDate = null;
                // A formatter that returns null for a given date means the default pattern is used
                // for that date only.
                if (dateHeadersFormatter != null) formattedDate = dateHeadersFormatter.format(date);
                this.text.setText(formattedDate == null ? DateFormatter.format(date, dateFormat) : formattedDate);
            }
        }

        @Override
        public void applyStyle(MessageStyle style) {
            if (text != null) {
                text.setTextColor(style.getDateHeaderTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getDateHeaderTextSize());
                // Keeps the current typeface family and changes only its style, for example to
                // bold.
                text.setTypeface(text.getTypeface(), style.getDateHeaderTextStyle());
                text.setPadding(style.getDateHeaderPadding(), style.getDateHeaderPadding(), style.getDateHeaderPadding(), style.getDateHeaderPadding());
            }
            dateFormat = style.getDateHeaderFormat();
            // Falls back to a day-month-year template when the style supplies no format.
            if (dateFormat == null) dateFormat = DateFormatter.Template.STRING_DAY_MONTH_YEAR.get();
        }
    }

    //link

    public static class IncomingLinkMessageViewHolder<MESSAGE extends MessageTypes.LinkMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;

        /**
         * Both lookups can yield null if the layout lacks the id; onBind checks each view before
         * using it.
         */
        public IncomingLinkMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
        }

        /**
         * Parses the link JSON into IMChatContent, shows its text_content with each highlight
         * colored, and makes a tap on the text route to the content's url. If parsing fails or the
         * content text is empty, the text and its click listener keep whatever the reused row had,
         * though the long click is still attached.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            // The time label also forwards long presses, so long-pressing the time triggers the
            // same message action as long-pressing the text.
            if (!EmptyChecks.isNull(time)) time.setOnLongClickListener(onMessageViewLongClickListener);
            if (bubble != null) bubble.setSelected(isSelected());
            if (text != null && !StringUtils.isEmpty((CharSequence) message.getLinkContent())) {
                IMChatContent chatContent = SafeJsonUtils.fromJson(message.getLinkContent(), IMChatContent.class);
                if (chatContent != null && !TextUtils.isEmpty(chatContent.getText_content().content)) {
                    IMChatMessageTextContent textContent = chatContent.getText_content();
                    String plainText = textContent.content;
                    if (textContent.highlight != null && !textContent.highlight.isEmpty()) {
                        int highlightColor = Color.parseColor("#FF6793");// 高亮色
                        SpannableStringBuilder builder = new SpannableStringBuilder(plainText);
                        // Highlights are searched left to right, starting from the previous
                        // match's start. Example: text Send gift to Ann with highlights gift, then
                        // Ann: gift is found at 5 and colored 5..9, then Ann is searched from 5,
                        // found at 13 and colored 13..16. A miss sets start to -1, which indexOf
                        // treats as 0, so the next highlight is searched from the beginning.
                        int start = 0;
                        for (String highlight : textContent.highlight) {
                            // Empty highlights are skipped; indexOf with an empty string would
                            // match at the current start and produce a zero-length span.
                            if (TextUtils.isEmpty(highlight)) {
                                continue;
                            }
                            start = plainText.indexOf(highlight, start);
                            if (start < 0) {
                                continue;
                            }
                            int end = start + highlight.length();
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted
                            // at either edge of the span.
                            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        text.setText(builder);
                    } else {
                        text.setText(plainText);
                    }
                    // The incoming holder reports the url through MessageTrackUtil on every bind,
                    // including rebinds of the same message; the outgoing link holder does not
                    // report it.
                    if (!TextUtils.isEmpty(textContent.url)) {
                        MessageTrackUtil.trackUrl(textContent.url);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouterRegistry.routeUrl(itemView.getContext(), textContent.url, "");
                            }
                        });
                    } else {
                        // Clearing the listener matters because rows are reused: a row that last
                        // showed a link would otherwise keep routing to the old url.
                        text.setOnClickListener(null);
                    }
                }
                // Attached whenever the link string is non-empty, even when parsing fails, so long
                // presses on the text still reach the message action.
                text.setOnLongClickListener(onMessageViewLongClickListener);
            }
        }

        /**
         * super applies the incoming time style first, and the lines below then replace it with
         * the message-time style, so only the message-time style is visible. The method is final,
         * so subclasses cannot change it.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }
        }
    }

    /**
     * Outgoing counterpart of the incoming link holder, built on the outgoing base, so the row
     * also shows send status and the current user's portrait.
     */
    public static class OutgoingLinkMessageViewHolder<MESSAGE extends MessageTypes.LinkMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {

        protected TextView text;
        protected ViewGroup bubble;

        public OutgoingLinkMessageViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        /**
         * Same parsing, highlighting and url routing as the incoming link holder, but the url is
         * not reported for tracking.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (!EmptyChecks.isNull(time)) time.setOnLongClickListener(onMessageViewLongClickListener);
            if (bubble != null) bubble.setSelected(isSelected());
            if (text != null && !StringUtils.isEmpty((CharSequence) message.getLinkContent())) {
                IMChatContent chatContent = SafeJsonUtils.fromJson(message.getLinkContent(), IMChatContent.class);
                if (chatContent != null && !TextUtils.isEmpty(chatContent.getText_content().content)) {
                    IMChatMessageTextContent textContent = chatContent.getText_content();
                    String plainText = textContent.content;
                    if (textContent.highlight != null && !textContent.highlight.isEmpty()) {
                        int highlightColor = Color.parseColor("#FF6793");// 高亮色
                        SpannableStringBuilder builder = new SpannableStringBuilder(plainText);
                        int start = 0;
                        for (String highlight : textContent.highlight) {
                            if (TextUtils.isEmpty(highlight)) {
                                continue;
                            }
                            start = plainText.indexOf(highlight, start);
                            if (start < 0) {
                                continue;
                            }
                            int end = start + highlight.length();
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        text.setText(builder);
                    } else {
                        text.setText(plainText);
                    }
                    if (!TextUtils.isEmpty(textContent.url)) {
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouterRegistry.routeUrl(itemView.getContext(), textContent.url, "");
                            }
                        });
                    } else {
                        text.setOnClickListener(null);
                    }
                }
                text.setOnLongClickListener(onMessageViewLongClickListener);
            }
        }

        /**
         * As in the incoming link holder, the outgoing time style from super is overwritten by the
         * message-time style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }
    //gift

    public static class OutgoingGiftMessageViewHolder<MESSAGE extends MessageTypes.GiftMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {

        private TextView userNameText;
        private TextView giftNameText;
        private SimpleDraweeView giftImageView;
        /**
         * The shared list from MessageHolders, received through the view tag that was set before
         * construction. onBind only checks it for null: when it is null, no gift image is loaded,
         * and the image itself comes from ResourceRepository or VehicleAnimResManager.
         */
        private final List<GiftModel> giftModels;
        private RelativeLayout mRlRightGift;

        public OutgoingGiftMessageViewHolder(View view) {
            super(view);
            // Unchecked cast of the tag. It holds only because createViewHolder passes giftModels
            // for both gift view types.
            giftModels = (List<GiftModel>) view.getTag();
            userNameText = (TextView) view.findViewById(R.id.messageUserName);
            giftNameText = (TextView) view.findViewById(R.id.gift_name_txt);
            giftImageView = (SimpleDraweeView) view.findViewById(R.id.img_gift_icon);
            mRlRightGift = (RelativeLayout) view.findViewById(R.id.rl_right_gift);
        }

        /**
         * The long click goes on the gift container before super.onBind, which then adds the time
         * label's long click, the send status and the portrait. Nothing else changes when the gift
         * JSON is empty or cannot be parsed, so a reused row keeps its earlier name and image.
         */
        @Override
        public void onBind(final MESSAGE message, final View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            if (!EmptyChecks.isNull(mRlRightGift)) mRlRightGift.setOnLongClickListener(onMessageViewLongClickListener);
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (!TextUtils.isEmpty(message.getGiftContent())) {
                IMChatContent chatContent = SafeJsonUtils.fromJson(message.getGiftContent(), IMChatContent.class);
                if (chatContent == null) return;
                final IMChatMessageGiftContent giftContent = chatContent.getGift_content();
                userNameText.setText(message.getMsgUiUser().getName());
                // The name line is a fixed prefix followed by the gift name formatted into the
                // str_gift_name string resource.
                giftNameText.setText("送出 " + ContextUtils.getString(R.string.str_gift_name, giftContent.gift_name));
                if (giftModels != null) {
                    // Lookup order matters here. A gift resource with this res_id is loaded and
                    // the method returns; only when there is none is a vehicle resource's store
                    // icon tried. If neither exists, the image view keeps whatever an earlier bind
                    // loaded.
                    final GiftResourceModel giftModel = ResourceRepository.getInstance().getGiftResource(giftContent.res_id);
                    if (giftModel != null) {
                        GiftModel gift = new GiftModel();
                        gift.image = giftModel.pic;
                        UserViewUtils.loadGiftImage(gift, giftImageView);
                        return;
                    }
                    VehicleResModel vehicleResModel = VehicleAnimResManager.INSTANCE.getVehicleRes(giftContent.res_id);
                    if (vehicleResModel != null) {
                        // The store icon path is first turned into a full url by ImageUrlBuilder,
                        // then loaded with Fresco's default cache and auto-play.
                        String iconUrl = ImageUrlBuilder.resolveUrl(vehicleResModel.getStoreIcon());
                        FrescoImageLoader.loadAutoPlay(giftImageView, iconUrl, ImageRequest.CacheChoice.DEFAULT, true);
                    }
                }
            }
        }

        /**
         * Replaces the outgoing time style set by super with the message-time style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Incoming gift row: the sender's avatar comes from the incoming base, and the gift name and
     * image come from the message's gift JSON.
     */
    public static class IncomingGiftMessageViewHolder<MESSAGE extends MessageTypes.GiftMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {

        private TextView userNameText;
        private TextView giftNameText;
        private SimpleDraweeView giftImageView;
        private final List<GiftModel> giftModels;
        private RelativeLayout rlLeftGift;

        public IncomingGiftMessageViewHolder(View itemView) {
            super(itemView);
            giftModels = (List<GiftModel>) itemView.getTag();
            userNameText = (TextView) itemView.findViewById(R.id.messageUserName);
            giftNameText = (TextView) itemView.findViewById(R.id.gift_name_txt);
            giftImageView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
            rlLeftGift = (RelativeLayout) itemView.findViewById(R.id.rl_left_gift);
        }

        /**
         * Same flow as the outgoing gift holder: container long click, then the base bind, then
         * the name line and image from the parsed gift content.
         */
        @Override
        public void onBind(final MESSAGE message, final View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            if (!EmptyChecks.isNull(rlLeftGift)) rlLeftGift.setOnLongClickListener(onMessageViewLongClickListener);
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (!TextUtils.isEmpty(message.getGiftContent())) {
                IMChatContent chatContent = SafeJsonUtils.fromJson(message.getGiftContent(), IMChatContent.class);
                if (chatContent == null) return;
                final IMChatMessageGiftContent giftContent = chatContent.getGift_content();
                userNameText.setText(message.getMsgUiUser().getName());
                giftNameText.setText("送出 " + ContextUtils.getString(R.string.str_gift_name, giftContent.gift_name));
                if (giftModels != null) {
                    // Unlike the outgoing holder, there is no return after the gift resource is
                    // loaded. When the same res_id also resolves to a vehicle resource, the
                    // vehicle icon is then loaded into the same view.
                    final GiftResourceModel giftModel = ResourceRepository.getInstance().getGiftResource(giftContent.res_id);
                    if (giftModel != null) {
                        GiftModel gift = new GiftModel();
                        gift.image = giftModel.pic;
                        UserViewUtils.loadGiftImage(gift, giftImageView);
                    }
                    VehicleResModel vehicleResModel = VehicleAnimResManager.INSTANCE.getVehicleRes(giftContent.res_id);
                    if (vehicleResModel != null) {
                        String iconUrl = ImageUrlBuilder.resolveUrl(vehicleResModel.getStoreIcon());
                        FrescoImageLoader.loadAutoPlay(giftImageView, iconUrl, ImageRequest.CacheChoice.DEFAULT, true);
                    }
                }
            }
        }

        /**
         * Replaces the incoming time style set by super with the message-time style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    //card

    public static class OutgoingCardMessageViewHolder<MESSAGE extends MessageTypes.CardMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {

        protected TextView title;
        protected SafetySimpleDraweeView image;
        protected TextView text;
        protected ViewGroup bubble;
        /**
         * lines and readContent together form the area below the card text, which is shown only
         * for cards that carry a url.
         */
        protected View lines;
        protected RelativeLayout readContent;

        public OutgoingCardMessageViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.message_card_title);
            this.image = (SafetySimpleDraweeView) itemView.findViewById(R.id.message_card_image);
            this.text = (TextView) itemView.findViewById(R.id.message_card_text);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.lines = itemView.findViewById(R.id.lines);
            this.readContent = (RelativeLayout) itemView.findViewById(R.id.message_card_read_content);
        }

        /**
         * Selection and long click go on the bubble before any parsing, so they apply even when
         * the card content is empty or cannot be parsed. The card's title, optional image, text
         * and url then fill the bubble. A null title leaves the old title in place here, whereas
         * the incoming holder hides it.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (bubble != null) {
                bubble.setSelected(isSelected());
                bubble.setOnLongClickListener(onMessageViewLongClickListener);
            }
            if (StringUtils.isEmpty((CharSequence) message.getCardContent())) return;
            IMChatContent chatContent = SafeJsonUtils.fromJson(message.getCardContent(), IMChatContent.class);
            if (chatContent == null) return;
            final IMChatMessageCardContent cardContent = chatContent.getCard_content();
            if (title != null && cardContent.title != null) title.setText(cardContent.title);
            // The image view is hidden when there is no image_url, so a reused row does not show
            // an earlier card's picture.
            if (image != null && !TextUtils.isEmpty(cardContent.image_url)) {
                image.setVisibility(View.VISIBLE);
                FrescoImageLoader.load(image, cardContent.image_url, ImageRequest.CacheChoice.DEFAULT);
            } else if (image != null) image.setVisibility(View.GONE);
            {
                if (text != null) text.setText(cardContent.text);
                // lines and readContent are used without null checks, so both card layouts must
                // contain these ids. They are shown only for cards with a url, matching the click
                // behavior set below.
                if (TextUtils.isEmpty(cardContent.url)) {
                    lines.setVisibility(View.GONE);
                    readContent.setVisibility(View.GONE);
                } else {
                    lines.setVisibility(View.VISIBLE);
                    readContent.setVisibility(View.VISIBLE);
                }
                final String routerStr = cardContent.url;
                if (bubble != null && !TextUtils.isEmpty(routerStr)) {
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UriRouter.route(bubble.getContext(), routerStr, "private_msg");
                        }
                    });
                } else if (bubble != null) {
                    // Cleared so a reused bubble stops routing to an earlier card's url.
                    bubble.setOnClickListener(null);
                }
            }
        }

        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
            if (bubble != null) {
                ViewCompat.setBackground(this.bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }

    /**
     * Incoming card row. Beyond the outgoing behavior, it hides empty parts and reports click and
     * view events for user-invite room links.
     */
    public static class IncomingCardMessageViewHolder<MESSAGE extends MessageTypes.CardMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected TextView title;
        protected SafetySimpleDraweeView image;
        protected TextView text;
        protected ViewGroup bubble;
        protected View lines;
        protected RelativeLayout readContent;

        public IncomingCardMessageViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.message_card_title);
            this.image = (SafetySimpleDraweeView) itemView.findViewById(R.id.message_card_image);
            this.text = (TextView) itemView.findViewById(R.id.message_card_text);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.lines = itemView.findViewById(R.id.lines);
            this.readContent = (RelativeLayout) itemView.findViewById(R.id.message_card_read_content);
        }

        /**
         * Title, image and text are each hidden when their field is empty. The url area is shown
         * only when a url exists. For user-invite urls, a click is reported on each tap and a view
         * is reported once per message while the holder stays on it.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (bubble != null) {
                bubble.setSelected(isSelected());
                bubble.setOnLongClickListener(onMessageViewLongClickListener);
            }
            if (StringUtils.isEmpty((CharSequence) message.getCardContent())) return;
            IMChatContent chatContent = SafeJsonUtils.fromJson(message.getCardContent(), IMChatContent.class);
            if (chatContent == null) return;
            final IMChatMessageCardContent cardContent = chatContent.getCard_content();
            if (title != null && cardContent.title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(cardContent.title);
            } else if (title != null) title.setVisibility(View.GONE);
            if (image != null && !TextUtils.isEmpty(cardContent.image_url)) {
                image.setVisibility(View.VISIBLE);
                FrescoImageLoader.load(image, cardContent.image_url, ImageRequest.CacheChoice.DEFAULT);
            } else if (image != null) image.setVisibility(View.GONE);
            {
                if (text != null) {
                    if (TextUtils.isEmpty(cardContent.text)) {
                        text.setVisibility(View.GONE);
                    } else {
                        text.setVisibility(View.VISIBLE);
                        text.setText(cardContent.text);
                    }
                }
                if (TextUtils.isEmpty(cardContent.url)) {
                    lines.setVisibility(View.GONE);
                    readContent.setVisibility(View.GONE);
                } else {
                    lines.setVisibility(View.VISIBLE);
                    readContent.setVisibility(View.VISIBLE);
                }
                final String routerStr = cardContent.url;
                if (bubble != null && !TextUtils.isEmpty(routerStr)) {
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Routes first, then reports the click only for user-invite urls, with
                            // the room id and a game type. Example: live_new_type=1 gives game, 0
                            // gives play, and any other value, or none, gives an empty type.
                            UriRouter.route(bubble.getContext(), routerStr, "private_msg");
                            if (!isUserInviteUrl(routerStr)) return;
                            Uri uri = UriRouter.parseUri(routerStr);
                            String liveId = uri.getQueryParameter("audioliveid");
                            String liveNewType = uri.getQueryParameter("live_new_type");
                            String gameType = "";
                            if (TextUtils.equals(liveNewType, String.valueOf(1))) {
                                gameType = "game";
                            } else if (TextUtils.equals(liveNewType, String.valueOf(0))) {
                                gameType = "play";
                            }
                            RoomTrackReporter.INSTANCE.reportLiveGameLinkClick(liveId, gameType);
                        }
                    });
                } else if (bubble != null) {
                    bubble.setOnClickListener(null);
                }

                // The title's tag records which message id was last reported, so the view event
                // fires once per message while this holder stays on it. Example: binding message A
                // reports it and tags {A}; rebinding A on scroll reports nothing; binding B
                // reports B and replaces the tag with {B}; binding A again reports A a second
                // time.
                if (title != null && isUserInviteUrl(routerStr)) {
                    if (title.getTag() == null) {
                        // The view report carries the message user's id; the message id is used
                        // only as the key in the tag map.
                        RoomTrackReporter.INSTANCE.reportLiveGameLinkView(message.getMsgUiUser().getId());
                        HashMap hashMap = new HashMap();
                        hashMap.put(message.getMsgUiId(), true);
                        title.setTag(hashMap);
                    } else if (title.getTag() instanceof HashMap && ((HashMap) title.getTag()).get(message.getMsgUiId()) == null) {
                        RoomTrackReporter.INSTANCE.reportLiveGameLinkView(message.getMsgUiUser().getId());
                        HashMap hashMap = new HashMap();
                        hashMap.put(message.getMsgUiId(), true);
                        title.setTag(hashMap);
                    }
                }
            }
        }

        /**
         * Not final, unlike most holders here. It replaces the incoming time style from super with
         * the message-time style and sets the incoming bubble background without changing padding.
         */
        @Override
        public void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }

            if (bubble != null) {
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }
        }

        /**
         * True only for a non-empty url whose pname query parameter is audioroom and whose from
         * parameter equals the user-invite source name from FromRegistry. Both the click report
         * and the view report depend on it.
         */
        private boolean isUserInviteUrl(String routerUrl) {
            if (TextUtils.isEmpty(routerUrl)) return false;
            Uri uri = UriRouter.parseUri(routerUrl);
            String pname = uri.getQueryParameter("pname");
            String from = uri.getQueryParameter("from");
            return TextUtils.equals(pname, "audioroom") && TextUtils.equals(from, FromRegistry.INSTANCE.getUserInvite().getSourceName());
        }
    }

    //BusinessCard

    public static class BusinessCardMessageViewHolder<MESSAGE extends MessageTypes.BusinessCardMessage> extends BaseCenterMessageViewHolder<MESSAGE> {

        /**
         * Center-row user card with an optional tips line above it and its own time label.
         */
        protected IMChatUserCardCenterView chatUserCard;
        private TextView tipsTextView;
        private TextView txt_time;

        public BusinessCardMessageViewHolder(View itemView) {
            super(itemView);
            this.chatUserCard = (IMChatUserCardCenterView) itemView.findViewById(R.id.chatUserCard);
            tipsTextView = (TextView) itemView.findViewById(R.id.up_tips);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
        }

        /**
         * Returns before touching the tips and the time label when the business card content is
         * empty, so in that case they keep an earlier bind's values. When the content is present
         * but cannot be parsed, the card is left as it was, but the tips and time are still
         * updated.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (StringUtils.isEmpty((CharSequence) message.getBusinessCardContent())) return;
            IMChatContent chatContent = SafeJsonUtils.fromJson(message.getBusinessCardContent(), IMChatContent.class);
            if (chatContent != null) {
                chatUserCard.loadUserInfo(chatContent.getBusiness_card_content(), message.getMsgUiUser());
                chatUserCard.setOnLongClickListener(onMessageViewLongClickListener);
            }

            // chatUserCard and tipsTextView are used without null checks, so the center card
            // layout must contain both ids.
            if (!TextUtils.isEmpty(message.getBusinessCardTips())) {
                tipsTextView.setVisibility(View.VISIBLE);
                tipsTextView.setText(message.getBusinessCardTips());
            } else {
                tipsTextView.setVisibility(View.GONE);
            }

            // Formats the creation time with MessageDateFormatter into the card's own txt_time
            // label, which is separate from the base time view.
            if (null != txt_time) {
                MessageDateFormatter messageDateFormatter = new MessageDateFormatter();
                String timeFormat = messageDateFormatter.format(message.getMsgUiCreatedAt());
                txt_time.setText(timeFormat);
                txt_time.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }

        /**
         * Each hook forwards to the user card's head animation, and does nothing when the layout
         * has no chatUserCard.
         */
        void onRecycled() {
            if (chatUserCard != null) chatUserCard.startHeadAnimation();
        }

        void onAttached() {
            if (chatUserCard != null) chatUserCard.stopHeadAnimation();
        }

        void onDetached() {
            if (chatUserCard != null) chatUserCard.pauseHeadAnimation();
        }
    }

    /**
     * Center row that shows only the base time label; the gift-remind content is used solely by
     * getMessageType to choose this row.
     */
    public static class GiftRemindMessageViewHolder<MESSAGE extends MessageTypes.GiftRemindMessage> extends BaseCenterMessageViewHolder<MESSAGE> {

        public GiftRemindMessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Adds only the time label's long click, so long presses on this row's time reach the
         * message action.
         */
        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (!EmptyChecks.isNull(time)) time.setOnLongClickListener(onMessageViewLongClickListener);
        }

        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Center tip row whose text is built by HighlightBuilder from the tip content and its
     * highlights.
     */
    public static class TipMessageViewHolder<MESSAGE extends MessageTypes.TipMessage> extends BaseCenterMessageViewHolder<MESSAGE> {
        protected TextView text;

        public TipMessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messageText);
            // text is used here without a null check, so the tip layout must contain messageText.
            // LinkMovementMethod lets clickable spans produced by HighlightBuilder receive taps.
            text.setMovementMethod(new LinkMovementMethod());
        }

        @Override
        public void onBind(final MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (!EmptyChecks.isNull(time)) time.setOnLongClickListener(onMessageViewLongClickListener);
            // The text is left untouched when the tip is empty, so a reused row keeps its earlier
            // text.
            if (text != null && !StringUtils.isEmpty((CharSequence) message.getTipContent())) {
                new HighlightBuilder().setText(message.getTipContent()).setHighlights(message.getTipHighlights()).apply(text);
            }
        }

        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    //BaseHolder

    public abstract static class BaseMessageViewHolder<MESSAGE extends UiMessage> extends ViewHolder<MESSAGE> {
        /**
         * Package-private. onBindViewHolder writes it just before onBind, and subclasses read it
         * through isSelected().
         */
        boolean isSelected;
        /**
         * Null until the first bind; the image holders skip loading while it is still null.
         */
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns whether current message is selected.
         *
         * @return true if the message is selected, otherwise false
         */
        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Reads the adapter's static flag, so every holder sees the same value.
         */
        public boolean isSelectionModeEnabled() {
            return MessagesListAdapter.selectionModeEnabled;
        }

        /**
         * Returns the ImageLoader assigned to this holder when it was bound.
         */
        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        /**
         * Links stay styled but are not clickable by themselves. The custom movement method lets
         * link spans handle touches only outside selection mode and passes every event on to the
         * row, so row clicks and long clicks still work over linked text.
         */
        protected void configureLinksBehavior(final TextView text) {
            // to avoid clicks on links
            text.setLinksClickable(false);
            text.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    // The && short-circuits: in selection mode super is never called, so no link
                    // span sees the touch.
                    final boolean handled = !MessagesListAdapter.selectionModeEnabled && super.onTouchEvent(widget, buffer, event);
                    // Forwarded whether or not a link handled it, so the row's own touch handling
                    // runs for every event on the text.
                    itemView.onTouchEvent(event);
                    return handled;
                }
            });
        }
    }

    /**
     * Outgoing text row. It shows a deleted-message placeholder for status 2, a quick-reply
     * marker, and an optional highlighted tip line.
     */
    public static class OutgoingTextMessageViewHolder<MESSAGE extends UiMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView tips;
        /**
         * Captured by applyStyle at creation and reused in onBind to restore the normal look after
         * a row has shown a deleted message.
         */
        private MessageStyle style;
        /**
         * icon, padding and color are filled together, lazily, by prepareIcon; padding and color
         * stay zero until it first runs.
         */
        private Drawable icon;
        private int padding;
        private int color;
        protected ImageView quickReplyIcon;

        public OutgoingTextMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
            if (text != null) configureLinksBehavior(text);
            this.tips = (TextView) itemView.findViewById(R.id.tips_msg);
            quickReplyIcon = (ImageView) itemView.findViewById(R.id.icon_quick_reply_outgoing);
        }

        /**
         * Bind order: selection state, then the quick-reply marker, then the body text, then the
         * tips. The method returns after the marker when the layout lacks the text or tips view.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);

            if (bubble != null) {
                bubble.setSelected(isSelected());
            }

            if (quickReplyIcon != null) {

                // Any non-zero quick reply type shows the marker.
                if (message.getMsgQuickReplyType() != 0) {
                    quickReplyIcon.setVisibility(View.VISIBLE);
                } else {
                    quickReplyIcon.setVisibility(View.GONE);
                }
            }

            if (text == null || tips == null) return;

            // status 2: the message was deleted
            if (message.getMsgUiStatus() == 2) {
                // prepareIcon runs as an argument here, before the next two lines read padding and
                // color; that order is what makes those two fields valid on first use.
                text.setCompoundDrawables(prepareIcon(), null, null, null);
                text.setCompoundDrawablePadding(padding);
                text.setTextColor(color);
                // The one-argument setTextSize uses scaled pixels, unlike the pixel sizes used by
                // applyStyle.
                text.setTextSize(12f);
                text.setText(R.string.msg_delete_str);
            } else {
                // Reapplying the stored style undoes the grey, small, iconned look that a reused
                // row may carry from a deleted message, and also resets the bubble's padding and
                // background. It relies on the style captured at creation.
                applyStyle(style);
                text.setCompoundDrawablePadding(0);
                text.setCompoundDrawables(null, null, null, null);
                text.setText(message.getMsgUiText());
            }
            text.setOnLongClickListener(onMessageViewLongClickListener);
            // Replaces the movement method installed by configureLinksBehavior, so after a bind,
            // touches on the text go through ClickSpanMovementMethod.
            text.setMovementMethod(ClickSpanMovementMethod.getInstance());

            String tipText = message.getMsgUiTips();

            // The tip is cleared as well as hidden, so a reused row carries no stale tip.
            if (TextUtils.isEmpty(tipText)) {
                tips.setVisibility(View.GONE);
                tips.setText("");
            } else {
                tips.setVisibility(View.VISIBLE);


                int highlightColor = Color.parseColor("#FF6793");// 高亮色
                SpannableStringBuilder builder = new SpannableStringBuilder(tipText);
                int start = 0;
                // Same left-to-right highlight search as the link holders, applied to the tip
                // text; start resets to 0 on each bind.
                for (String highlight : message.getMsgUiTipsHighlight()) {
                    if (TextUtils.isEmpty(highlight)) {
                        continue;
                    }
                    start = tipText.indexOf(highlight, start);
                    if (start < 0) {
                        continue;
                    }
                    int end = start + highlight.length();
                    ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                    builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tips.setText(builder);
            }
        }

        /**
         * Loads the forbidden icon once per holder and gives it its intrinsic bounds, which
         * setCompoundDrawables needs in order to draw it. Later calls return the cached drawable
         * without reloading padding or color.
         */
        private Drawable prepareIcon() {
            if (icon != null) return icon;
            icon = itemView.getResources().getDrawable(R.drawable.icon_forbidden);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            padding = itemView.getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
            color = itemView.getResources().getColor(R.color.inke_color_89);
            return icon;
        }

        /**
         * Stores the style for later rebinds and, unlike the incoming text holder, installs the
         * link movement method again on every call.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);

            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }

            this.style = style;
            if (text != null) {
                text.setTextColor(style.getOutgoingTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTextSize());
                text.setTypeface(text.getTypeface(), style.getOutgoingTextStyle());
                // The auto-link mask turns matching text into links; together with
                // configureLinksBehavior, they are colored but not directly clickable.
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getOutgoingTextLinkColor());
                configureLinksBehavior(text);
            }

        }

    }

    /**
     * Incoming text row. It matches the outgoing one and adds a quick reply button that depends on
     * a Boolean row tag.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends UiMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView tips;
        private MessageStyle style;
        private Drawable icon;
        private int padding;
        private int color;
        protected ImageView quickReplyIcon;
        protected ImageView quickReplyButton;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
            if (text != null) configureLinksBehavior(text);
            this.tips = (TextView) itemView.findViewById(R.id.tips_msg);
            quickReplyIcon = (ImageView) itemView.findViewById(R.id.icon_quick_reply_incoming);
            quickReplyButton = (ImageView) itemView.findViewById(R.id.button_quick_reply);
        }

        /**
         * Like the outgoing text holder, plus a quick reply button that appears only when the
         * message is a quick reply, the reply has not ended, and the row's tag is Boolean true.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (bubble != null) bubble.setSelected(isSelected());

            // The tag starts null from creation, since text rows get no payload, so isTyping stays
            // false unless a Boolean tag is set on the row elsewhere.
            Object isTypingTag = itemView.getTag();
            boolean isTyping = false;
            if (isTypingTag instanceof Boolean) {
                isTyping = (boolean) isTypingTag;
            }

            if (quickReplyIcon != null && quickReplyButton != null) {
                if (message.getMsgQuickReplyType() != 0) {
                    quickReplyIcon.setVisibility(View.VISIBLE);
                    if (!message.getMsgQuickReplyEnd() && isTyping) {
                        quickReplyButton.setVisibility(View.VISIBLE);
                    } else {
                        quickReplyButton.setVisibility(View.GONE);
                    }
                } else {
                    quickReplyIcon.setVisibility(View.GONE);
                    quickReplyButton.setVisibility(View.GONE);
                }
            }

            // Everything below needs both views; layouts without them show only the quick-reply
            // controls and the base time and avatar.
            if (text == null || tips == null) return;

            // status 2: the message was deleted
            if (message.getMsgUiStatus() == 2) {
                // As in the outgoing holder, prepareIcon must run before padding and color are
                // read, which the argument order here ensures.
                text.setCompoundDrawables(prepareIcon(), null, null, null);
                text.setCompoundDrawablePadding(padding);
                text.setTextColor(color);
                text.setTextSize(12f);
                text.setText(R.string.msg_delete_str);
            } else {
                // Restores the normal incoming look after a deleted-message bind, using the style
                // stored when the holder was created.
                applyStyle(style);
                text.setCompoundDrawablePadding(0);
                text.setCompoundDrawables(null, null, null, null);
                text.setText(message.getMsgUiText());
            }

            text.setOnLongClickListener(onMessageViewLongClickListener);
            text.setMovementMethod(ClickSpanMovementMethod.getInstance());

            String tipText = message.getMsgUiTips();

            if (TextUtils.isEmpty(tipText)) {
                tips.setVisibility(View.GONE);
                tips.setText("");
            } else {
                tips.setVisibility(View.VISIBLE);


                int highlightColor = Color.parseColor("#FF6793");
                SpannableStringBuilder builder = new SpannableStringBuilder(tipText);
                int start = 0;
                // Same highlight search as the outgoing text holder, colored with the same
                // highlight color.
                for (String highlight : message.getMsgUiTipsHighlight()) {
                    if (TextUtils.isEmpty(highlight)) {
                        continue;
                    }
                    start = tipText.indexOf(highlight, start);
                    if (start < 0) {
                        continue;
                    }
                    int end = start + highlight.length();
                    ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                    builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tips.setText(builder);
            }
        }

        /**
         * Same lazy, once-per-holder loading of the deleted-message icon, padding and color as in
         * the outgoing text holder.
         */
        private Drawable prepareIcon() {
            if (icon != null) return icon;
            icon = itemView.getResources().getDrawable(R.drawable.icon_forbidden);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            padding = itemView.getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
            color = itemView.getResources().getColor(R.color.inke_color_89);
            return icon;
        }

        /**
         * Not final, unlike the outgoing version. It stores the style but does not reinstall the
         * link movement method, which the constructor already set.
         */
        @Override
        public void applyStyle(MessageStyle style) {
            super.applyStyle(style);

            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }

            this.style = style;
            if (text != null) {
                text.setTextColor(style.getIncomingTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTextSize());
                text.setTypeface(text.getTypeface(), style.getIncomingTextStyle());
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getIncomingTextLinkColor());
            }
        }

    }

    /**
     * Outgoing image row. The bubble stands in for the image when the message is marked deleted.
     */
    public static class OutgoingImageMessageViewHolder<MESSAGE extends MessageTypes.ImageMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected View imageOverlay;
        protected ViewGroup bubble;

        public OutgoingImageMessageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.imageOverlay = itemView.findViewById(R.id.imageOverlay);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        /**
         * A deleted message (status 2) switches the row to the bubble and moves the long click
         * onto it; otherwise the image is shown, the bubble hidden, and the picture loaded from
         * the JSON content. Both branches set both views, so a reused row cannot keep the other
         * state.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            // status 2: the message was deleted
            if (message.getMsgUiStatus() == 2) {
                if (bubble != null) {
                    bubble.setVisibility(View.VISIBLE);
                    bubble.setOnLongClickListener(onMessageViewLongClickListener);
                }
                if (image != null) {
                    image.setVisibility(View.GONE);
                    image.setOnLongClickListener(null);
                }
            } else {
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                    bubble.setOnLongClickListener(null);
                }
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setOnLongClickListener(onMessageViewLongClickListener);
                }

                // Skipped until onBindViewHolder has assigned an ImageLoader. The parsed content
                // supplies a local and a remote url plus the image's width and height to the
                // loader.
                if (this.image != null && imageLoader != null) {
                    IMChatMessageImageContent content = SafeJsonUtils.fromJson(message.getImageContent(), IMChatMessageImageContent.class);
                    if (content != null) {
                        imageLoader.loadImage(this.image, message.getMsgUiId(), message.getLocalIdId(), content.localUrl, content.url, content.width, content.height, 1);
                    }
                }

                // The overlay's selected state drives its drawable, which applyStyle sets to the
                // outgoing overlay.
                if (this.imageOverlay != null) {
                    imageOverlay.setSelected(isSelected());
                }
            }
        }

        /**
         * Replaces the outgoing time style from super with the message-time style, unlike the
         * incoming image row, which uses the media time style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());

                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }

            if (imageOverlay != null) ViewCompat.setBackground(imageOverlay, style.getOutgoingImageOverlayDrawable());
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }

    /**
     * Incoming image row, with the same deleted-message switch between bubble and image as the
     * outgoing holder.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageTypes.ImageMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected View imageOverlay;
        protected ViewGroup bubble;

        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.imageOverlay = itemView.findViewById(R.id.imageOverlay);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        /**
         * Same flow as the outgoing image holder: switch visibility and long click by status, then
         * load through the ImageLoader if one is set and the content parses.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            // status 2: the message was deleted
            if (message.getMsgUiStatus() == 2) {
                if (bubble != null) {
                    bubble.setVisibility(View.VISIBLE);
                    bubble.setOnLongClickListener(onMessageViewLongClickListener);
                }
                if (image != null) {
                    image.setVisibility(View.GONE);
                    image.setOnLongClickListener(null);
                }
            } else {
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                    bubble.setOnLongClickListener(null);
                }
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setOnLongClickListener(onMessageViewLongClickListener);
                }


                if (this.image != null && imageLoader != null) {
                    IMChatMessageImageContent content = SafeJsonUtils.fromJson(message.getImageContent(), IMChatMessageImageContent.class);
                    if (content != null) {
                        imageLoader.loadImage(this.image, message.getMsgUiId(), message.getLocalIdId(), content.localUrl, content.url, content.width, content.height, 1);
                    }
                }

                if (this.imageOverlay != null) {
                    imageOverlay.setSelected(isSelected());
                }
            }
        }

        /**
         * Uses the media time style, whereas the outgoing image holder uses the message-time
         * style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMediaTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMediaTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMediaTimeTextStyle());
            }

            if (imageOverlay != null) ViewCompat.setBackground(imageOverlay, style.getIncomingImageOverlayDrawable());
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }
        }
    }

    /**
     * Incoming voice row that hands a rebuilt audio body to the left-side play view.
     */
    public static class IncomingVoiceMessageViewHolder<MESSAGE extends MessageTypes.VoiceMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected IMChatVoiceLeftView toHearLeftView;

        public IncomingVoiceMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.toHearLeftView = (IMChatVoiceLeftView) itemView.findViewById(R.id.touch_play);
        }

        /**
         * Builds a new AudioMessageBody from the voice JSON on every bind and gives it to the play
         * view, with the message status as extraFlag. The long click is attached even when the
         * content is empty or cannot be parsed.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (toHearLeftView != null) {
                if (!StringUtils.isEmpty((CharSequence) message.getVoiceContent())) {
                    IMChatContent chatContent = SafeJsonUtils.fromJson(message.getVoiceContent(), IMChatContent.class);
                    if (chatContent != null) {
                        MessageInfo messageInfo = new MessageInfo();
                        AudioMessageBody audioMessageBody = new AudioMessageBody();
                        // The message id is parsed with Long.parseLong, so a non-numeric id throws
                        // NumberFormatException during bind.
                        audioMessageBody.id = Long.parseLong(message.getMsgUiId());
                        audioMessageBody.content = new AudioContent();
                        audioMessageBody.content.url = chatContent.getAudio_content().url;
                        // Rounds the duration up to whole units: 3.2 gives 4, and 3.0 stays 3.
                        audioMessageBody.content.duration = (int) Math.ceil(chatContent.getAudio_content().duration);
                        // Only the incoming body carries the unread flag and the message id; the
                        // outgoing body sets neither.
                        audioMessageBody.read = message.getVoiceUnRead();

                        messageInfo.messageBody = audioMessageBody;
                        messageInfo.extraFlag = message.getMsgUiStatus();
                        toHearLeftView.setMessageInfo(messageInfo);
                    }
                }
                toHearLeftView.setOnLongClickListener(onMessageViewLongClickListener);
            }
        }

        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Outgoing voice row that hands a rebuilt audio body to the right-side play view.
     */
    public static class OutgoingVoiceMessageViewHolder<MESSAGE extends MessageTypes.VoiceMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        protected IMChatVoiceRightView voiceRightView;
        protected ViewGroup bubble;

        public OutgoingVoiceMessageViewHolder(View itemView) {
            super(itemView);
            this.voiceRightView = (IMChatVoiceRightView) itemView.findViewById(R.id.touch_play);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (voiceRightView != null) {
                if (!StringUtils.isEmpty((CharSequence) message.getVoiceContent())) {
                    IMChatContent chatContent = SafeJsonUtils.fromJson(message.getVoiceContent(), IMChatContent.class);
                    if (chatContent != null) {
                        MessageInfo messageInfo = new MessageInfo();
                        AudioMessageBody audioMessageBody = new AudioMessageBody();
                        audioMessageBody.content = new AudioContent();
                        // A non-empty localurl takes precedence over the remote url.
                        if (!StringUtils.isEmpty((CharSequence) chatContent.getAudio_content().localurl)) {
                            audioMessageBody.content.url = chatContent.getAudio_content().localurl;
                        } else {
                            audioMessageBody.content.url = chatContent.getAudio_content().url;
                        }
                        // Same rounding up as the incoming holder, so a fractional duration
                        // becomes the next whole number.
                        audioMessageBody.content.duration = (int) Math.ceil(chatContent.getAudio_content().duration);
                        messageInfo.messageBody = audioMessageBody;
                        messageInfo.extraFlag = message.getMsgUiStatus();
                        voiceRightView.setMessageInfo(messageInfo);
                    }
                }
                voiceRightView.setOnLongClickListener(onMessageViewLongClickListener);
            }
        }

        /**
         * Uses the media time style, like the incoming image row.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getOutgoingBubbleDrawable());
            }
            if (time != null) {
                time.setTextColor(style.getMediaTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMediaTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getMediaTimeTextStyle());
            }
        }
    }

    /**
     * Outgoing group invite card showing the group's cover and name.
     */
    private static class OutgoingGroupInviteMessageViewHolder extends BaseOutgoingMessageViewHolder<MessageTypes.GroupCardMessage> {

        protected AutoScaleDraweeView groupCover;
        protected TextView groupName;

        public OutgoingGroupInviteMessageViewHolder(View itemView) {
            super(itemView);

            groupCover = (AutoScaleDraweeView) itemView.findViewById(R.id.group_cover);
            groupName = (TextView) itemView.findViewById(R.id.invite_content);
        }

        /**
         * groupCover and groupName are used without null checks, so the invite layouts must
         * contain group_cover and invite_content. The braces form a plain block that always runs.
         */
        @Override
        public void onBind(MessageTypes.GroupCardMessage message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            {
                groupCover.setImageURI(message.getGroupCover());
                groupName.setText(message.getGroupName());
            }
        }

        /**
         * Styles the time label with the outgoing text color, size and style rather than a time
         * style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getOutgoingTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTextSize());
                time.setTypeface(time.getTypeface(), style.getOutgoingTextStyle());
            }
        }
    }

    /**
     * Incoming group invite card that also has a button to join the group.
     */
    private static class IncomingGroupInviteMessageViewHolder extends BaseIncomingMessageViewHolder<MessageTypes.GroupCardMessage> {

        protected AutoScaleDraweeView groupCover;
        protected TextView groupName;
        protected TextView groupAdd;


        public IncomingGroupInviteMessageViewHolder(View itemView) {
            super(itemView);

            groupCover = (AutoScaleDraweeView) itemView.findViewById(R.id.group_cover);
            groupName = (TextView) itemView.findViewById(R.id.invite_content);
            groupAdd = (TextView) itemView.findViewById(R.id.btn_add_group);
        }

        /**
         * A new click listener is installed on the add button on each bind, so it always refers to
         * the group of the message currently bound.
         */
        @Override
        public void onBind(MessageTypes.GroupCardMessage message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            {
                groupCover.setImageURI(message.getGroupCover());
                groupName.setText(message.getGroupName());
                groupAdd.setOnClickListener(v -> {
                    // Quick repeated taps are dropped by ClickUtils; otherwise entry is requested
                    // for the message's group with the current user's uid and the label msg_share.
                    if (ClickUtils.isFastClick(v)) return;
                    GroupChatLauncher.INSTANCE.checkPermissionAndEnter(groupAdd.getContext(), message.getGroupId(), UserManager.getInstance().getUid(), "msg_share");
                });
            }
        }

        /**
         * Styles the time label with the incoming text color, size and style rather than a time
         * style.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getIncomingTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTextSize());
                time.setTypeface(time.getTypeface(), style.getIncomingTextStyle());
            }
        }
    }

    //RichText

    private static class OutgoingRichTextMessageViewHolder extends BaseOutgoingMessageViewHolder<MessageTypes.RichTextMessage> {

        protected TextView text;
        protected ViewGroup bubble;

        public OutgoingRichTextMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
        }

        /**
         * Renders the content with HighlightBuilder. When the content is empty, the text keeps
         * what an earlier bind set.
         */
        @Override
        public void onBind(MessageTypes.RichTextMessage message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (text != null && !StringUtils.isEmpty((CharSequence) message.getRichTextContent())) {
                new HighlightBuilder().setText(message.getRichTextContent()).setHighlights(message.getHighlights()).apply(text);
            }
        }

        /**
         * Uses the outgoing text style for the time label and the outgoing bubble padding and
         * background.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getOutgoingTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTextSize());
                time.setTypeface(this.time.getTypeface(), style.getOutgoingTextStyle());
            }
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }

    /**
     * Incoming rich-text row; its highlight spans can react to touches when the layout uses a
     * SpanTouchTextView.
     */
    private static class IncomingRichTextMessageViewHolder extends BaseIncomingMessageViewHolder<MessageTypes.RichTextMessage> {

        protected ViewGroup bubble;
        protected TextView text;

        public IncomingRichTextMessageViewHolder(View itemView) {
            super(itemView);
            this.bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            this.text = (TextView) itemView.findViewById(R.id.messageText);
            // Only a SpanTouchTextView gets span touch enabled; a plain TextView is left as
            // inflated.
            if (text instanceof SpanTouchTextView) {
                ((SpanTouchTextView) text).enableSpanTouch();
            }
        }

        /**
         * Same HighlightBuilder rendering as the outgoing rich-text holder.
         */
        @Override
        public void onBind(MessageTypes.RichTextMessage message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            super.onBind(message, onMessageViewClickListener, onMessageViewLongClickListener);
            if (text != null && !StringUtils.isEmpty((CharSequence) message.getRichTextContent())) {
                new HighlightBuilder().setText(message.getRichTextContent()).setHighlights(message.getHighlights()).apply(text);
            }
        }

        /**
         * Uses the incoming text style for the time label and the incoming bubble padding and
         * background.
         */
        @Override
        public final void applyStyle(MessageStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getIncomingTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTextSize());
                time.setTypeface(time.getTypeface(), style.getIncomingTextStyle());
            }
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(this.bubble, style.getIncomingBubbleDrawable());
            }
        }
    }

    /**
     * Base for rows that have no side. It sets only the time text; each subclass adds its own
     * long-click wiring.
     */
    public abstract static class BaseCenterMessageViewHolder<MESSAGE extends UiMessage> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;

        public BaseCenterMessageViewHolder(View itemView) {
            super(itemView);
            this.time = (TextView) itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            // Formats the creation time with the TIME template; with no time view in the layout,
            // the base does nothing.
            if (time != null) time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));
        }

        /**
         * Applies the incoming time style by default; each center subclass in this class replaces
         * it with the message-time style.
         */
        @Override
        public void applyStyle(MessageStyle style) {
            if (time != null) {
                time.setTextColor(style.getIncomingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getIncomingTimeTextStyle());
            }
        }
    }

    /**
     * Base for outgoing rows: time text and long click, send status, the current user's portrait,
     * and an error line that handles quick replies specially.
     */
    public abstract static class BaseOutgoingMessageViewHolder<MESSAGE extends UiMessage> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;
        protected MessageStatusView status_view;
        private UserHeadView userPortrait;
        private TextView errorMsg;

        public BaseOutgoingMessageViewHolder(View itemView) {
            super(itemView);
            this.time = (TextView) itemView.findViewById(R.id.messageTime);
            this.status_view = (MessageStatusView) itemView.findViewById(R.id.status_view);
            this.userPortrait = (UserHeadView) itemView.findViewById(R.id.messageUserAvatar);
            this.errorMsg = (TextView) itemView.findViewById(R.id.error_msg);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            if (time != null) {
                time.setOnLongClickListener(onMessageViewLongClickListener);
                time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));
            }
            // MessageStatusView reads the status from the whole message on each bind.
            if (status_view != null) status_view.updateStatus(message);
            if (userPortrait != null) {
                // The portrait comes from the current user's model rather than the message's user;
                // nothing changes when that model is null.
                UserModel model = UserManager.getInstance().getUserModel();
                if (model != null)
                    userPortrait.setHeadUrls(model.getPortrait(), model.head_frame_url, model.head_frame_dy_url, model.head_frame_dy_diy_url);
            }

            if (errorMsg != null) {
                // Reads the same Boolean row tag as the incoming text holder; a missing or
                // non-Boolean tag means not typing.
                Object isTypingTag = itemView.getTag();
                boolean isTyping = false;
                if (isTypingTag instanceof Boolean) {
                    isTyping = (boolean) isTypingTag;
                }
                String errorMsgText = message.getMsgUiErrorMsg();

                // For quick replies that have ended, the error line is hidden when not typing and
                // replaced by a fixed notice when typing. Every other message shows its own error
                // text, and the line is hidden when that text is empty.
                if (message.getMsgQuickReplyType() != 0 && message.getMsgQuickReplyEnd() && !isTyping) {
                    errorMsgText = "";
                } else if (message.getMsgQuickReplyType() != 0 && message.getMsgQuickReplyEnd() && isTyping) {
                    // This fixed notice replaces the message's error text while typing continues
                    // after the quick reply has ended.
                    errorMsgText = "\u5c0fk\u7684\u53f0\u8bcd\u5df2\u7ecf\u8bf4\u5b8c\u5566~\u5269\u4e0b\u7684\u6545\u4e8b\u5c31\u9760\u4f60\u81ea\u5df1\u54af~";
                }

                if (!TextUtils.isEmpty(errorMsgText)) {
                    errorMsg.setVisibility(View.VISIBLE);
                    errorMsg.setText(errorMsgText);
                } else {
                    errorMsg.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Default outgoing time style; most outgoing subclasses call it first and then override
         * the time style themselves.
         */
        @Override
        public void applyStyle(MessageStyle style) {
            if (time != null) {
                time.setTextColor(style.getOutgoingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getOutgoingTimeTextStyle());
            }
        }

        /**
         * Drives the portrait's dynamic frame animation: stopped on recycle, started on attach,
         * paused on detach, and skipped when there is no portrait view.
         */
        void onRecycled() {
            if (userPortrait != null) userPortrait.stopDyAnimation();
        }

        void onAttached() {
            if (userPortrait != null) userPortrait.startDyAnimation();
        }

        void onDetached() {
            if (userPortrait != null) userPortrait.pauseDyAnimation();
        }
    }

    /**
     * Base for incoming rows: time text and long click, plus the sender's avatar with its frames.
     */
    public abstract static class BaseIncomingMessageViewHolder<MESSAGE extends UiMessage> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;
        protected UserHeadView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView) {
            super(itemView);
            this.time = (TextView) itemView.findViewById(R.id.messageTime);
            this.userAvatar = (UserHeadView) itemView.findViewById(R.id.messageUserAvatar);
        }

        /**
         * userAvatar is used without a null check, so every incoming layout must contain
         * messageUserAvatar. The avatar and its three frame urls come from the message's user, not
         * the current user.
         */
        @Override
        public void onBind(MESSAGE message, View.OnClickListener onMessageViewClickListener, View.OnLongClickListener onMessageViewLongClickListener) {
            if (time != null) {
                time.setOnLongClickListener(onMessageViewLongClickListener);
                time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));
            }

            /**
             * 加载用户头像
             */
            userAvatar.setHeadUrls(message.getMsgUiUser().getAvatar(), message.getMsgUiUser().getAvatarFrame(), message.getMsgUiUser().getAvatarFrameDy(), message.getMsgUiUser().getAvatarFrameDiy());
        }

        /**
         * Default incoming time style; most incoming subclasses call it first and then override
         * the time style.
         */
        @Override
        public void applyStyle(MessageStyle style) {
            if (time != null) {
                time.setTextColor(style.getIncomingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTimeTextSize());
                time.setTypeface(this.time.getTypeface(), style.getIncomingTimeTextStyle());
            }
        }

        /**
         * Same portrait animation handling as the outgoing base, applied to the sender's avatar.
         */
        void onRecycled() {
            if (userAvatar != null) userAvatar.stopDyAnimation();
        }

        void onAttached() {
            if (userAvatar != null) userAvatar.startDyAnimation();
        }

        void onDetached() {
            if (userAvatar != null) userAvatar.pauseDyAnimation();
        }
    }


    // Checks run in order; a message that matches a type but has no content for it falls through to the next check.
    @SuppressWarnings("unchecked")
    private short getMessageType(UiMessage message) {
        // Example: an ImageMessage with empty image content does not get 132. It is tested against
        // the later types and, if none matches, ends up as plain text 131.
        if (message instanceof MessageTypes.ImageMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.ImageMessage) message).getImageContent())) {
                return 132;
            }
        }
        if (message instanceof MessageTypes.VoiceMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.VoiceMessage) message).getVoiceContent())) {
                return 133;
            }
        }
        // A message type is chosen only when its content is non-empty; the empty case falls
        // through to the later checks.
        if (message instanceof MessageTypes.GiftMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.GiftMessage) message).getGiftContent())) {
                return 134;
            }
        }
        if (message instanceof MessageTypes.GiftRemindMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.GiftRemindMessage) message).getGiftRemindContent())) {
                return 135;
            }
        }
        if (message instanceof MessageTypes.CardMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.CardMessage) message).getCardContent())) {
                return 136;
            }
        }
        if (message instanceof MessageTypes.BusinessCardMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.BusinessCardMessage) message).getBusinessCardContent())) {
                return 137;
            }
        }
        if (message instanceof MessageTypes.LinkMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.LinkMessage) message).getLinkContent())) {
                return 139;
            }
        }
        if (message instanceof MessageTypes.RichTextMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.RichTextMessage) message).getRichTextContent())) {
                return 140;
            }
        }
        // Tip is tested after rich text, so a message that implements both, with content for each,
        // becomes 140.
        if (message instanceof MessageTypes.TipMessage) {
            if (!TextUtils.isEmpty(((MessageTypes.TipMessage) message).getTipContent())) {
                return 138;
            }
        }
        // A group card with id 0 or a negative id is not treated as an invite and falls through to
        // the custom types and the text fallback.
        if (message instanceof MessageTypes.GroupCardMessage) {
            if (((MessageTypes.GroupCardMessage) message).getGroupId() > 0) {
                return 141;
            }
        }
        // Custom types are tried only for MessageTypes instances, in registration order, and the
        // first typeCode the checker accepts is returned. With any custom type registered, a null
        // checker throws on the first pass through the loop.
        if (message instanceof MessageTypes) {
            for (MessageTypeConfig messageTypeConfig : customTypes) {
                if (contentChecker != null) {
                    if (contentChecker.check(message, messageTypeConfig.typeCode)) {
                        return (short) messageTypeConfig.typeCode;
                    }
                } else {
                    throw new IllegalArgumentException("ContentChecker cannot be null when using custom content types!");
                }
            }
        }
        // Fallback: every message not matched above renders as a text row.
        return 131;
    }

    /**
     * Decides whether a message carries content for a given custom type code. getMessageType calls
     * it for each registered custom type in turn until one returns true.
     */
    public interface ContentChecker<MESSAGE extends UiMessage> {
        boolean check(MESSAGE message, byte type);
    }

    /**
     * Pairs a holder class with the layout resource inflated for it. It is a non-static inner
     * class, so each config holds a reference to its MessageHolders.
     */
    private class HolderConfig<T> {
        /**
         * Its type bound ties the holder's data type to the config's type parameter, as in
         * HolderConfig<Date> for the date header holder.
         */
        protected Class<? extends ViewHolder<T>> holderClass;
        protected int layoutRes;

        HolderConfig(Class<? extends ViewHolder<T>> holderClass, int layoutRes) {
            this.holderClass = holderClass;
            this.layoutRes = layoutRes;
        }
    }
}
