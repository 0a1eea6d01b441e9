/*
 * Pairs a resolved activity with a mutable float weight and orders instances by that weight,
 * highest first. Equality and hashing use only the weight, so two different activities with the
 * same weight compare as equal.
 */
package com.CyleRia.OumKalthoum;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A resolved activity together with its usage weight.
 */


public final class WeightedResolveInfo implements Comparable {

	public final ResolveInfo resolveInfo;
	public float weight;
	final ChooserHistoryModel owner;
	
	public WeightedResolveInfo(ChooserHistoryModel owner, ResolveInfo resolveInfo) {
		super();
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}
	
	@Override
	public int compareTo(Object another) {
		// Subtracting the raw float bits puts the larger weight first, since larger non-negative
		// floats have larger bit patterns. For example, this weight 2.0 against 1.0 gives a
		// negative result, so this comes first.
		return Float.floatToIntBits(((WeightedResolveInfo)another).weight) -
			   Float.floatToIntBits(weight);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		WeightedResolveInfo that = (WeightedResolveInfo) other;
		// Comparing bit patterns makes NaN equal to itself and 0.0 unequal to -0.0, matching
		// Float.equals.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(that.weight)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Overridden per equals() contract
	 */
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int	result = 1;
		// The result is 31 * 1 plus the weight's bits, so it depends on the same value as equals.
		result = prime *
				result +
				Float.floatToIntBits(weight);
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder	result = new StringBuilder();
		
		result.append("[");
		result.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value of the weight; for example, 0.1f appears as
		// 0.100000001490116119384765625.
		result.append("; weight:").append(new BigDecimal(weight));
		result.append("]");
		return result.toString();
	}
}
