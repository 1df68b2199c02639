package com.dralavo.aceablede_android.fragment.profile;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.ui.AceTextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the profile pages. A page reports whether its form can be saved through mListener, which
 * is the host activity when the host implements IProfilePageFragmentListener.
 */
public abstract class ProfilePageFragment extends Fragment {

    public interface IProfilePageFragmentListener {
        void onProfileSaveStateChanged(boolean canSave);
    }

    /**
     * This is null when the host does not implement the listener, and after detach. Pages must
     * check it before reporting.
     */
    protected IProfilePageFragmentListener mListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IProfilePageFragmentListener) {
            mListener = (IProfilePageFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public abstract boolean isFullScreen();

    /** Fills the inputs with test values (automation only). */
    public abstract void populateDebug();

    public abstract void populate(JSONObject data);

    /** The values the host sends to the server on save. */
    public abstract JSONObject getFormData();

    public abstract void showError(String errorMessage);

    /**
     * Gives the spinner an adapter of the field's label (position 0) and its options' values,
     * selects the option whose value or key equals the field's "value", and applies "enabled".
     */
    protected void populateSpinnerLayout(Spinner spinner, JSONObject fieldData, int entryLayoutId, int selectedEntryLayoutId) {
        List<String> choices = new ArrayList<>();
        // Position 0 is the field's label, which acts as the placeholder. It stays selected when
        // no option matches.
        choices.add(JSONUtil.getString(fieldData, "label"));
        String selectedValue = JSONUtil.getString(fieldData, "value");
        int selectedIndex = 0;
        JSONArray optionMap = JSONUtil.getArray(fieldData, "optionMap");
        if (optionMap != null) {
            for (int i = 0; i < optionMap.length(); i++) {
                JSONObject option = JSONUtil.getJSONObject(optionMap, i);
                String value = JSONUtil.getString(option, "value");
                choices.add(value);
                // A value of "null" selects nothing. Otherwise an option matches on its value or
                // its key, and the last match wins. For example, value "TX" matches {key "TX",
                // value "Texas"} and selects "Texas".
                if (!selectedValue.equals("null") && (value.equals(selectedValue) || JSONUtil.getString(option, "key").equals(selectedValue))) {
                    // Option i sits at position i + 1, just after the label, so this is the index
                    // of the option just added.
                    selectedIndex = choices.size() - 1;
                }
            }
        }
        // selectedEntryLayoutId styles the closed spinner, and entryLayoutId styles the dropdown
        // rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), selectedEntryLayoutId, choices);
        adapter.setDropDownViewResource(entryLayoutId);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedIndex);
        // A field without "enabled" stays enabled.
        spinner.setEnabled(JSONUtil.getBoolean(fieldData, "enabled", true));
    }

    /** Label (with " (optional)") as hint, "value" as text unless "null", and "enabled". */
    protected void populateInputLayout(AceTextInputLayout inputLayout, JSONObject fieldData) {
        EditText plainView = inputLayout.getEditText();
        // An input layout without an EditText is left untouched.
        if (plainView != null) {
            String label = JSONUtil.getString(fieldData, "label");
            if (JSONUtil.getBoolean(fieldData, "optional", false)) {
                // For example, "Middle name" becomes "Middle name (optional)".
                label = label.concat(" (optional)");
            }
            inputLayout.setHint(label);
            String value = JSONUtil.getString(fieldData, "value");
            // "null" leaves the field's current text in place instead of writing "null".
            if (!value.equals("null")) {
                plainView.setText(value);
            }
            plainView.setEnabled(JSONUtil.getBoolean(fieldData, "enabled", true));
        }
    }

    /** Shows the field's "value". */
    protected void populateTextView(TextView textView, JSONObject fieldData) {
        textView.setText(JSONUtil.getString(fieldData, "value"));
    }
}
