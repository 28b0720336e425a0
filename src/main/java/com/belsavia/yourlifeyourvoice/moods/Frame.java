/*
 * Holds one sprite-atlas rectangle with its name and rotation flag. Equality and hashing cover
 * position, size and rotation but not the name, so a Frame can serve as a map key for frame
 * bitmaps.
 */
package com.belsavia.yourlifeyourvoice.moods;

public class Frame {

    public int x, y, width, height;
    public boolean rotated;
    public String name;

    public Frame() {
        super();
    }

    /**
     * Parses text like "{{2,4},{10,12}}". Stripping the braces leaves "2,4,10,12", which gives x
     * 2, y 4, width 10 and height 12. With fewer than four parts, every field stays 0.
     */
    public Frame(String str) {
        super();

        String trimmed = str.replace("{", "").replace("}", "");
        String[] parts = trimmed.split(",");
        if (parts.length >= 4) {
            x = Integer.parseInt(parts[0]);
            y = Integer.parseInt(parts[1]);
            width = Integer.parseInt(parts[2]);
            height = Integer.parseInt(parts[3]);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Frame frame = (Frame) o;

        return height == frame.height &&
               rotated == frame.rotated &&
               width == frame.width &&
               x == frame.x &&
               y == frame.y;
    }

    @Override
    public int hashCode() {
        int result = 31 + height;
        result = 31 * result + (rotated ? 1231 : 1237);
        result = 31 * result + width;
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }
}
