/*
 * Holds lookup tables that turn an enum constant's ordinal into the small case number a switch
 * compares against, one table per switch over GroupChatAdapter.ClickType or PanelType. Every table
 * is sized from values().length and filled when the class initializes, so the ordinals used are
 * those of the enums as loaded at run time. Slots that are never assigned keep the int default of
 * 0. Because 0 matches no case label, a constant missing from a table takes its switch's default
 * path.
 */
package com.quavatro.cyvozo.business.groupchat;

import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter;

/**
 * Ordinal lookup tables for switches over {@link GroupChatAdapter.ClickType} and {@link PanelType}.
 */
public final class GroupChatSwitchMaps {
    /**
     * Maps the four click kinds to cases 1 to 4. For example, CLICK_IMG.ordinal() indexes a slot
     * holding 3, while any other ClickType constant reads 0.
     */
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$adapter$GroupChatAdapter$ClickType = new int[GroupChatAdapter.ClickType.values().length];
    /**
     * Five PanelType tables follow. Each lists only the constants its own switch names, numbered
     * in that switch's case order.
     */
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType;
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$;
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$;
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$;
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$$;

    static {
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$adapter$GroupChatAdapter$ClickType[GroupChatAdapter.ClickType.CLICK_HEAD.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$adapter$GroupChatAdapter$ClickType[GroupChatAdapter.ClickType.CLICK_HEAD_LONG.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$adapter$GroupChatAdapter$ClickType[GroupChatAdapter.ClickType.CLICK_IMG.ordinal()] = 3;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$adapter$GroupChatAdapter$ClickType[GroupChatAdapter.ClickType.CLICK_STATUS.ordinal()] = 4;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType = new int[PanelType.values().length];
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType[PanelType.EMOJI.ordinal()] = 1;
        // The constants are the same but the numbering differs: KEYBOARD is case 1 and EMOJI case
        // 2, while NONE keeps 0 and falls to the default.
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$ = new int[PanelType.values().length];
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$[PanelType.KEYBOARD.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$[PanelType.EMOJI.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$ = new int[PanelType.values().length];
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$[PanelType.NONE.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$[PanelType.EMOJI.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$[PanelType.KEYBOARD.ordinal()] = 3;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$ = new int[PanelType.values().length];
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$[PanelType.KEYBOARD.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$[PanelType.NONE.ordinal()] = 2;
        // This is the only PanelType table that covers NONE, KEYBOARD and EMOJI together, as cases
        // 1, 2 and 3.
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$$ = new int[PanelType.values().length];
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$$[PanelType.NONE.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$$[PanelType.KEYBOARD.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$groupchat$PanelType$$$$[PanelType.EMOJI.ordinal()] = 3;
    }
}
