/*
 * Declares a single query for whether an object is checked.
 */
package com.CyleRia.OumKalthoum;

public interface Checkable {
    boolean isChecked();
}
