/*
 * Shows the court names from the "array_list" extra in a searchable list titled with the
 * "state_name" extra, and returns the tapped name to the caller. showSearchList is shared with
 * SchoolListActivity: it sets the layout, fills an ArrayAdapter, and ties the search field to the
 * adapter's filter. A tap sets the result and closes the screen.
 */
package com.dralavo.aceablede_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Lets the user pick a court from the names in the "array_list" extra (courts of "state_name").
 * The pick is returned as "selected_court" (JSON text {"title": name}) with the caller's
 * "field_type".
 */
public class CourtListActivity extends DralavoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String title = getString(R.string.profile_court_list_title, intent.getStringExtra("state_name"));
        // The click listener reads the item from the adapter view rather than from the passed
        // list, because after filtering, position counts rows in the filtered list; for example,
        // with "Austin", "Dallas" filtered by "da", position 0 is "Dallas".
        showSearchList(this, title, intent.getStringArrayListExtra("array_list"), (parent, view, position, id) -> {
            JSONObject court = new JSONObject();
            JSONUtil.putValue(court, "title", (String) parent.getItemAtPosition(position));
            Intent result = new Intent();
            result.putExtra("selected_court", court.toString());
            // The caller's "field_type" is passed back unchanged so the caller can tell which
            // field the pick belongs to.
            result.putExtra("field_type", intent.getStringExtra("field_type"));
            // The result must be set before finish() for the caller to receive it.
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /** Shows items in the list layout; typing in its search field filters the list. */
    static void showSearchList(Activity activity, String title, List<String> items, AdapterView.OnItemClickListener listener) {
        // The layout is set here, so callers must not set their own content view first.
        activity.setContentView(R.layout.activity_profile_list_search);
        ((TextView) activity.findViewById(R.id.listTitleText)).setText(title);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        ListView listView = activity.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        ((EditText) activity.findViewById(R.id.listSearchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs off the main thread and then updates the list; empty text brings
                // back the full list.
                adapter.getFilter().filter(s);
            }
        });
    }
}
