/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps.model;

/**
 * A plain stand-in for the Google Maps Circle: a circle kept in memory by the stand-in GoogleMap,
 * with the radius, fill and visibility the code changes. Nothing is drawn.
 */
public final class Circle {

    private final LatLng center;
    private final int strokeColor;
    private final float strokeWidth;
    private double radius;
    private int fillColor;
    private boolean visible = true;

    /** Made by GoogleMap.addCircle from the given options. */
    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
