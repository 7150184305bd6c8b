// Stand-in for Play services maps' OnMapReadyCallback: told when a MapView or SupportMapFragment has its map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
