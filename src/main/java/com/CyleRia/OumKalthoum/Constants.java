/*
 * Has no members; the package-visible byte constructor only delegates to the private one.
 */
package com.CyleRia.OumKalthoum;

public final class Constants {
    private Constants() {
    }

    Constants(byte b) {
        this();
    }
}
