/*
 * Receives a number picker's title as the tag and the chosen zero-based position.
 */
package com.player.subtitle;

public interface SubtitleSelectionListener {
    void onSubtitleSelected(String tag, int selectedIndex);
}
