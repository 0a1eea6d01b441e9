/*
 * Can be created only inside this package, through the byte constructor, which delegates to the
 * private one.
 */
package com.CyleRia.OumKalthoum;

public final class UtilityHolder
{
	private UtilityHolder(){};

	UtilityHolder(byte b) {
		this();
	}
}
