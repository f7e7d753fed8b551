// Stand-in for the Google Places SDK's place picker screen: a plain search screen. The text typed
// in its field (android.R.id.edit) is looked up, on the keyboard's search action, in the geocoding
// service at the app's googleMaps_preference setting (its geocode path by address, which answers
// the places whose name or address holds the text); the list (android.R.id.list) shows each found
// place's name and address, and the chosen place's id is the screen's result. A search that finds
// nothing, or fails, says so in its message line (android.R.id.empty).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bbc.modules.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AutocompleteActivity extends Activity {

    private final List<String> placeIds = new ArrayList<>();
    private ArrayAdapter<String> places;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText search = new EditText(this);
        search.setId(android.R.id.edit);
        search.setHint("Search");
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener((view, actionId, event) -> {
            find(view.getText().toString());
            return true;
        });
        message = new TextView(this);
        message.setId(android.R.id.empty);
        places = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(places);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.PLACE_ID, placeIds.get(position)));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(message);
        layout.addView(list);
        setContentView(layout);
    }

    private void find(String text) {
        new Thread(() -> {
            try (InputStream in = new URL(Settings.Instance.googleMapsURL + "/maps/api/geocode/json?address="
                    + Uri.encode(text)).openStream()) {
                JSONArray results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
                runOnUiThread(() -> show(results));
            } catch (IOException | JSONException e) {
                runOnUiThread(() -> message.setText(e.toString()));
            }
        }).start();
    }

    private void show(JSONArray results) {
        places.clear();
        placeIds.clear();
        for (int i = 0; i < results.length(); i++) {
            JSONObject place = results.optJSONObject(i);
            placeIds.add(place.optString("place_id"));
            places.add(place.optString("name") + "\n" + place.optString("formatted_address"));
        }
        message.setText(results.length() == 0 ? "No results found" : "");
    }
}
