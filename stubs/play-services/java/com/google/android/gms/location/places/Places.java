// Stand-in for Google Play services (stubs/): place search over the resource gms-places.txt.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final GeoData GeoDataApi = new GeoData();

    public static final class GeoData {
        /** An unknown id gives an empty buffer with status 13 (general error). */
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... ids) {
            Map<String, Place> all = load();
            List<Place> found = new ArrayList<Place>();
            for (String id : ids) {
                if (!all.containsKey(id)) {
                    return new PendingResult<PlaceBuffer>(new PlaceBuffer(
                            new Status(13, "No place with id " + id), new ArrayList<Place>()));
                }
                found.add(all.get(id));
            }
            return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(0, null), found));
        }

        /** Places inside bounds (if any) whose name contains the query, ignoring case. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            String text = query.toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> matches = new ArrayList<AutocompletePrediction>();
            for (Place place : load().values()) {
                // Bounds here drop places outside them and the filter is ignored, whereas Play
                // services only biases results toward the bounds.
                if (place.getName().toString().toLowerCase(Locale.ROOT).contains(text)
                        && (bounds == null || bounds.contains(place.getLatLng()))) {
                    matches.add(new AutocompletePrediction(place));
                }
            }
            return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(matches));
        }
    }

    /** Lines are "id|name|latitude|longitude"; lines starting with '#' are comments. */
    private static Map<String, Place> load() {
        Map<String, Place> places = new LinkedHashMap<String, Place>();
        Scanner in = new Scanner(Places.class.getClassLoader().getResourceAsStream("gms-places.txt"), "UTF-8");
        while (in.hasNextLine()) {
            String line = in.nextLine();
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 4) {
                places.put(f[0], new Place(f[0], f[1],
                        new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
            }
        }
        in.close();
        return places;
    }
}
