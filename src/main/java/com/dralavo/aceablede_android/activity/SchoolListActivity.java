package com.dralavo.aceablede_android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lets the user pick a driving school from the "array_list" extra (JSON text of an array of
 * {"name", ...} objects). The pick is returned as "selected_school" (its name) with the caller's
 * "field_type".
 */
public class SchoolListActivity extends DralavoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The loop also accepts a null array, which leads to an empty list.
        JSONArray schools = JSONUtil.createArray(intent.getStringExtra("array_list"));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; schools != null && i < schools.length(); i++) {
            names.add(JSONUtil.getString(JSONUtil.getJSONObject(schools, i), "name"));
        }
        CourtListActivity.showSearchList(this, getString(R.string.profile_school_list_title), names, (parent, view, position, id) -> {
            Intent result = new Intent();
            // Only the name is returned, not the school's other fields.
            result.putExtra("selected_school", (String) parent.getItemAtPosition(position));
            result.putExtra("field_type", intent.getStringExtra("field_type"));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
