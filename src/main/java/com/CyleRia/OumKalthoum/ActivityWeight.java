/*
 * Holds a component, a long time and a float weight in final fields, with equals and hashCode over
 * all three so instances can be compared or used as keys in hashed collections. The String
 * constructor parses a flattened component name and then delegates.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityWeight(final ComponentName activity, final long time, final float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * unflattenFromString returns null for a string it cannot parse, so activity may be null;
	 * equals and hashCode both handle that case.
	 */
	public ActivityWeight(final String activity, final long time, final float weight) {
		this(ComponentName.unflattenFromString(activity), time, weight);
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (getClass() != o.getClass()) {
			return false;
		}

		final ActivityWeight other = (ActivityWeight) o;

		if (activity == null) {
			if (other.activity != null) {
				return false;
			}
		} else if (!activity.equals(other.activity)) {
			return false;
		}

		if (time != other.time) {
			return false;
		}

		// Comparing raw float bits makes NaN equal to NaN and 0.0f differ from -0.0f, which
		// matches the bits hashCode uses.
		if (Float.floatToIntBits(weight) != Float
				.floatToIntBits(other.weight)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// XOR of the high and low 32 bits, the same folding Long.hashCode uses.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);

		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("[");
		toReturn.append("; activity:").append(activity);
		toReturn.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		toReturn.append("; weight:").append(new BigDecimal(weight));
		toReturn.append("]");
		return toReturn.toString();
	}

}
