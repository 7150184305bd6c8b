// Stand-in for Play services maps' GroundOverlayOptions: the image, bounds and layering a ground overlay is added with.
package com.google.android.gms.maps.model;

/**
 * Only bounds, image, z-index and visibility can be set here; the Maps SDK's options also take
 * transparency, bearing and anchor.
 */
public final class GroundOverlayOptions {
    private LatLngBounds bounds;
    private BitmapDescriptor image;
    private float zIndex;
    private boolean visible = true;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        if (image == null) {
            throw new NullPointerException("imageDescriptor must not be null");
        }
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
