/*
 * Builds one page of a profile form at run time from a JSON array of sections, and keeps the
 * entered values in a JSON object keyed by field type. newInstance puts the sections and title
 * into the arguments, onCreate parses them, and onCreateView restores any saved form data before
 * inflateSections passes each section, by its type, to a loader that inflates a layout, seeds
 * mFormData and attaches listeners. Every write goes through saveFormValue, which re-runs
 * updateContinueButton to tell the listener whether each required field holds a value. Sections
 * with a visibility rule are registered in mConditionalLayoutContent, and spinner selections call
 * handleConditionalDisplay to show or hide them, moving their keys in and out of optionalValues.
 * The court field fetches a list of names over the network and opens a separate activity whose
 * result fills the field.
 */
package com.dralavo.aceablede_android.fragment.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.activity.CourtListActivity;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiCallback;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestCountyList;
import com.dralavo.aceablede_android.fragment.SelectDateFragment;
import com.dralavo.aceablede_android.ui.DralavoTextView;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.core.ui.AceTextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the cancel, date-set and dismiss listener of the birthday date picker.
 * The license expiry picker has its own date-set and dismiss listeners but shares onCancel, so
 * both pickers reset the same mDatePickerOpened flag.
 */
public class ProfileInfoPageFragment extends ProfilePageFragment implements DialogInterface.OnCancelListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {

    /**
     * Section type values. inflateSections compares each section's "type" string against these to
     * choose a loader, and updateContinueButton skips HEADER_INFORMATION sections when it checks
     * required fields.
     */
    private static final String AGENT_BROKER_INFO = "AGENT_BROKER_INFO";
    private static final String PARENT_INFORMATION = "PARENT_INFORMATION";
    private static final String AFFIDAVIT_NUMBER_GROUP = "AFFIDAVIT_NUMBER_GROUP";
    private static final String PERMIT_INFORMATION = "PERMIT_INFORMATION";
    private static final String GENDER_GROUP = "GENDER_GROUP";
    private static final String CONTACT_INFO = "CONTACT_INFO";
    private static final String HEADER_INFORMATION = "HEADER_INFORMATION";
    private static final String HOME_ADDRESS = "HOME_ADDRESS";
    private static final String HIGH_SCHOOL = "HIGH_SCHOOL";
    private static final String REASON_ATTENDANCE = "REASON_ATTENDANCE";
    private static final String REASON_CITATION_ONLY = "REASON_CITATION_ONLY";
    private static final String REASON_COURT_ONLY = "REASON_COURT_ONLY";
    private static final String REASON_COURT_CITATION = "REASON_COURT_CITATION";
    private static final String NOT_EQUAL = "$ne";
    /**
     * handleConditionalDisplay compares a visibility rule's "op" only against this value; any
     * other op, "$ne" included, takes the not-equal branch.
     */
    private static final String IS_EQUAL = "$eq";
    private static final String LICENSE_INFORMATION_CLASSIC = "LICENSE_INFORMATION_CLASSIC";

    /**
     * Field type values. A field's "type" is also the key under which its value is stored in
     * mFormData, and that is how updateContinueButton finds the value for each required field.
     */
    private static final String MIDDLE_INITIAL = "MIDDLE_INITIAL";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String BIRTH_DATE = "BIRTH_DATE";

    private static final String LICENSE_EXPIRE_DATE = "LICENSE_EXPIRE_DATE";
    private static final String LICENSE_KEY = "LICENSE_KEY";
    private static final String AFFIDAVIT_NUMBER = "AFFIDAVIT_NUMBER";


    private static final String GENDER = "GENDER";
    private static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String ADDRESS_STREET = "ADDRESS_STREET";
    private static final String ADDRESS_APARTMENT = "ADDRESS_APT";
    private static final String ADDRESS_CITY = "ADDRESS_CITY";
    private static final String ADDRESS_POSTAL = "ADDRESS_POSTAL";
    private static final String PARENT_EMAIL_ADDRESS = "PARENT_EMAIL_ADDRESS";
    private static final String ADDRESS_STATE = "ADDRESS_STATE";

    /**
     * Lower-case field types that are also form keys. The court and license sections also write to
     * these keys as string literals.
     */
    private static final String COURT = "court";
    private static final String COURT_REFERENCE = "courtReference";

    private static final String LICENSE_STATE = "licenseState";
    private static final String LICENSE_STATE_PICKER = "licenseStatePicker";


    private static final String LICENSE_INFORMATION_PART1 = "LICENSE_INFORMATION_PART1";
    private static final String LICENSE_INFORMATION_PART2 = "LICENSE_INFORMATION_PART2";

    /**
     * A HIDDEN section adds its fields to the form data and produces no view. STATIC_TEXT fields
     * in a header section set the page title and the section subtitle.
     */
    private static final String HIDDEN = "HIDDEN";
    private static final String STUDENT_DETAILS = "STUDENT_DETAILS";
    private static final String SCHOOL_INFO = "SCHOOL_INFO";
    private static final String STATIC_TEXT = "STATIC_TEXT";
    private static final String SCREEN_VIEW = "SCREEN_VIEW";

    /**
     * Bundle key under which onSaveInstanceState stores mFormData as a JSON string and
     * onCreateView reads it back.
     */
    private static final String FORM_DATA = "FORM_DATA";

    /**
     * Held as fields rather than locals because the date picker callbacks, which arrive after the
     * loaders have returned, write the chosen date into them.
     */
    private AceTextInputLayout mBirthdayText = null;
    private AceTextInputLayout mLicenseExpireText = null;

    /**
     * Container that receives one inflated view per section. Every loader returns null without
     * inflating anything when this is null.
     */
    private LinearLayout mChildLayout = null;

    /**
     * Error banner shown by showError and hidden again by its close button. It starts gone each
     * time the view is created.
     */
    private RelativeLayout mErrorLayout = null;

    private TextView mErrorText = null;
    private TextView mTitleText = null;

    /**
     * Values entered on this page, keyed by field type. saveFormValue stores a value that reads
     * "null" as an empty string. getFormData hands out this same object.
     */
    private JSONObject mFormData = null;
    /**
     * Section descriptions parsed from the "groupData" argument. Null when the argument is absent,
     * and an empty array when it fails to parse.
     */
    private JSONArray mGroupData = null;

    /**
     * Set when the header's title field reads "Playground". updateContinueButton then reports the
     * page as savable regardless of its fields.
     */
    private boolean mDevPlayground = false;

    /**
     * Stops a second date picker from opening while one is showing, since focus can return to the
     * date field while the dialog is up. The birthday and license expiry pickers share this flag,
     * and it is cleared on cancel, date set or dismiss.
     */
    private boolean mDatePickerOpened = false;

    /**
     * Turns the section array into a string so it can travel in the argument Bundle, and onCreate
     * parses it back. content must be non-null, because its toString is called.
     */
    public static ProfileInfoPageFragment newInstance(String title, JSONArray content) {

        Bundle args = new Bundle();
        args.putString("groupData", content.toString());
        args.putString("title", title);

        ProfileInfoPageFragment fragment = new ProfileInfoPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The text "null" stands for a missing argument. A fragment created without
            // newInstance therefore leaves mGroupData null, which makes inflateSections draw
            // nothing and updateContinueButton report the form as valid.
            String data = getArguments().getString("groupData", "null");
            if (!data.equals("null")) {
                try {
                    mGroupData = new JSONArray(data);
                } catch (JSONException e) {
                    // A malformed array is logged and replaced by an empty one, so the page shows
                    // no sections instead of failing.
                    LogUtil.logException(e);
                    mGroupData = new JSONArray();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_info_page, container, false);

        // The scroll view takes focus when a spinner touch calls hideSoftKeyboard. The progress
        // bar also serves as the in-flight flag for handleCountyListRetrieval.
        mParentScollview = view.findViewById(R.id.profileScrollView);
        mSpinner = view.findViewById(R.id.loadingProgress);
        String title = "null";

        if(savedInstanceState != null) {
            // Form data saved by onSaveInstanceState is restored before the sections are built. If
            // it fails to parse, an empty object is used below.
            String data = savedInstanceState.getString(FORM_DATA, "null");

            if(!data.equals("null")) {
                try {
                    mFormData = new JSONObject(data);
                }
                catch (JSONException e) {
                    LogUtil.logException(e);
                    mFormData = null;
                }
            }
        }

        if(getArguments() != null) {
            title = getArguments().getString("title", "null");
        }

        // From here on mFormData is non-null, which saveFormValue and onSaveInstanceState rely on.
        if(mFormData == null) {
            mFormData = new JSONObject();
        }

        mChildLayout = view.findViewById(R.id.scrollChildLayout);
        mErrorText = view.findViewById(R.id.errorText);

        mTitleText = view.findViewById(R.id.titleText);

        if(mTitleText != null) {
            mTitleText.setText(title);
        }

        mErrorLayout = view.findViewById(R.id.errorLayout);


        // The error banner starts hidden until showError is called.
        if(mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }

        // The close button only hides the banner. The error text stays set until the next
        // showError.
        ImageButton closeButton = view.findViewById(R.id.closeErrorButton);

        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mErrorLayout != null) {
                        mErrorLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Sections are inflated after mFormData exists because every loader seeds it through
        // saveFormValue. A key that a loader writes from its field's "value" replaces the value
        // restored above.
        inflateSections(inflater);
        // Runs once more after all sections are built, so the listener receives a state even for a
        // page whose sections write nothing, such as a page with only a header.
        updateContinueButton();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the whole form as a JSON string so it survives recreation; onCreateView parses it
        // back under FORM_DATA.
        outState.putString(FORM_DATA, mFormData.toString());
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void populateDebug() {

    }

    @Override
    public void populate(JSONObject data) {

    }

    /**
     * Returns the live object, not a copy. Later edits, and the removal of hidden optional keys in
     * updateContinueButton, are therefore visible to callers.
     */
    @Override
    public JSONObject getFormData() {
        return mFormData;
    }

    /**
     * Shows the given message in the error banner. The text and the banner are each skipped if
     * their view was not found in the layout.
     */
    @Override
    public void showError(final String error) {

        if( mErrorText != null )  {
            mErrorText.setText(error);
        }

        if(mErrorLayout != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the page from mGroupData in array order, one loader per section type. Entries that
     * are not JSON objects, and sections whose type matches no case, are skipped. HIDDEN sections
     * only write form data.
     */
    private void inflateSections(LayoutInflater inflater) {

        // We want to inflate from section data

        if(mGroupData == null) {
            return;
        }

        if(mChildLayout != null) {
            // Removes any existing children so the container holds only the views built below.
            mChildLayout.removeAllViews();

            for (int i = 0; i < mGroupData.length(); i++) {

                JSONObject sectionObj = JSONUtil.getJSONObject(mGroupData, i);

                if(sectionObj != null) {
                    JSONArray fields = JSONUtil.getArray(sectionObj, "fields");
                    String title = JSONUtil.getString(sectionObj, "label");
                    // The "null" fallback keeps the switch from receiving a null String, which
                    // would throw a NullPointerException.
                    String type = JSONUtil.getString(sectionObj, "type", "null");
                    // Optional rule object. Only the license part 2 and court sections use it,
                    // registering their container so handleConditionalDisplay can show or hide it.
                    JSONObject visibility = JSONUtil.getJSONObject(sectionObj,"visibility");
                    View v = null;
                    switch (type) {
                        case HEADER_INFORMATION:
                            v = loadHeaderInfoSection(inflater, title, fields);
                            break;
                        case STUDENT_DETAILS:
                            v = loadStudentDetailsSection(inflater, title, fields);
                            break;
                        case GENDER_GROUP:
                            v = loadGenderSection(inflater, title, fields);
                            break;
                        case PARENT_INFORMATION:
                            v = loadParentInfoSection(inflater,title,fields);
                            break;
                        case SCHOOL_INFO:
                            v = loadSchoolInfoSection(inflater,title,fields);
                            break;
                        case CONTACT_INFO:
                            v = loadContactInfoSection(inflater,title,fields);
                            break;
                        case HOME_ADDRESS:
                            v = loadHomeAddressSection(inflater,title,fields);
                            break;
                        case AFFIDAVIT_NUMBER_GROUP:
                            v = loadAffidavitSection(inflater,title,fields);
                            break;
                        case LICENSE_INFORMATION_CLASSIC:
                            v = loadLicenseInformationClassicSection(inflater,title,fields);
                            break;
                        case LICENSE_INFORMATION_PART2:
                            v = loadLicenseInformation2Section(inflater,title,fields,visibility);
                            break;
                        case LICENSE_INFORMATION_PART1:
                            v = loadLicenseInformation1Section(inflater,title,fields);
                            break;
                        case PERMIT_INFORMATION:
                            v = loadPermitInformationSection(inflater,title,fields);
                            break;
                        case AGENT_BROKER_INFO:
                            v = loadAgentBrokerInfoSection(inflater,title,fields);
                            break;
                        case REASON_COURT_ONLY:
                        case REASON_CITATION_ONLY:
                        case REASON_COURT_CITATION:
                            // The three reason types share one layout; the type passed in decides
                            // which of its inputs start hidden.
                            v = loadCourtCitationSection(inflater,title,fields,visibility,type);
                            break;
                        case REASON_ATTENDANCE:
                            v = loadReasonAttendanceSection(inflater,title,fields);
                            break;
                        case HIDDEN:
                            // Hidden fields only add values to mFormData and leave v null, so
                            // nothing is added to the page.
                            processHiddenData(fields);
                            break;
                    }

                    if(v != null) {
                        // Views are appended in mGroupData order; skipped sections leave no gap.
                        mChildLayout.addView( v);
                    }
                }
            }
        }
    }

    /**
     * The court inputs are fields because onActivityResult writes the selected court into the
     * search input after the loader has returned. A page with more than one court section keeps
     * only the last section's views here.
     */
    private AceTextInputLayout mCourtSearchText = null;
    private AceTextInputLayout mCourtCitationText = null;
    private RelativeLayout mCourtSectionContainer = null;
    /**
     * Containers registered in mConditionalLayoutContent as the views to show or hide.
     */
    private RelativeLayout mLicenseSectionContainer = null;

    /**
     * Court names from the county list request, sorted without regard to case and passed to
     * CourtListActivity under "array_list".
     */
    private ArrayList<String> mListItems = new ArrayList<>();
    ArrayList<JSONObject> mListObject = new ArrayList<>();

    /**
     * Maps each section's visibility rule object to the container it controls, in registration
     * order. org.json JSONObject does not override equals or hashCode, so each rule object is its
     * own key even when two rules hold the same content.
     */
    LinkedHashMap<JSONObject , RelativeLayout> mConditionalLayoutContent = new LinkedHashMap<>();

    private ScrollView mParentScollview = null;

    private ProgressBar mSpinner;

    /**
     * Permit section. Every non-null field, whatever its type, seeds the "driversLicense" key from
     * its "value" and fills the single permit input, so when several fields are listed the last
     * one's value is kept.
     */
    private View loadPermitInformationSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_driver_info_permit, mChildLayout, false);

            if (v != null) {

                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

                final AceTextInputLayout profilePermitText = v.findViewById(R.id.profilePermitEditText);

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");


                             if (profilePermitText != null) {

                                 saveFormValue("driversLicense", JSONUtil.getString(fieldObj,"value","null"));
                                    populateInputLayout(profilePermitText, fieldObj);
                                    profilePermitText.setVisibility(View.VISIBLE);
                                    // The validator callback copies the current text into
                                    // "driversLicense" and returns null in every case.
                                    profilePermitText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue("driversLicense", text.toString());

                                            return null;
                                        }
                                    });

                             }
                    }
                }}}
        return v;
    }
    /**
     * Classic license section: a state spinner whose positions map to option keys, and a license
     * number input stored under "driversLicense".
     */
    private View loadLicenseInformationClassicSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_driver_info_license_info_classic, mChildLayout, false);

            if (v != null) {

                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

                final Spinner licenseStateSpinner = v.findViewById(R.id.licenseStateSpinner);
                final AceTextInputLayout licenseInfoEditText = v.findViewById(R.id.licenseInfoEditText);
                List<String> spinnerList = new ArrayList<>();

                // Maps each spinner position to the option "key" saved in the form. Position 0
                // shows the field's label as a placeholder and maps to "null", which saveFormValue
                // stores as an empty string. For an optionMap of
                // [{key:"K1",value:"First"},{key:"K2",value:"Second"}] the spinner shows label,
                // First, Second, and the map is {0:"null",1:"K1",2:"K2"}.
                final LinkedHashMap<Integer, String> spinnerMap = new LinkedHashMap<>();

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");

                        switch (type) {


                            case LICENSE_STATE:
                                populateSpinnerLayout(licenseStateSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                JSONArray stateOptions = JSONUtil.getArray(fieldObj, "optionMap");
                                spinnerList.add(JSONUtil.getString(fieldObj, "label"));
                                spinnerMap.put(0, "null");

                                for (int j = 0; j < stateOptions.length(); j++) {
                                    try {
                                        JSONObject stateOBJ = (JSONObject) stateOptions.get(j);
                                        String state = JSONUtil.getString(stateOBJ, "value");
                                        spinnerList.add(state);
                                        // Offset by one because the placeholder occupies position
                                        // 0.
                                        spinnerMap.put(j + 1, JSONUtil.getString(stateOBJ, "key"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
              break;

                            case "driversLicense":
                                if (licenseInfoEditText != null) {
                                    saveFormValue("driversLicense", JSONUtil.getString(fieldObj,"value","null"));
                                    populateInputLayout(licenseInfoEditText, fieldObj);
                                    licenseInfoEditText.setVisibility(View.VISIBLE);
                                }
                                break;


                        }

                    }
                }
                // Attached after the loop, so the validator is set even when no "driversLicense"
                // field was listed. It writes the current text to that key.
                licenseInfoEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                    @Override
                    public CharSequence validate(CharSequence text) {
                        saveFormValue("driversLicense", text.toString());
                        return null;
                    }
                });

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_profiler_spinner_new_selected_entry, spinnerList);
                spinnerAdapter.setDropDownViewResource(R.layout.layout_profiler_spinner_new_list_entry);
                // Keeps the position that was selected before the adapter is replaced. It is
                // clamped to 0 because getSelectedItemPosition returns -1 (INVALID_POSITION) when
                // nothing is selected.
                int presetPosition = Math.max(licenseStateSpinner.getSelectedItemPosition(), 0);
                licenseStateSpinner.setAdapter(spinnerAdapter);
                licenseStateSpinner.setSelection(presetPosition);

                // Returning false lets the spinner handle the touch and open its list. On release
                // the keyboard is hidden and focus moves to the scroll view, so no text input
                // keeps it.
                licenseStateSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            hideSoftKeyboard(getActivity(), mParentScollview);
                        }

                        return false;
                    }
                });

                licenseStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The selected state key, or "null" for the placeholder.
                        String licenseState = spinnerMap.get(i);

                        // The placeholder is drawn in grey so it looks different from a real
                        // choice.
                        if (i == 0) {

                            TextView textView = (TextView) licenseStateSpinner.getSelectedView();
                            textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                        }

                        // A placeholder selection stores an empty string, which leaves a required
                        // "licenseState" field unfilled.
                        saveFormValue("licenseState", licenseState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }


        }

        return v;
    }

    /**
     * License part 2: a license number input and a license class spinner in a container that a
     * visibility rule can show or hide. When the section has a non-empty rule, the form keys of
     * its listed fields are recorded on the rule, so handleConditionalDisplay can mark them
     * optional while the section is hidden.
     */
    private View loadLicenseInformation2Section(LayoutInflater inflater, String title, JSONArray fields,JSONObject visibility) {

        View v = null;

        List<String> visibilityValues = new ArrayList<>();
        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_driver_info_license_info, mChildLayout, false);

            if (v != null) {

                mLicenseSectionContainer = v.findViewById(R.id.sectionContainer);
                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

                final Spinner licenseClassSpinner = v.findViewById(R.id.licenseClassSpinner);
                final AceTextInputLayout licenseInfoEditText = v.findViewById(R.id.licenseInfoEditText);
                List<String> spinnerList = new ArrayList<>();

                final LinkedHashMap<Integer, String> spinnerMap = new LinkedHashMap<>();

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");

                        switch (type) {

                            case "driversLicense":
                                if (licenseInfoEditText != null) {
                                    // The key is recorded only when a rule exists, so that
                                    // handleConditionalDisplay knows which form values belong to
                                    // the hidden container.
                                    if(visibility.length() > 0) {
                                        visibilityValues.add("driversLicense");
                                    }
                                    saveFormValue("driversLicense", JSONUtil.getString(fieldObj,"value","null"));
                                    populateInputLayout(licenseInfoEditText, fieldObj);
                                    licenseInfoEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue("driversLicense", text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            case "licenseType":
                                if(visibility.length() > 0) {
                                    visibilityValues.add("licenseType");
                                }
                                populateSpinnerLayout(licenseClassSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                JSONArray stateOptions = JSONUtil.getArray(fieldObj, "optionMap");
                                spinnerList.add(JSONUtil.getString(fieldObj, "label"));
                                // The selection listener below saves the displayed text, which for
                                // each option is its "key", and does not read spinnerMap.
                                spinnerMap.put(0, "null");

                                for (int j = 0; j < stateOptions.length(); j++) {
                                    try {
                                        JSONObject stateOBJ = (JSONObject) stateOptions.get(j);
                                        String state = JSONUtil.getString(stateOBJ, "key");
                                        spinnerList.add(state);
                                        spinnerMap.put(j, JSONUtil.getString(stateOBJ, "value"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;


                        }

                    }
                }
                // The list of form keys is stored on the rule object under "form_values".
                // addOptionalValues and removeOptionalValues later read it back with a cast to
                // ArrayList.
                if(visibility.length() > 0) {
                    JSONUtil.putValue(visibility, "form_values", visibilityValues);
                    mConditionalLayoutContent.put(visibility,mLicenseSectionContainer);
                }

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_profiler_spinner_new_selected_entry, spinnerList);
                spinnerAdapter.setDropDownViewResource(R.layout.layout_profiler_spinner_new_list_entry);
                int presetPosition = Math.max(licenseClassSpinner.getSelectedItemPosition(), 0);
                licenseClassSpinner.setAdapter(spinnerAdapter);
                licenseClassSpinner.setSelection(presetPosition);
                licenseClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // Position 0 is the placeholder and stores an empty string. Any other
                        // position stores the option text as displayed; for example, position 1
                        // saves the first option's "key".
                        String licenseType;
                        if(i == 0) {
                            licenseType = "null";
                        }
                        else {
                            licenseType = (String) adapterView.getItemAtPosition(i);
                        }

                        if (i == 0) {

                            TextView textView = (TextView) licenseClassSpinner.getSelectedView();
                            textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                        }

                        saveFormValue("licenseType",  licenseType);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }


        }

        return v;
    }
    /**
     * License part 1: a state picker spinner whose selection drives handleConditionalDisplay and
     * is also stored under "licenseStatePicker".
     */
    private View loadLicenseInformation1Section(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_driver_info_license_type, mChildLayout, false);
            List<String> spinnerList = new ArrayList<>();
            if (v != null) {

                // One-element array so that the anonymous listener can read a value assigned
                // inside the loop. Each non-null field overwrites it, so the key of the last such
                // field is the one matched against visibility rules.
                final String[] key = {null};
                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

                final Spinner licenseTypeSpinner = v.findViewById(R.id.licenseTypeSpinner);



                final LinkedHashMap<Integer, String> spinnerMap = new LinkedHashMap<>();

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        key[0] = JSONUtil.getString(fieldObj, "key");
                        String type = JSONUtil.getString(fieldObj, "type");

                        switch (type) {


                            case LICENSE_STATE_PICKER:
                                populateSpinnerLayout(licenseTypeSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                JSONArray stateOptions = JSONUtil.getArray(fieldObj, "optionMap");
                                spinnerList.add(JSONUtil.getString(fieldObj, "label"));
                                spinnerMap.put(0, "null");

                                for (int j = 0; j < stateOptions.length(); j++) {
                                    try {
                                        JSONObject stateOBJ = (JSONObject) stateOptions.get(j);
                                        String state = JSONUtil.getString(stateOBJ, "value");
                                        spinnerList.add(state);
                                        // Same placeholder offset as in the classic section:
                                        // option j sits at position j + 1.
                                        spinnerMap.put(j + 1, JSONUtil.getString(stateOBJ, "key"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;


                        }

                    }
                }

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_profiler_spinner_new_selected_entry, spinnerList);
                spinnerAdapter.setDropDownViewResource(R.layout.layout_profiler_spinner_new_list_entry);
                int presetPosition = Math.max(licenseTypeSpinner.getSelectedItemPosition(), 0);
                licenseTypeSpinner.setAdapter(spinnerAdapter);
                licenseTypeSpinner.setSelection(presetPosition);

                // Same touch handling as the other spinners: hide the keyboard on release and
                // return false so the list still opens.
                licenseTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            hideSoftKeyboard(getActivity(), mParentScollview);
                        }

                        return false;
                    }
                });

                licenseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {

                            TextView textView = (TextView) licenseTypeSpinner.getSelectedView();
                            textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                        }

                        // Conditional display runs before the save, so optionalValues is already
                        // updated when saveFormValue triggers updateContinueButton. Position 0
                        // maps to "null" and always hides sections driven by a rule.
                        String response = spinnerMap.get(i);
                        handleConditionalDisplay(key[0], response,i);
                        saveFormValue("licenseStatePicker", response);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

        }

        return v;
    }
    /**
     * Court and citation section. mCourtSectionContainer is the view a visibility rule controls,
     * and the court search input opens a court list instead of taking typed text.
     */
    private View loadCourtCitationSection(LayoutInflater inflater, String title, JSONArray fields,JSONObject visibility,String type) {

        View v = null;
        List<String> visibilityValues = new ArrayList<>();

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_driver_info_ticket_and_court, mChildLayout, false);

            if (v != null) {

                mCourtSectionContainer = v.findViewById(R.id.searchContainer);
                mCourtCitationText = v.findViewById(R.id.reasonCitationNumberEditText);
                mCourtSearchText = v.findViewById(R.id.reasonCourtSearchEditText);



                // REASON_COURT_ONLY starts with both inputs gone, and REASON_CITATION_ONLY with
                // only the search input gone. REASON_COURT_CITATION keeps the layout's visibility.
                // A court or courtReference field in the list makes its input visible again below.
                switch (type) {
                    case REASON_COURT_ONLY:
                        mCourtCitationText.setVisibility(View.GONE);
                        mCourtSearchText.setVisibility(View.GONE);
                        break;
                    case REASON_CITATION_ONLY:
                        mCourtSearchText.setVisibility(View.GONE);
                        break;
                }
                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {
                        // From here on the type parameter holds each field's type, not the section
                        // type.
                        type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {


                            case COURT:
                                if(mCourtSearchText != null ) {
                                    if(visibility.length() > 0) {
                                        visibilityValues.add("court");
                                    }
                                    saveFormValue("court", JSONUtil.getString(fieldObj,"value","null"));
                                    populateInputLayout(mCourtSearchText, fieldObj);
                                    mCourtSearchText.setVisibility(View.VISIBLE);
                                    // Search icon beside the input, tinted together with the input
                                    // on touch.
                                    final  DralavoTextView mCourtButton = v.findViewById(R.id.iconViewSearch);

                                    mCourtSearchText.getEditText().setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {


                                            switch (event.getAction()) {

                                                case MotionEvent.ACTION_DOWN:
                                                    // Press and release swap the tints of the input and
                                                    // the icon between the selected and default color
                                                    // lists. Compound drawable tint needs API 23 (M), so
                                                    // below that only the background is tinted.
                                                    // Returning false leaves focus and text handling to
                                                    // the input.
                                                    ViewCompat.setBackgroundTintList(mCourtSearchText.getEditText(), getContext().getResources().getColorStateList(R.color.color_search_school_select));

                                                    if(mCourtButton != null) {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            mCourtButton.setCompoundDrawableTintList(getContext().getResources().getColorStateList(R.color.color_search_school_select));
                                                        }
                                                        ViewCompat.setBackgroundTintList(mCourtButton, getContext().getResources().getColorStateList(R.color.color_search_school_select));
                                                    }
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                    ViewCompat.setBackgroundTintList(mCourtSearchText.getEditText(), getContext().getResources().getColorStateList(R.color.color_search_school_default));

                                                    if(mCourtButton != null) {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            mCourtButton.setCompoundDrawableTintList(getContext().getResources().getColorStateList(R.color.color_search_school_default));
                                                        }
                                                        ViewCompat.setBackgroundTintList(mCourtButton, getContext().getResources().getColorStateList(R.color.color_search_school_default));
                                                    }
                                                    break;

                                            }


                                            return false;
                                        }
                                    });

                                    mCourtSearchText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if(hasFocus) {
                                                // Gaining focus starts the county list request.
                                                // Focus then moves to the input's grandparent so the
                                                // input does not keep it, and a later tap can focus
                                                // it and start a new lookup. The cast relies on the
                                                // input sitting two levels below a View.
                                                handleCountyListRetrieval();
                                                ((View)mCourtSearchText.getParent().getParent()).requestFocus();
                                            }
                                        }
                                    });
                                }
                                break;

                            case COURT_REFERENCE:
                                if (mCourtCitationText != null) {
                                    if(visibility.length() > 0) {
                                        visibilityValues.add("courtReference");
                                    }
                                    // The citation number is typed directly; its validator copies
                                    // the text into "courtReference".
                                    saveFormValue("courtReference", JSONUtil.getString(fieldObj,"value","null"));
                                    populateInputLayout(mCourtCitationText, fieldObj);
                                    mCourtCitationText.setVisibility(View.VISIBLE);
                                    mCourtCitationText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue("courtReference", text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                        }

                    }
                } if(visibility.length() > 0) {
                    // Registered only after the loop, once visibilityValues holds every key of
                    // this section. An empty rule object registers nothing, and the container then
                    // stays as laid out.
                    JSONUtil.putValue(visibility, "form_values", visibilityValues);
                    mConditionalLayoutContent.put(visibility,mCourtSectionContainer);
                }
            }


        }

        return v;
    }
    /**
     * Applies the first visibility rule whose "fieldKey" equals key, in registration order;
     * because of the break, later rules with the same fieldKey are never reached. With op "$eq"
     * the container is shown when response equals the rule's "check", and with any other op when
     * it differs. In both cases index must be above 0, so the placeholder always hides it. Hiding
     * marks the section's keys optional and clears its inputs; showing makes them required again
     * and resets them to empty.
     */
    public void handleConditionalDisplay(String key,String response,int index) {

        Set<JSONObject> object_keys= mConditionalLayoutContent.keySet();

     for(JSONObject object : object_keys) {
       // 1 for "$eq", 0 for anything else.
       int mOperator = JSONUtil.getString(object,"op").equals(IS_EQUAL) ? 1 : 0;
       String object_key = JSONUtil.getString(object,"fieldKey");
       String op_value = JSONUtil.getString(object,"check");

       if(object_key.equals(key)) {
           if(mOperator == 1) {
               // Example: rule {fieldKey:"R", op:"$ne", check:"A"}. Choosing position 2 with key
               // "B" gives "B" != "A" and 2 > 0, so the container appears. Choosing position 1
               // with key "A" hides it.
               if (response.equals(op_value) && index > 0) {
                   mConditionalLayoutContent.get(object).setVisibility(View.VISIBLE);
                   removeOptionalValues(object);
               } else {
                   // The keys are marked optional before the container is hidden, so the save that
                   // follows this call does not count the hidden fields as missing.
                   addOptionalValues(object);
                   mConditionalLayoutContent.get(object).setVisibility(View.GONE);
                   // Clears text inputs only two levels deep: direct children of the container
                   // that are view groups, and their direct AceTextInputLayout children. Inputs
                   // nested deeper keep their text.
                   ViewGroup conditionalLayout = mConditionalLayoutContent.get(object);
                   int count = conditionalLayout.getChildCount();
                   for (int childIndex = 0; childIndex < count; childIndex++) {
                       View v = conditionalLayout.getChildAt(childIndex);
                       if (v instanceof ViewGroup) {
                           ViewGroup mLayout = (ViewGroup) v;
                           for (int i = 0; i < mLayout.getChildCount(); i++) {
                               View view = mLayout.getChildAt(i);
                               if (view instanceof AceTextInputLayout) {
                                   AceTextInputLayout layout = (AceTextInputLayout)view;
                                   layout.getEditText().setText("");
                                   // Restores the grey hint color, undoing the white hint that
                                   // onActivityResult gives the court input once a court is
                                   // chosen.
                                   layout.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_new_profiler_gray_1));
                               }
                           }
                       }
                   }
               }
           } else {
               // Not-equal branch: the same steps as above with the comparison inverted.
               if (!response.equals(op_value) && index > 0) {
                   mConditionalLayoutContent.get(object).setVisibility(View.VISIBLE);
                   removeOptionalValues(object);
               } else {
                   addOptionalValues(object);
                   mConditionalLayoutContent.get(object).setVisibility(View.GONE);
                   ViewGroup conditionalLayout = mConditionalLayoutContent.get(object);
                   int count = conditionalLayout.getChildCount();
                   for (int childIndex = 0; childIndex < count; childIndex++) {
                       View v = conditionalLayout.getChildAt(childIndex);
                       if (v instanceof ViewGroup) {
                           ViewGroup mLayout = (ViewGroup) v;
                           for (int i = 0; i < mLayout.getChildCount(); i++) {
                               View view = mLayout.getChildAt(i);
                               if (view instanceof AceTextInputLayout) {
                                    AceTextInputLayout layout = (AceTextInputLayout)view;
                                   layout.getEditText().setText("");
                                   layout.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_new_profiler_gray_1));
                               }
                           }
                       }
                   }
               }
           }
           // Stops at the first rule for this key.
           break;
       }
     }

    }
    /**
     * Form keys of fields inside conditional sections that are currently hidden.
     * updateContinueButton treats them as not required and deletes them from mFormData. A key is
     * listed at most once.
     */
    ArrayList<String> optionalValues = new ArrayList<>();

    /**
     * Called when a section becomes visible. Each of its keys leaves optionalValues and is reset
     * to an empty string, which makes the key present again and, unless the field is flagged
     * optional, required. Keys not currently listed are left alone.
     */
    public void removeOptionalValues(JSONObject mObject) {
        try {
           // Expects "form_values" to hold the ArrayList put there by the section loader. A rule
           // without it makes get throw a JSONException, which is only printed.
           ArrayList<String> mValues = (ArrayList<String>) mObject.get("form_values");
           for(int i=0; i < mValues.size();i++) {
               if(optionalValues.contains(mValues.get(i))) {
                   optionalValues.remove(mValues.get(i));
                   saveFormValue(mValues.get(i),"null");
               }
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Called when a section is hidden. Each of its keys is added only if absent, so repeated hides
     * leave no duplicates.
     */
    public void addOptionalValues(JSONObject mObject) {
        try {
            ArrayList<String> mValues = (ArrayList<String>) mObject.get("form_values");
            for(int i=0; i < mValues.size();i++) {
                if(!optionalValues.contains(mValues.get(i))) {
                    optionalValues.add(mValues.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the court names for the course's state and opens CourtListActivity with them. A
     * visible progress bar means a request is in flight, so focusing again during it does nothing.
     * The bar is hidden again on both callback paths.
     */
    public void handleCountyListRetrieval() {

        if(mSpinner.getVisibility() == View.VISIBLE) {
            return;
        }
        mSpinner.setVisibility(View.VISIBLE);

        // The lists are emptied before the request so earlier names are not passed on.
        mListObject.clear();
        mListItems.clear();
        String sessionToken = CourseManager.getInstance().getSessionToken();
        final String state = CourseManager.getInstance().getCourseState();
        // The session token and state come from the CourseManager singleton. The state is also
        // passed to the activity as "state_name".
        new ApiRequestCountyList(sessionToken,state, new AceApiCallback<JSONArray>() {
            @Override
            public void callback(JSONArray retval, AceApiError error) {
                // On failure (null retval), or once the fragment has left its activity, only the
                // spinner is hidden, so a later focus can start the lookup again.
                if(retval != null && isAdded()) {
                    mListItems.clear();
                    for (int i = 0; i < retval.length(); i++) {
                        mListItems.add(JSONUtil.getString(retval,i));
                    }
                    // Sorts without regard to case, so "b", "A", "c" becomes "A", "b", "c".
                    Collections.sort(mListItems, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            return s1.compareToIgnoreCase(s2);
                        }
                    });
                    Collections.sort(mListObject, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject s1, JSONObject s2) {
                            try {
                                return s1.getString("name").compareToIgnoreCase(s2.getString("name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    // Request code 0 is the one onActivityResult checks.
                    Intent intent = new Intent(getActivity(), CourtListActivity.class);
                    intent.putExtra("array_list", mListItems);
                    intent.putExtra("state_name",state);

                    mSpinner.setVisibility(View.GONE);
                    startActivityForResult(intent,0);
                    // Custom enter and exit animations for the court list activity.
                    getActivity().overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_activity_exit);

                } else {
                    mSpinner.setVisibility(View.GONE);
                }
            }
        }).execute();
    }
    /**
     * Handles the court list result. On RESULT_OK a "selected_court" JSON string is parsed, and
     * its "title" becomes both the displayed text and the "court" form value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0 ) {

            if (resultCode == Activity.RESULT_OK) {
                String selectedCourt = intent.getStringExtra("selected_court");

                if(selectedCourt != null) {
                    JSONObject mObject = JSONUtil.createObject(selectedCourt);
                    try {
                        mCourtSearchText.getEditText().setText(mObject.getString("title"));
                        saveFormValue("court", mObject.getString("title"));
                        // Once a court fills the input, its hint is turned white and disabled.
                        // handleConditionalDisplay restores the grey hint color when the section
                        // is hidden.
                        mCourtSearchText.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_white));
                        mCourtSearchText.setHintEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
              // Runs even when no court was returned, so the listener gets a fresh state after the
              // list closes with RESULT_OK.
              updateContinueButton();
            }

        }
    }

    /**
     * Reason-for-attendance section: one spinner whose option keys are stored under
     * "reasonForAttendance" and which drives visibility rules through handleConditionalDisplay.
     */
    private View loadReasonAttendanceSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_reason_attendance, mChildLayout, false);

            if (v != null) {

                final Spinner reasonStateSpinner = v.findViewById(R.id.reasonAttendanceSpinner);

                List<String> spinnerList = new ArrayList<>();

                final LinkedHashMap<Integer,String> spinnerMap = new LinkedHashMap<>();
                // Holds the field's "key" for the listener, overwritten by each non-null field, so
                // the last field's key is the one matched against rule "fieldKey" values.
                final String[] key = {null};

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if( fieldObj != null ) {
                        key[0] = JSONUtil.getString(fieldObj, "key");
                        String type = JSONUtil.getString(fieldObj, "type");

                        switch (type) {
                            case "reasonForAttendance":
                                populateSpinnerLayout(reasonStateSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                 JSONArray stateOptions = JSONUtil.getArray(fieldObj,"optionMap");
                                spinnerList.add(JSONUtil.getString(fieldObj,"label"));
                                spinnerMap.put(0,"null");

                                for (int j = 0; j < stateOptions.length(); j++) {
                                    try {
                                        JSONObject stateOBJ = (JSONObject) stateOptions.get(j);
                                        String state = JSONUtil.getString(stateOBJ,"value");
                                        spinnerList.add(state);
                                        // Option j sits at position j + 1 behind the placeholder,
                                        // e.g. the first option's key is at position 1.
                                        spinnerMap.put(j+1,JSONUtil.getString(stateOBJ,"key"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;


                        }

                    }
                }

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_profiler_spinner_new_selected_entry, spinnerList);
                spinnerAdapter.setDropDownViewResource(R.layout.layout_profiler_spinner_new_list_entry);
                // Same clamping as the other spinners: -1 for no selection becomes 0, the
                // placeholder.
                int presetPosition = Math.max(reasonStateSpinner.getSelectedItemPosition(), 0);
                reasonStateSpinner.setAdapter(spinnerAdapter);
                reasonStateSpinner.setSelection(presetPosition);

                reasonStateSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if( event.getAction() == MotionEvent.ACTION_UP ) {
                            hideSoftKeyboard(getActivity(),mParentScollview);
                        }

                        return false;
                    }
                });

                reasonStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        String response = spinnerMap.get(i);

                        if(i == 0) {
                            TextView textView = (TextView) reasonStateSpinner.getSelectedView();
                            textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                        }

                        // Visibility is updated before the value is saved, so the validity check
                        // run by saveFormValue already sees the new optionalValues.
                        handleConditionalDisplay(key[0],response,i);
                        saveFormValue("reasonForAttendance", response);


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);

                if( sectionTitle != null ) {
                    sectionTitle.setText(title);
                }
            }
        }
        return v;
    }
    /**
     * Hides the soft keyboard for the window of view and moves focus to view, so the text input
     * that had focus loses it. activity must be non-null, and view must be non-null too, because
     * its window token is read first.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * HIDDEN sections. Each field's "type" becomes a form key holding its "value", with no view. A
     * hidden field without a value is stored as an empty string, so unless flagged optional it
     * keeps the continue button disabled.
     */
    private void processHiddenData(JSONArray fields) {

        for (int i = 0; i < fields.length(); i++) {

            JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

            if (fieldObj != null) {
                String type = JSONUtil.getString(fieldObj, "type");
                String value = JSONUtil.getString(fieldObj, "value","null");

                saveFormValue(type, value);
            }
        }
    }

    /**
     * Affidavit section: one text input stored under "AFFIDAVIT_NUMBER", hidden unless that field
     * type is listed.
     */
    private View loadAffidavitSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_affidavit, mChildLayout, false);

            if (v != null) {

                final AceTextInputLayout affidavitEditText = v.findViewById(R.id.affidavitEditText);

                if (affidavitEditText != null) {
                    affidavitEditText.setVisibility(View.GONE);      // Initially gone
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {

                            case AFFIDAVIT_NUMBER:

                                if (affidavitEditText != null) {
                                    // Seeds the form from the field's value before the input is
                                    // filled, so the key exists even if the user never types.
                                    saveFormValue("AFFIDAVIT_NUMBER", JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(affidavitEditText, fieldObj);
                                    affidavitEditText.setVisibility(View.VISIBLE);
                                    affidavitEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue("AFFIDAVIT_NUMBER", text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;

                        }
                    }
                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Contact section: email and phone inputs, each hidden until its field type appears. Unknown
     * field types are logged.
     */
    private View loadContactInfoSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_contact_info, mChildLayout, false);

            if (v != null) {

                final AceTextInputLayout emailEditText = v.findViewById(R.id.emailEditText);

                if (emailEditText != null) {
                    emailEditText.setVisibility(View.GONE);      // Initially gone
                }

                final AceTextInputLayout phoneEditText = v.findViewById(R.id.phoneEditText);

                if (phoneEditText != null && phoneEditText.getEditText() != null) {
                    // Formats digits as a phone number while typing. The input starts gone and is
                    // shown only if the section lists a PHONE_NUMBER field.
                    phoneEditText.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                    phoneEditText.setVisibility(View.GONE);
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {

                            case EMAIL_ADDRESS:

                                if (emailEditText != null) {
                                    saveFormValue(EMAIL_ADDRESS, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(emailEditText, fieldObj);
                                    emailEditText.setVisibility(View.VISIBLE);
                                    emailEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(EMAIL_ADDRESS, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            case PHONE_NUMBER:

                                if (phoneEditText != null) {
                                    final String phoneValue = JSONUtil.getString(fieldObj,"value", "null");
                                    // A present value is written straight into mFormData and then
                                    // again through saveFormValue, which also runs the validity
                                    // check.
                                    if(!phoneValue.equals("null")) {
                                        JSONUtil.putValue(mFormData, PHONE_NUMBER,phoneValue);
                                    }

                                    saveFormValue(PHONE_NUMBER, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(phoneEditText, fieldObj);
                                    phoneEditText.setVisibility(View.VISIBLE);
                                    phoneEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(PHONE_NUMBER, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            // Field types this section does not handle are logged and ignored;
                            // updateContinueButton may still require their keys.
                            default:
                                LogUtil.logError("ProfileInfoPageFragment::loadContactInfoSection unsupported property '" + type + "'");
                        }
                    }
                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Gender section: a spinner filled by the inherited populateSpinnerLayout, which keeps that
     * adapter. The stored value is the selected entry's text, or an empty string for position 0.
     */
    private View loadGenderSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_gender, mChildLayout, false);

            if (v != null) {

                final Spinner genderSpinner = v.findViewById(R.id.genderSpinner);

                if (genderSpinner != null) {
                    genderSpinner.setVisibility(View.GONE);      // Initially gone
                }


                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {
                            case GENDER:
                                if (genderSpinner != null) {

                                    // Seeds GENDER from the field's value; the spinner's first
                                    // selection callback then replaces it with the selected
                                    // entry's text.
                                    saveFormValue("GENDER", JSONUtil.getString(fieldObj,"value", "null"));

                                    populateSpinnerLayout(genderSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                    genderSpinner.setVisibility(View.VISIBLE);
                                    genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            String gender;

                                            // Position 0 is the placeholder; "null" is turned into
                                            // an empty string by saveFormValue.
                                            if (i == 0) {
                                                gender = "null";    // Simplify things
                                            } else {
                                                gender = (String) adapterView.getItemAtPosition(i);
                                            }

                                            if (i == 0) {

                                                TextView textView = (TextView) genderSpinner.getSelectedView();
                                                textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                                            }

                                            saveFormValue("GENDER", gender);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            // no-op
                                        }
                                    });


                                }
                                break;

                        }
                    }

                }

                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Header section. STATIC_TEXT fields named "title" fill the page title view, not a view of
     * this section, and "subtitle" fills this section's subtitle. The section's own label is not
     * applied.
     */
    private View loadHeaderInfoSection(LayoutInflater inflater, String title, JSONArray fields) {

        // We always have configure the screen view
        // Which means update the title and subtitle

        View v = null;

        if( mChildLayout != null ) {

            v = inflater.inflate(R.layout.layout_profile_section_header_info, mChildLayout, false);

            if( v != null ) {

                TextView titleTextView  = v.findViewById(R.id.titleText);
                TextView subtitleTextView   = v.findViewById(R.id.subtitleText);

                for(int i=0; i<fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if(fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch(type) {

                            case STATIC_TEXT:

                                String fieldName = JSONUtil.getString(fieldObj, "fieldName");

                                switch (fieldName) {

                                    case "title":
                                        if( mTitleText != null ) {
                                            populateTextView(mTitleText, fieldObj);

                                            // A title that reads exactly "Playground" sets the
                                            // mode in which updateContinueButton always reports
                                            // true.
                                            if(mTitleText.getText().toString().equals("Playground")) {
                                                mDevPlayground = true;
                                            }
                                        }
                                        break;

                                    case "subtitle":
                                        if( subtitleTextView != null ) {
                                            populateTextView(subtitleTextView, fieldObj);
                                        }
                                        break;

                                }
                                break;

                        }

                    }

                }

            }

        }

        return v;
    }

    /**
     * Home address section: four text inputs and a state spinner, each hidden until its field type
     * appears, with unknown types logged.
     */
    private View loadHomeAddressSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_home_address, mChildLayout, false);

            if (v != null) {

                final AceTextInputLayout apartmentEditText = v.findViewById(R.id.apartmentEditText);
                if (apartmentEditText != null) {
                    apartmentEditText.setVisibility(View.GONE);      // Initially gone
                }

                final AceTextInputLayout cityEditText = v.findViewById(R.id.cityEditText);
                if (cityEditText != null) {
                    cityEditText.setVisibility(View.GONE);      // Initially gone
                }

                final AceTextInputLayout zipEditText = v.findViewById(R.id.zipEditText);
                if (zipEditText != null) {
                    zipEditText.setVisibility(View.GONE);      // Initially gone
                }

                final AceTextInputLayout streetEditText = v.findViewById(R.id.streetEditText);
                if (streetEditText != null) {
                    streetEditText.setVisibility(View.GONE);      // Initially gone
                }

                final Spinner addressStateSpinner = v.findViewById(R.id.stateSpinner);
                if (addressStateSpinner != null) {
                    addressStateSpinner.setVisibility(View.GONE);      // Initially gone
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {

                            case ADDRESS_STREET:
                                if (streetEditText != null) {
                                    saveFormValue(ADDRESS_STREET, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(streetEditText, fieldObj);
                                    streetEditText.setVisibility(View.VISIBLE);
                                    streetEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(ADDRESS_STREET, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;

                            case ADDRESS_APARTMENT:
                                if (apartmentEditText != null) {
                                    saveFormValue(ADDRESS_APARTMENT, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(apartmentEditText, fieldObj);
                                    apartmentEditText.setVisibility(View.VISIBLE);
                                    apartmentEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(ADDRESS_APARTMENT, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            case ADDRESS_CITY:
                                if (cityEditText != null) {
                                    saveFormValue(ADDRESS_CITY, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(cityEditText, fieldObj);
                                    cityEditText.setVisibility(View.VISIBLE);
                                    cityEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(ADDRESS_CITY, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            case ADDRESS_POSTAL:
                                if (zipEditText != null) {
                                    saveFormValue(ADDRESS_POSTAL, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(zipEditText, fieldObj);
                                    zipEditText.setVisibility(View.VISIBLE);
                                    zipEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(ADDRESS_POSTAL, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;
                            case ADDRESS_STATE:

                                if (addressStateSpinner != null) {

                                    // The state is seeded from the field's value, then replaced by
                                    // the selected entry's text, or an empty string for the
                                    // placeholder, whenever the spinner reports a selection.
                                    saveFormValue(ADDRESS_STATE, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateSpinnerLayout(addressStateSpinner, fieldObj, R.layout.layout_profiler_spinner_new_list_entry, R.layout.layout_profiler_spinner_new_selected_entry);
                                    addressStateSpinner.setVisibility(View.VISIBLE);
                                    addressStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            String state;
                                            if (i == 0) {
                                                state = "null";
                                            } else {
                                                state = (String) adapterView.getItemAtPosition(i);
                                            }
                                            if (i == 0) {
                                                TextView textView = (TextView) addressStateSpinner.getSelectedView();
                                                textView.setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));

                                            }

                                            saveFormValue(ADDRESS_STATE, state);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            // no-op
                                        }
                                    });
                                }
                                break;
                            default:
                                LogUtil.logError("ProfileInfoPageFragment::loadHomeAddressSection unsupported property '" + type + "'");
                        }
                    }
                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Parent section: an email input plus a hint line taken from the email field's "hint".
     */
    private View loadParentInfoSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_parent_info, mChildLayout, false);

            if (v != null) {

                final AceTextInputLayout parentEmailEditText = v.findViewById(R.id.parentEmailEditText);

                if (parentEmailEditText != null) {
                    parentEmailEditText.setVisibility(View.GONE);      // Initially gone
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        String hintText = JSONUtil.getString(fieldObj, "hint");
                        switch (type) {

                            case PARENT_EMAIL_ADDRESS:
                        if (parentEmailEditText != null) {
                            saveFormValue(PARENT_EMAIL_ADDRESS, JSONUtil.getString(fieldObj,"value", "null"));
                            populateInputLayout(parentEmailEditText, fieldObj);
                            parentEmailEditText.setVisibility(View.VISIBLE);
                            parentEmailEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                @Override
                                public CharSequence validate(CharSequence text) {
                                    saveFormValue(PARENT_EMAIL_ADDRESS, text.toString());
                                    return null;
                                }
                            });
                        }
                        // The section hint is replaced only when the field has a "hint"; otherwise
                        // the layout's text stays.
                        TextView hintTextView = v.findViewById(R.id.sectionHintText);
                        if( hintTextView != null ) {
                            if( !hintText.equals("null") ) {
                                hintTextView.setText(hintText);
                            }
                        }
                }

            }

        }

                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

    }

        return v;
    }

    /**
     * School section: one high school text input stored under HIGH_SCHOOL.
     */
    private View loadSchoolInfoSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if (mChildLayout != null) {

            v = inflater.inflate(R.layout.layout_profile_section_school_info, mChildLayout, false);

            if (v != null) {

                final AceTextInputLayout highSchoolEditText = v.findViewById(R.id.highSchoolEditText);
                if (highSchoolEditText != null) {
                    highSchoolEditText.setVisibility(View.GONE);      // Initially gone
                }

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if (fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch (type) {

                            case HIGH_SCHOOL:
                                if (highSchoolEditText != null) {

                                    saveFormValue(HIGH_SCHOOL, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(highSchoolEditText, fieldObj);
                                    highSchoolEditText.setVisibility(View.VISIBLE);
                                    highSchoolEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {
                                            saveFormValue(HIGH_SCHOOL, text.toString());
                                            return null;
                                        }
                                    });
                                }
                                break;

                        }
                    }

                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if (sectionTitle != null) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Student details: name inputs and a birthday input that opens a date picker on focus instead
     * of taking typed text. All inputs start gone, and only the listed field types are shown.
     */
    private View loadStudentDetailsSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if( mChildLayout != null ) {

            v = inflater.inflate(R.layout.layout_profile_section_student_info, mChildLayout, false);

            if( v != null ) {

                mBirthdayText = v.findViewById(R.id.birthdayText);

                if( mBirthdayText != null ) {
                    mBirthdayText.setVisibility(View.GONE);
                }

                final AceTextInputLayout firstNameEditText = v.findViewById(R.id.firstNameEditText);
                if( firstNameEditText != null ) {
                    firstNameEditText.setVisibility(View.GONE);
                }

                final AceTextInputLayout lastNameEditText = v.findViewById(R.id.lastNameEditText);
                if( lastNameEditText != null ) {
                    lastNameEditText.setVisibility(View.GONE);
                }

                final AceTextInputLayout middleNameText = v.findViewById(R.id.middleNameEditText);
                if( middleNameText != null ) {
                    middleNameText.setVisibility(View.GONE);
                }

                for(int i=0; i<fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if(fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch(type) {

                            case MIDDLE_INITIAL:

                                if( middleNameText != null ) {

                                    // The middle initial, first name and last name cases follow
                                    // the same steps: seed the key from "value", fill and show the
                                    // input, then copy typed text back through the validator.
                                    saveFormValue(MIDDLE_INITIAL, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(middleNameText, fieldObj);
                                    middleNameText.setVisibility(View.VISIBLE);
                                    middleNameText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {

                                            saveFormValue(MIDDLE_INITIAL, text.toString());

                                            return null;
                                        }
                                    });
                                }
                                break;
                            case FIRST_NAME:

                                if( firstNameEditText != null ) {

                                    saveFormValue(FIRST_NAME, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(firstNameEditText, fieldObj);
                                    firstNameEditText.setVisibility(View.VISIBLE);
                                    firstNameEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {

                                            saveFormValue(FIRST_NAME, text.toString());

                                            return null;
                                        }
                                    });
                                }
                                break;
                            case LAST_NAME:

                                if( lastNameEditText != null ) {

                                    saveFormValue(LAST_NAME, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(lastNameEditText, fieldObj);
                                    lastNameEditText.setVisibility(View.VISIBLE);
                                    lastNameEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {

                                            saveFormValue(LAST_NAME, text.toString());

                                            return null;
                                        }
                                    });
                                }
                                break;
                            case BIRTH_DATE:

                                if( mBirthdayText != null ) {

                                    // The birthday value is seeded from the field; a date picked
                                    // later replaces it in onDateSet.
                                    saveFormValue(BIRTH_DATE, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(mBirthdayText, fieldObj);
                                    mBirthdayText.setVisibility(View.VISIBLE);

                                    if( mBirthdayText.getEditText() != null ) {

                                        mBirthdayText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View view, boolean hasFocus) {
                                                if( hasFocus ) {
                                                    // The flag blocks a second picker while one is open.
                                                    // This fragment receives the picker's callbacks, and
                                                    // onDateSet writes the date into mBirthdayText.
                                                    if( !mDatePickerOpened ) {
                                                        if( getFragmentManager() != null ) {
                                                            SelectDateFragment datePicker = new SelectDateFragment();
                                                            datePicker.setOnCancelListener(ProfileInfoPageFragment.this);
                                                            datePicker.setOnDateSetListener(ProfileInfoPageFragment.this);
                                                            datePicker.setOnDismissListener(ProfileInfoPageFragment.this);
                                                            datePicker.show(getFragmentManager(), "DatePicker");
                                                            mDatePickerOpened = true;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            default:
                                LogUtil.logError("ProfileInfoPageFragment::loadStudentDetailsSection unsupported property '" + type + "'");
                        }
                    }
                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if( sectionTitle != null ) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }
    /**
     * Agent or broker section: a license key input and a license expiry date input that opens its
     * own date picker. Neither input is hidden first, so each keeps the layout's visibility when
     * its field type is absent.
     */
    private View loadAgentBrokerInfoSection(LayoutInflater inflater, String title, JSONArray fields) {

        View v = null;

        if( mChildLayout != null ) {

            v = inflater.inflate(R.layout.layout_profile_section_agent_broker_info, mChildLayout, false);

            if( v != null ) {

                final AceTextInputLayout reLicenseEditText = v.findViewById(R.id.reLicenseEditText);
                mLicenseExpireText = v.findViewById(R.id.expirationDateText);

                for(int i=0; i<fields.length(); i++) {

                    JSONObject fieldObj = JSONUtil.getJSONObject(fields, i);

                    if(fieldObj != null) {

                        String type = JSONUtil.getString(fieldObj, "type");
                        switch(type) {
                            case LICENSE_EXPIRE_DATE:

                                if( mLicenseExpireText != null ) {

                                    // The expiry date is seeded from the field and replaced when a
                                    // date is picked.
                                    saveFormValue(LICENSE_EXPIRE_DATE, JSONUtil.getString(fieldObj,"value", "null"));
                                    populateInputLayout(mLicenseExpireText, fieldObj);
                                    mLicenseExpireText.setVisibility(View.VISIBLE);
                                    if( mLicenseExpireText.getEditText() != null ) {

                                        mLicenseExpireText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View view, boolean hasFocus) {
                                                if( hasFocus ) {
                                                    if( !mDatePickerOpened ) {
                                                        if( getFragmentManager() != null ) {
                                                            SelectDateFragment datePicker = new SelectDateFragment();
                                                            datePicker.setOnCancelListener(ProfileInfoPageFragment.this);
                                                            // This picker gets its own date-set listener so that
                                                            // the date goes to the expiry input and not to the
                                                            // birthday input handled by onDateSet.
                                                            datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                                                @Override
                                                                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                                    LogUtil.logDebug("Date Selected: (" + year + ":" + month + ":" + day + ")");

                                                                    if( mLicenseExpireText != null ) {
                                                                        if( mLicenseExpireText.getEditText() != null ) {
                                                                            // DatePicker months start at 0, hence month + 1;
                                                                            // month and day are padded to two digits, so month 0
                                                                            // and day 3 give "-01-03" after the year.
                                                                            String date = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : "" + (month + 1)) + "-" + (day < 10 ? "0" + day : "" + day);
                                                                            LogUtil.logDebug("Date Formatted: " + date);
                                                                            mLicenseExpireText.getEditText().setText(date);
                                                                            saveFormValue(LICENSE_EXPIRE_DATE, date);
                                                                            if (mFormData != null) {
                                                                                JSONUtil.putValueNotNull(mFormData, LICENSE_EXPIRE_DATE, date);
                                                                            }
                                                                        }
                                                                    }

                                                                    mDatePickerOpened = false;

                                                                    if( mLicenseExpireText != null) {
                                                                        if( mLicenseExpireText.getEditText() != null ) {
                                                                            mLicenseExpireText.getEditText().focusSearch(View.FOCUS_DOWN);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            // Dismissal clears the flag and moves focus to the
                                                            // next view below, so focusing the expiry input
                                                            // again opens a new picker.
                                                            datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialogInterface) {
                                                                    mDatePickerOpened = false;

                                                                    if( mLicenseExpireText != null ) {
                                                                        if( mLicenseExpireText.getEditText() != null ) {
                                                                            View v = mLicenseExpireText.getEditText().focusSearch(View.FOCUS_DOWN);

                                                                            if( v != null ) {
                                                                                v.requestFocus();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            datePicker.show(getFragmentManager(), "DatePicker");
                                                            mDatePickerOpened = true;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            case LICENSE_KEY:
                                if( reLicenseEditText != null ) {

                                    // The license key is seeded from the field and updated from
                                    // the input's text by the validator.
                                    saveFormValue(LICENSE_KEY, JSONUtil.getString(fieldObj,"value", "null"));

                                    populateInputLayout(reLicenseEditText, fieldObj);
                                    reLicenseEditText.setVisibility(View.VISIBLE);
                                    reLicenseEditText.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                                        @Override
                                        public CharSequence validate(CharSequence text) {

                                            saveFormValue(LICENSE_KEY, text.toString());

                                            return null;
                                        }
                                    });
                                }
                                break;
                        }

                    }

                }


                TextView sectionTitle = v.findViewById(R.id.sectionTitleText);
                if( sectionTitle != null ) {
                    sectionTitle.setText(title);
                }

            }

        }

        return v;
    }

    /**
     * Cancelling either picker only clears the flag; the field keeps its previous text.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        mDatePickerOpened = false;
    }

    /**
     * Birthday picker result. Writes the date as year-month-day with a two-digit month and day,
     * stores it under BIRTH_DATE, and clears the picker flag.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        LogUtil.logDebug("Date Selected: (" + year + ":" + month + ":" + day + ")");
        if( mBirthdayText != null ) {
            if( mBirthdayText.getEditText() != null ) {
                // month + 1 because DatePicker months start at 0; month 8 and day 7 give "-09-07",
                // and month 10 and day 15 give "-11-15" after the year.
                String date = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : "" + (month + 1)) + "-" + (day < 10 ? "0" + day : "" + day);
                LogUtil.logDebug("Date Formatted: " + date);
                mBirthdayText.getEditText().setText(date);
                saveFormValue(BIRTH_DATE, date);
                if (mFormData != null) {
                    JSONUtil.putValueNotNull(mFormData, BIRTH_DATE, date);
                }
            }
        }

        mDatePickerOpened = false;

        if( mBirthdayText != null) {
            if( mBirthdayText.getEditText() != null ) {
                // focusSearch only looks up the next view; onDismiss is where focus actually
                // moves.
                mBirthdayText.getEditText().focusSearch(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Clears the flag and moves focus below the birthday input, so focusing that input again opens
     * a new picker.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        mDatePickerOpened = false;

        if( mBirthdayText != null ) {
            if (mBirthdayText.getEditText() != null) {
                View v = mBirthdayText.getEditText().focusSearch(View.FOCUS_DOWN);

                if (v != null) {
                    v.requestFocus();
                }
            }
        }
    }

    /**
     * The one write path for form values. The text "null" marks no value and is stored as an empty
     * string, so "null" from a field default and "" from a cleared input both count as missing.
     * value must be non-null. Every write re-runs the validity check.
     */
    private void saveFormValue(final String type, final String value) {
        if (mFormData != null) {
            if(value.equals("null")){
                JSONUtil.putValue(mFormData, type,"");
            }else {
                JSONUtil.putValue(mFormData, type,value);
            }
        }

        updateContinueButton();
    }

    /**
     * Walks the fields of every non-header section and reports false as soon as one required field
     * has no value. A field is required unless its "optional" flag is true or its type is in
     * optionalValues. Keys in optionalValues are also removed from mFormData here. Example:
     * FIRST_NAME (required) stored as "" and MIDDLE_INITIAL flagged optional give false; any text
     * in FIRST_NAME gives true.
     */
    private void updateContinueButton() {
        boolean formValid = true;

        if( mGroupData != null && mFormData != null ) {

            for(int i=0; i<mGroupData.length(); i++) {

                // Leaves the section loop once a field has failed; the inner break only leaves the
                // field loop.
                if(!formValid) {
                    break;
                }

                JSONObject obj = JSONUtil.getJSONObject(mGroupData, i);

                if(obj != null) {

                    String type = JSONUtil.getString(obj, "type");

                    if( !type.equals(HEADER_INFORMATION) ) {

                        JSONArray fields = JSONUtil.getArray(obj, "fields");

                        if( fields != null ) {

                            for (int j = 0; j < fields.length(); j++) {

                                JSONObject fieldObj = JSONUtil.getJSONObject(fields, j);

                                if (fieldObj != null) {

                                    // Fields flagged optional are skipped entirely, even when
                                    // empty.
                                    boolean optional = JSONUtil.getBoolean(fieldObj, "optional", false);

                                    if (optional) {
                                        continue;
                                    }

                                    // The field type is the form key. type is reused here and no
                                    // longer holds the section type.
                                    type = JSONUtil.getString(fieldObj, "type", "null");

                                    if (!type.equals("null")) {

                                        // A key in optionalValues is checked even when absent,
                                        // since the keys of hidden sections are removed below.
                                        if (mFormData.has(type) || optionalValues.contains(type)) {
                                            String value = JSONUtil.getString(mFormData, type);

                                            // Empty text and "null" both count as no value.
                                            if (value.isEmpty() || value.equals("null")) {

                                                // Field may be optional

                                                if (!optionalValues.contains(type)) {
                                                    formValid = false;
                                                    break;
                                                }
                                            }

                                            // Keys of hidden conditional fields are dropped from
                                            // the form data on each check. removeOptionalValues
                                            // recreates them as empty strings when the section is
                                            // shown again.
                                            if(optionalValues.contains(type)) {
                                                mFormData.remove(type);
                                            }

                                        } else {

                                            // Field may be optional

                                            if (!optionalValues.contains(type)) {
                                                // A required key that no loader or input has written
                                                // fails the check.
                                                formValid = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
            }
        }

        if( mListener != null ) {
            // Playground pages always report savable; otherwise the computed result is passed on.
            // Nothing is reported when no listener is set.
            if(!mDevPlayground) {
                mListener.onProfileSaveStateChanged(formValid);
            } else {
                mListener.onProfileSaveStateChanged(true);
            }
        }
    }
}
