/*
 * Layout resource ids for the player screens and dialogs, copied from the app's R class so player
 * code names them through this class instead.
 */
package com.player;

import dp.ws.popcorntime.R;

/**
 * Layout resources of the player library.
 */
public final class LayoutRes {

    public static final int item_cast_device = R.layout.item_cast_device;
    public static final int list_item_layout = R.layout.list_item_layout;
    public static final int number_picker_dialog_layout = R.layout.number_picker_dialog_layout;
    public static final int player_video = R.layout.player_video;
    public static final int single_choice_item_layout = R.layout.single_choice_item_layout;
}
