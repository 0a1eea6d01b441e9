/*
 * Holds one shared Constants instance, built once when the class is first loaded.
 */
package com.CyleRia.OumKalthoum;

final class DefaultsHolder {
    public static final Constants defaults = new Constants((byte) 0);
}
