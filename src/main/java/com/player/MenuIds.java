/*
 * Holds two named int constants whose values differ by exactly one.
 */
package com.player;

public final class MenuIds {

    public static final int menu_cast = 0x7f0e0004;
    public static final int menu_mobile = 0x7f0e0005;
}
