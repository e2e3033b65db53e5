/*
 * Drawable resource ids for the player screens, copied from the app's R class so player code names
 * them through this class instead.
 */
package com.player;

import dp.ws.popcorntime.R;

/**
 * Drawable resources of the player library.
 */
public final class DrawableRes {

    public static final int ic_mr_button_disconnected_dark = R.drawable.ic_mr_button_disconnected_dark;
    public static final int player_lock = R.drawable.player_lock;
    public static final int player_pause = R.drawable.player_pause;
    public static final int player_play = R.drawable.player_play;
    public static final int player_unlock = R.drawable.player_unlock;
}
