package com.telbelio.app.custom;

/**
 * Numeric Wheel adapter.
 */
public class XFNumericWheelAdapter implements XFWheelView.WheelAdapter {
    /**
     * The default max value
     */
    public static final int DEFAULT_MAX_VALUE = 9;

    // Values
    private int minValue;
    /**
     * Inclusive upper bound of the range.
     */
    private int maxValue;

    // format
    private String format;

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public XFNumericWheelAdapter(int minValue, int maxValue) {
        // A null format gives plain decimal text.
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public XFNumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public XFNumericWheelAdapter() {
        this(0, DEFAULT_MAX_VALUE);
    }

    @Override
    public String getItem(int index) {
        // Returns null for an index outside the range.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // For example, format "%02d" with minValue 0 and index 5 gives "05".
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 0..9 gives 10 items. If maxValue is below minValue the count is zero
        // or negative, and getItem always returns null.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Digit count of the larger magnitude, plus one for a minus sign, ignoring format. For
        // example, -12..5 gives "12", which is 2 digits, plus 1, for a total of 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }

}
