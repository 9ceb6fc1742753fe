/*
 * Gives a WheelView its items as the decimal text of each number, counting up from min. Indexes
 * outside the range give null.
 */
package com.zx.vlearning.components.wheel;

/**
 * Numeric wheel adapter: the items are the whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The minus sign is counted too, so the range -100 to 5 gives 4.
		return Math.max(Integer.toString(maxValue).length(),
				Integer.toString(minValue).length());
	}
}
