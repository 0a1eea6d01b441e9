/*
 * Declares three constants, NONE, DOWN and UP, with no behavior of their own.
 */
package com.CyleRia.OumKalthoum;

public enum ScrollDirection{
    NONE, DOWN, UP;
}
