// Stand-in for Play services maps' GroundOverlay: an image the app laid over map bounds, kept until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Bounds and z-index are fixed once the overlay is built here; the Maps SDK's GroundOverlay can
 * change both after it is added, through setPositionFromBounds and setZIndex.
 */
public final class GroundOverlay {
    private final Collection<? super GroundOverlay> owner;
    private final LatLngBounds bounds;
    private final float zIndex;
    private BitmapDescriptor image;
    private boolean visible;
    private Object tag;

    public GroundOverlay(GroundOverlayOptions options, Collection<? super GroundOverlay> owner) {
        if (options.getBounds() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        this.owner = owner;
        this.bounds = options.getBounds();
        this.zIndex = options.getZIndex();
        this.image = options.getImage();
        this.visible = options.isVisible();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void setImage(BitmapDescriptor image) {
        if (image == null) {
            throw new NullPointerException("imageDescriptor must not be null");
        }
        this.image = image;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "GroundOverlay{bounds=" + bounds + ", tag=" + tag + ", visible=" + visible + "}";
    }
}
