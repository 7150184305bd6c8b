// Stand-in for Zoho SalesIQ's Color: an RGB colour value.
package com.zoho.commons;

public class Color {

    private final int red;
    private final int green;
    private final int blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
