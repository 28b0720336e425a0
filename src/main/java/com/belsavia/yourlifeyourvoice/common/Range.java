package com.belsavia.yourlifeyourvoice.common;

/**
 * A run of indexes: length indexes starting at location.
 */
public class Range {

    private final int location;
    private final int length;

    public Range(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public int getLocation() {
        return location;
    }

    public int getLength() {
        return length;
    }
}
