// Stand-in for Google Play services (stubs/): a map drawn as its markers' titles, one a line.
package com.google.android.gms.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Traffic, gestures and the camera have no meaning for the text rendering. */
public final class GoogleMap {
    private final List<String> titles = new ArrayList<String>();
    private final UiSettings uiSettings = new UiSettings();
    private TextView view;

    /** Set by MapFragment when it creates its view. */
    void setView(TextView view) {
        this.view = view;
        render();
    }

    private void render() {
        if (view != null) {
            view.setText(TextUtils.join("\n", titles));
        }
    }

    public void clear() {
        titles.clear();
        render();
    }

    /** A marker without a title adds no line. */
    public void addMarker(MarkerOptions options) {
        if (options.getTitle() != null) {
            titles.add(options.getTitle());
            render();
        }
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
