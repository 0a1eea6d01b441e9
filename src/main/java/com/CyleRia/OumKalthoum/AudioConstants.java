/*
 * Holds one shared UtilityHolder that is created once, when the class is initialized.
 */
package com.CyleRia.OumKalthoum;

final class AudioConstants {
    public static final UtilityHolder DEFAULTS = new UtilityHolder((byte)0);
}
