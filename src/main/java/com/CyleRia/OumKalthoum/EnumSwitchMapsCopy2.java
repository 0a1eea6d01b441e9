/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.CyleRia.OumKalthoum;

final class EnumSwitchMapsCopy2 {
}
