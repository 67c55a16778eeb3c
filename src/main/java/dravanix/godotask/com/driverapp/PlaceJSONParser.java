/*
 * Copies each prediction's "description" string from a places-autocomplete reply into its own
 * single-entry map, keeping reply order.
 */
package dravanix.godotask.com.driverapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a places-autocomplete reply into one HashMap per prediction, under the key "description".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        // A missing "predictions" array or a prediction without "description" throws JSONException
        // to the caller; an empty array gives an empty list.
        JSONArray jPlaces = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < jPlaces.length(); i++) {
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", jPlaces.getJSONObject(i).getString("description"));
            places.add(place);
        }
        return places;
    }
}
