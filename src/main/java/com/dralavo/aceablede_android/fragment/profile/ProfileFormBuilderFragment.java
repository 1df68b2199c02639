/*
 * Builds an editable profile form at run time from a JSON array of groups. Each group may carry a
 * heading, a visibility rule and a list of fields, and each field's inputType picks its widget:
 * plain, masked or multi-line text, password, date, select, search picker, contact link, numbered
 * item, document list or static text. Values flow into the mFormData JSON object, mostly through
 * saveFormValue, which reruns updateContinueButton so the listener learns whether the form can be
 * saved. Select fields drive handleConditionalView, which shows or hides the views registered in
 * mConditionalLayoutContent, while date and search fields hand off to a picker dialog or a list
 * activity whose results come back through onDateSet and onActivityResult. Group data, form data
 * and visibility rules sit in static fields, so every instance reads whatever was stored last.
 */
package com.dralavo.aceablede_android.fragment.profile;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.activity.DralavoFragmentActivity;
import com.dralavo.aceablede_android.activity.ProfileActivity;
import com.dralavo.aceablede_android.activity.CourtListActivity;
import com.dralavo.aceablede_android.activity.SchoolListActivity;
import com.dralavo.aceablede_android.activity.WebViewActivity;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiCallback;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestCountyList;
import com.dralavo.aceablede_android.database.ApiRequestSchoolList;
import com.dralavo.aceablede_android.database.ApiRequestSendSMSCode;
import com.dralavo.aceablede_android.fragment.SelectDateFragment;
import com.dralavo.aceablede_android.profile.ProfileContractInfo;
import com.dralavo.aceablede_android.ui.DralavoDialogParams;
import com.dralavo.aceablede_android.ui.DralavoEditText;
import com.dralavo.aceablede_android.ui.DralavoTextView;
import com.dralavo.aceablede_android.user.User;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.Base64;
import com.dralavo.aceablede_android.util.Base64DecoderException;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.core.ui.AceImageButton;
import com.dralavo.core.ui.AceTextInputLayout;
import com.dralavo.core.ui.DesignSystemAffirmativeButtonComponent;
import com.dralavo.core.ui.DesignSystemButtonComponent;
import com.dralavo.core.ui.DesignSystemFieldInstructionCardComponent;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile page that renders itself from JSON; it implements the three dialog callbacks so the
 * SelectDateFragment opened by a date field can report a set date, a cancel and a dismiss back to
 * this fragment.
 */
public class ProfileFormBuilderFragment extends ProfilePageFragment implements
    DialogInterface.OnCancelListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {

  /**
   * Parsed from the "groupData" argument in onCreate; because it is static, creating a second
   * instance with group data replaces what the first one reads, and an instance created without
   * group data keeps the array an earlier instance parsed.
   */
  private static JSONArray mGroupData;
  /**
   * Map of entered values keyed by each field's JSON "type"; onCreateView sets it to a new empty
   * object on each build, and the builders then store every field's starting value in it before
   * the user edits anything.
   */
  private static JSONObject mFormData;
  /**
   * Holds one "visibility" object per group that has a non-empty one, appended in group order;
   * inflateSections rebuilds it, and the select listener and handleConditionalView scan it for
   * rules whose "fieldKey" names the select field that changed.
   */
  private static JSONArray mVisibilityConditions;
  /**
   * The root view returned by onCreateView; the two-argument showError looks up its error banner
   * and error text inside it by tag.
   */
  private View mContainerView;
  /**
   * Container the builders add field views to; populateDebug looks only at its direct children, so
   * views placed inside wrapper layouts are not reached there.
   */
  private LinearLayout mChildLayout = null;
  /**
   * Progress bar shown while a county or school list request is in flight; its visibility also
   * acts as the guard that stops a second request from starting.
   */
  private ProgressBar mSpinner;
  private RelativeLayout mErrorLayout = null;
  private ScrollView mParentScollview = null;
  /**
   * The search field whose focus started the latest county or school request; onActivityResult
   * casts it to AceTextInputLayout and writes the picked name into it.
   */
  private View mActiveSearchView = null;
  private List<ProfileContractInfo> mContractList = new ArrayList<>();
  /**
   * Holds the list view of the last DOCUMENT_BUTTON field built in the current pass.
   */
  private ListView mContractListview;
  private TextView mErrorText = null;
  private TextView mTitleText = null;
  /**
   * The date field that receives a picked date; the builder points it at the last date field
   * built, and onDateSet and onDismiss reselect it from mDatepickerTextArray by mDatePickerIdx.
   */
  private AceTextInputLayout mDatepickerText = null;
  /**
   * Keys listed here skip the required-value check in updateContinueButton, which then also
   * removes them from the form data.
   */
  ArrayList<String> optionalValues= new ArrayList<>();
  /**
   * Every view that belongs to a group with a visibility rule: headings, inputs, hints and search
   * wrappers. Each is hidden at build time, tagged with its type plus "_conditional", and given
   * the rule's JSON text as content description, which handleConditionalView parses back to read
   * its "checkList".
   */
  ArrayList<View> mConditionalLayoutContent = new ArrayList<>();
  /**
   * Set from the "verificationKey" of a successful SMS code response; it is public and static, so
   * it can be read without a reference to this fragment.
   */
  public static String mVerificationKeyEncoded = "";
  /**
   * Base64 decode of the encoded key; when decoding throws, it keeps the value it had before.
   */
  public static String mVerificationKeyDecoded = "";
  /**
   * Text put on the hosting activity's save button; the "ctaText" argument replaces it unless that
   * argument is the string "null".
   */
  private String mCtaText = "Save";
  private String mBannerText = "";
  private String mBannerType = "";
  /**
   * Form key under which a picked date is saved; it holds the string "null" until a date field is
   * built, and onDateSet resets it from mDateTagArray before saving.
   */
  private String mDateTag = "null";
  /**
   * Kept parallel with mDatepickerTextArray: entry i of both lists belongs to the i-th date field
   * built, and mDatePickerIdx indexes both, so the two must always be appended and cleared
   * together.
   */
  private ArrayList<String> mDateTagArray = new ArrayList<>();
  private ArrayList<AceTextInputLayout> mDatepickerTextArray = new ArrayList<>();
  /**
   * Content description for the root view; a static "title" field sets it from its value, and
   * onCreateView falls back to "EDIT_PROFILE_SCREEN" while it is still the string "null".
   */
  private String mContainerContentDescription = "null";
  private String mBannerButtonText = "null";
  /**
   * True while a date picker is showing, so a further focus event does not open a second one;
   * onDateSet, onDismiss and onCancel all clear it.
   */
  private boolean mDatePickerOpened = false;
  private boolean mIsSatisfied = false;
  private boolean mIsBannerOnSatisfied = false;
  private boolean mIsBannerButtonVisible = false;
  /**
   * Sidebar mode drops the "(optional)" label suffix, leaves out a "General Information" title,
   * and makes updateContinueButton(false) report the form as not savable without checking any
   * field.
   */
  private boolean mSidebar = false;
  private boolean mIsAdvance = false;
  /**
   * Set when an AUTOCOMPLETE field opens the school list; both list activities return with request
   * code 0, so onActivityResult reads this flag to tell a school result from a court result, and
   * clears it after a school result.
   */
  private boolean mDrivingSchool = false;
  /**
   * Index into the two date lists for the date field that opened the picker, found by matching
   * tags when that field gains focus.
   */
  private int mDatePickerIdx = 0;

  /**
   * Bundle key under which saved form JSON text is looked for in onCreate and onCreateView.
   */
  private final static String FORM_DATA = "FORM_DATA";
  /**
   * Values of a visibility rule's "op": $eq shows views when the selected key equals "check", $in
   * also accepts keys listed in a view's "checkList", and $ne shows them when the key matches
   * neither and the prompt is not selected.
   */
  private final static String IS_EQUAL = "$eq";
  private final static String IS_INCLUDE = "$in";
  private final static String NOT_EQUAL = "$ne";

  /**
   * Field inputType values switched on in inflateSections; HEADER_INFORMATION and CONTRACT_LIST
   * are group types that updateContinueButton skips, and META names a field's nested object.
   */
  private final static String TEXT = "TEXT";
  private final static String ICON_LIST = "ICON_LIST";
  private final static String ICON_LINK = "ICON_LINK";
  private final static String META = "meta";
  private final static String TEXT_AREA = "TEXT_AREA";
  private final static String DATE = "DATE";
  private final static String PASSWORD = "PASSWORD";
  private final static String SELECT = "SELECT";
  private final static String SMS_VERIFY = "SMS_VERIFY";
  private final static String DOCUMENT_BUTTON = "DOCUMENT_BUTTON";
  private final static String CONTRACT_LIST = "CONTRACT_LIST";
  private final static String HEADER_INFORMATION = "HEADER_INFORMATION";
  private final static String COUNTY_COURT = "COUNTY_COURT";
  private final static String AUTOCOMPLETE = "AUTOCOMPLETE";
  private final static String STATIC_TEXT = "STATIC_TEXT";

  /**
   * Packs every setting into the argument bundle so the framework can recreate the fragment with
   * the same values; groupData travels as JSON text and must not be null, since toString is called
   * on it.
   */
  public static ProfileFormBuilderFragment newInstance(String title, JSONArray groupData, String confirmText, String bannerText, String bannerType, boolean isSatisfied, boolean isBannerOnSatisfied, boolean sidebar, boolean isAdvance, boolean isBannerButtonVisible,String bannerButtnText) {
    Bundle args = new Bundle();
    args.putString("groupData", groupData.toString());
    args.putString("title", title);
    args.putString("ctaText", confirmText);
    args.putString("bannerText", bannerText);
    args.putBoolean("isSatisfied", isSatisfied);
    args.putBoolean("isBannerOnSatisfied",isBannerOnSatisfied);
    args.putString("bannerType", bannerType);
    args.putBoolean("sidebar", sidebar);
    args.putBoolean("isAdvance", isAdvance);
    args.putBoolean("isBannerButtonVisible", isBannerButtonVisible);
    args.putString("bannerButtonText", bannerButtnText);
    ProfileFormBuilderFragment fragment = new ProfileFormBuilderFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onPause(){
    super.onPause();
  }

  /**
   * Reads the argument bundle into fields before any view is built, so onCreateView and
   * inflateSections can rely on them; saved form text is also parsed back here.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get (optional) arguments from the calling fragment
    if (getArguments() != null) {
      // Missing string arguments default to the string "null" or to "", and the checks below treat
      // "null" as absent.
      String groupData      = getArguments().getString("groupData", "null");
      String ctaText        = getArguments().getString("ctaText", "null");
      String bannerText     = getArguments().getString("bannerText", "");
      String bannerButtonText = getArguments().getString("bannerButtonText","");
      String bannerType     = getArguments().getString("bannerType","");
      boolean isSatisfied   = getArguments().getBoolean("isSatisfied", false);
      boolean bannerOnSatisfied   = getArguments().getBoolean("isBannerOnSatisfied", false);
      boolean isBannerButtonVisible = getArguments().getBoolean("isBannerButtonVisible", false);
      boolean sidebar       = getArguments().getBoolean("sidebar", false);
      // Unlike the other flags, isAdvance defaults to true when the bundle lacks it.
      boolean isAdvance     = getArguments().getBoolean("isAdvance", true);

      // Set the supplied group data if present
      if (!groupData.equals("null")) {
        // Only runs for real group data; a parse failure is logged and leaves an empty array, so
        // the form draws no fields and the save check finds nothing required.
        try {
          mGroupData = new JSONArray(groupData);
        } catch (JSONException e) {
          LogUtil.logException(e);
          mGroupData = new JSONArray();
        }
      }

      // Override the default CTA if a custom one is supplied
      if (!ctaText.equals("null")) {
        mCtaText = ctaText;
      }
      // A "null" banner text or type leaves the defaults of "" in place, which keeps the banner
      // hidden in inflateSections.
      if (!bannerText.equals("null")) {
          mBannerText = bannerText;
      }
      if (!bannerType.equals("null")){
          mBannerType = bannerType;
      }
      mIsSatisfied = isSatisfied;
      mIsBannerOnSatisfied = bannerOnSatisfied;
      mBannerButtonText = bannerButtonText;
      mIsBannerButtonVisible = isBannerButtonVisible;
      mSidebar = sidebar;
      mIsAdvance = isAdvance;
    }

    // Load saved form data from the saved instance state.
    if (savedInstanceState != null) {
      // Form data saved under FORM_DATA is parsed back here; text that fails to parse leaves
      // mFormData null rather than partly filled.
      String formData = savedInstanceState.getString(FORM_DATA, "null");
      if (!formData.equals("null")) {
        try {
          mFormData = new JSONObject(formData);
        } catch (JSONException e) {
          LogUtil.logException(e);
          mFormData = null;
        }
      }
    }
  }

  /**
   * Inflates the page, wires the error banner and the save button text, builds the form into
   * scrollChildLayout through inflateSections, and takes focus on the root. Each build starts from
   * a fresh empty form data object that the builders refill with starting values.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_profile_form_builder, container, false);
    mParentScollview = v.findViewById(R.id.profileScrollView);
    mSpinner = v.findViewById(R.id.loadingProgress);


    // Attempt to restore form data from the saved instance state.
    if (savedInstanceState != null) {
      String formData = savedInstanceState.getString(FORM_DATA, "null");
      if (!formData.equals("null")) {
        try {
          mFormData = new JSONObject(formData);
        } catch (JSONException e) {
          LogUtil.logException(e);
          mFormData = null;
        }
      }
    }

    // Extract the fragment title (if present).
    String title = getArguments() != null ? getArguments().getString("title", "null") : "null";

    // Create a new form data block.
    mFormData = new JSONObject();

    // Create the final view to be returned.
    mChildLayout = v.findViewById(R.id.scrollChildLayout);
    mErrorText = v.findViewById(R.id.errorText);

    // The title is the argument value, or the string "null" when the fragment has no arguments,
    // and it is set on a view that is hidden right after.
    mTitleText = v.findViewById(R.id.titleText);
    if (mTitleText != null) {
      mTitleText.setText(title);
      mTitleText.setVisibility(View.GONE);
    }

    // Load the error handler
    mErrorLayout = v.findViewById(R.id.errorLayout);
    if (mErrorLayout != null) {
      mErrorLayout.setVisibility(View.GONE);
    }

    // Close error button.
    ImageButton closeErrorButton = v.findViewById(R.id.closeErrorButton);
    if (closeErrorButton != null) {
      closeErrorButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
          }
        }
      });
    }

    // Set the CTA
    DralavoTextView continueButton = getActivity().findViewById(R.id.saveButton);
    // The save button lives in the hosting activity's layout rather than this fragment's, so it is
    // looked up through getActivity and only relabelled when found.
    if (continueButton != null) {
      continueButton.setText(mCtaText);
    }

    // Must run after mFormData is created, because the builders write each field's starting value
    // into it as they go and each write reruns the save check.
    inflateSections(getContext(),v,mChildLayout);

    // Passing false means that in sidebar mode the listener is told the form is not savable until
    // an edit reruns the full check with true.
    updateContinueButton(false);

    mContainerView = v;

    // Taking focus on the root keeps it off the fields at start; date and search fields open a
    // picker or a list as soon as they gain focus.
    mContainerView.setFocusable(true);
    mContainerView.setFocusableInTouchMode(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mContainerView.setFocusedByDefault(true);
    }

    mContainerView.requestFocus();

    // inflateSections sets this when the data has a static "title" field, so the default applies
    // only to forms without one.
    if (mContainerContentDescription.equals("null")) {
      mContainerContentDescription = "EDIT_PROFILE_SCREEN";
    }

    mContainerView.setContentDescription(mContainerContentDescription);

    return mContainerView;
  }

  /**
   * Builds all field views into layoutContainer, walking mGroupData group by group and field by
   * field in array order. A group adds an optional heading, and its non-empty "visibility" object
   * is recorded so each of its views is hidden and registered as conditional. Each field's
   * inputType picks one builder in the switch, and most builders save the field's starting value
   * with saveFormValue. v must contain profileContainer, and the hosting activity must contain
   * bannerLayout, signedImage, signedLabel and unlockLabel, since these are used without null
   * checks.
   */
  public void inflateSections(final Context context,View v,final LinearLayout layoutContainer){
    // Document label to URL, gathered across all DOCUMENT_BUTTON fields of this build in insertion
    // order; each new document list shows every label gathered so far, and a repeated label keeps
    // its place but takes the newer URL.
    final LinkedHashMap<String, String> contractArray = new LinkedHashMap<String, String>();
    Typeface mFont;
    // The visibility rules, the conditional views and the date lists are reset on every build, so
    // a rebuilt view holds none of the old views.
    mVisibilityConditions = new JSONArray();
    mConditionalLayoutContent.clear();
    mDateTagArray.clear();
    mDatepickerTextArray.clear();

    // The banner shows only when isBannerOnSatisfied is set and the banner type is neither "" nor
    // "null"; its style, icon, text and button text are set either way.
    RelativeLayout banner = getActivity().findViewById(R.id.bannerLayout);
    banner.setTag("profilerBannerView");
    banner.setContentDescription("profilerBannerView");
    int bannerVisibility = (mIsBannerOnSatisfied && !"".equals(mBannerType) && !mBannerType.equals("null") ) ? View.VISIBLE : View.GONE;
    banner.setVisibility(bannerVisibility);
      // Any banner type other than "WARNING", including an empty one, gets the success background
      // and the check mark icon.
      if(mBannerType.equals("WARNING")){
          banner.setBackgroundResource(R.drawable.gradient_profile_banner_warning);
          getActivity().findViewById(R.id.signedImage).setBackgroundResource(R.drawable.icon_status_alert);
      } else{
          banner.setBackgroundResource(R.drawable.gradient_profile_banner_success);
          getActivity().findViewById(R.id.signedImage).setBackgroundResource(R.drawable.icon_checkmark_encircled_white);
      }
      ((DralavoTextView) getActivity().findViewById(R.id.signedLabel)).setText(mBannerText);
      ((DesignSystemButtonComponent) getActivity().findViewById(R.id.unlockLabel)).setText(mBannerButtonText);

    // Without a visible banner the form container gets side margins of 40 dp converted with the
    // system display density, e.g. density 2.0 gives 80 px per side, and no top margin.
    if(banner.getVisibility() != View.VISIBLE){
      RelativeLayout parentLayout = v.findViewById(R.id.profileContainer);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.leftMargin = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
      layoutParams.rightMargin = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
      layoutParams.topMargin = 0;
      parentLayout.setLayoutParams(layoutParams);
    }

    for (int i = 0; i < mGroupData.length(); i++) {
      // Entries that are not JSON objects come back null and are skipped along with their fields.
      JSONObject groupDataEntry = JSONUtil.getJSONObject(mGroupData, i);
      if (groupDataEntry != null) {
        Typeface fontOptions = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_bold);
        // A group label of "null" means the group gets no heading view.
        String group = JSONUtil.getString(groupDataEntry, "label");
        ArrayList<JSONObject> mEntryJsonArray = new ArrayList<>();
        // An empty visibility object is treated as no rule, so the group's views are built visible
        // and not registered.
        JSONObject conditionals = JSONUtil.getJSONObject(groupDataEntry, "visibility");
        if (conditionals != null && conditionals.length() > 0) {
          // Recorded in group order; the rule's "fieldKey" later links it to the select field
          // whose tag matches.
          JSONUtil.putValue(mVisibilityConditions, conditionals);
        }
        if (!group.equals("null")) {

          DralavoTextView textView = new DralavoTextView(context);
          textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_bold));
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_large));
          textView.setTextColor(context.getResources().getColor(R.color.dralavo_te_papa_blue));
          textView.setText(group);
          LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);
          layoutParams8.setMargins(0,40,0,30);
          textView.setLayoutParams(layoutParams8);

          // The heading of a conditional group starts hidden and is registered, so it appears and
          // disappears together with the group's fields; its tag is the group type plus the
          // suffix.
          if (conditionals != null && conditionals.length() > 0) {
            textView.setTag(JSONUtil.getString(groupDataEntry, "type") + "_conditional");
            textView.generateViewId();
            textView.setContentDescription(conditionals.toString());
            textView.setVisibility(View.GONE);
            mConditionalLayoutContent.add(textView);
          }
          layoutContainer.addView(textView);
        }
        JSONArray fields = JSONUtil.getArray(groupDataEntry, "fields");
        for (int j = 0; j < fields.length(); j++) {
          JSONObject field = JSONUtil.getJSONObject(fields, j);
          if (field != null) {
            String inputType = JSONUtil.getString(field,"inputType");
            String fieldName = JSONUtil.getString(field,"fieldName");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            JSONObject fieldInstruction = JSONUtil.getJSONObject(field,"fieldInstruction");
            // An empty instruction object is treated as absent, so no instruction card is added
            // for that field.
            if(fieldInstruction != null && (fieldInstruction.length() == 0)){
              fieldInstruction = null;
            }
            // An inputType not listed here falls to the default branch, which adds no view.
            switch (inputType) {
              // TEXT, TEXT_AREA and SMS_VERIFY share this builder; TEXT_AREA switches to
              // multi-line entry below, and SMS_VERIFY adds an inline verify button next to the
              // field.
              case TEXT:
                case TEXT_AREA:
                case SMS_VERIFY:
                AceTextInputLayout tFlatLayoutView = new AceTextInputLayout(new ContextThemeWrapper(context, R.style.AceTextInputLayoutProfilerV2));
                // The tag is the field's JSON "type", which doubles as its form key; a conditional
                // field's tag later gains the "_conditional" suffix, so saves for those read the
                // type from the JSON again instead of the tag.
                tFlatLayoutView.setTag(JSONUtil.getString(field, "type"));
                tFlatLayoutView.setContentDescription(JSONUtil.getString(field, "type"));
                final DralavoEditText tFlatPlainView = new DralavoEditText(new ContextThemeWrapper(context, R.style.AceEditTextProfiler));
                final String keyboardInputType = JSONUtil.getString(field, "keyboard");
                // NUMERIC brings up the phone keypad, EMAIL the email variation, and any other
                // value, including a missing one, capitalized words.
                switch (keyboardInputType) {
                  case "NUMERIC":
                    tFlatPlainView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                  case "EMAIL":
                    tFlatPlainView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                  default:
                    tFlatPlainView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
                }
                tFlatPlainView.setPaintFlags(0);
                mFont = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                tFlatPlainView.setTypeface(mFont);
                tFlatPlainView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                tFlatPlainView.setHintTextColor(context.getResources().getColor(R.color.dralavo_driving_search_hint));
                tFlatPlainView.clearComposingText();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  tFlatPlainView.setBackgroundTintList(context.getResources().getColorStateList(R.color.color_profiler_text_field));
                }
                tFlatPlainView.setSupportBackgroundTintList(context.getResources().getColorStateList(R.color.dralavo_profiler_focus));
                tFlatPlainView.setTextIsSelectable(true);

                // Replaces the keyboard type chosen above with multi-line text, removes the enter
                // action and shows at most 4 lines.
                if(inputType.equals(TEXT_AREA)) {
                  tFlatPlainView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                  tFlatPlainView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                  tFlatPlainView.setMaxLines(4);
                }

                // The edit text has to be added before populateInputLayout, which reaches it
                // through getEditText.
                tFlatLayoutView.addView(tFlatPlainView);
                populateInputLayout(tFlatLayoutView, field, context);
                if (conditionals != null && conditionals.length() > 0) {
                  tFlatLayoutView.generateViewId();
                  tFlatLayoutView.setTag(JSONUtil.getString(field, "type") + "_conditional");
                  tFlatLayoutView.setContentDescription(conditionals.toString());
                  tFlatLayoutView.setVisibility(View.GONE);
                  mConditionalLayoutContent.add(tFlatLayoutView);
                }
                // Both branches store under the field's JSON type, since the tag differs from it
                // only by the suffix; this records the starting value that populateInputLayout
                // filled in.
                if (tFlatLayoutView.getTag().toString().contains("_conditional")) {
                  saveFormValue(JSONUtil.getString(field, "type"), tFlatLayoutView.getEditText().getText().toString(), mFormData);
                } else {
                  saveFormValue((String) tFlatLayoutView.getTag(), tFlatLayoutView.getEditText().getText().toString(), mFormData);
                }
                // On extra-large screens the field's "weight" becomes the layout weight; on other
                // screens the field fills the width with no weight.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                  layoutParams = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                }
                layoutParams.setMargins(-5, 0, 0, 40);
                tFlatLayoutView.setLayoutParams(layoutParams);
                final String errorLable = JSONUtil.getString(field, "errorMessage");
                // All whitespace is stripped from the regex before compiling, so a pattern cannot
                // match a literal space; an invalid pattern makes Pattern.compile throw
                // PatternSyntaxException and stops the build.
                final Pattern pattern = Pattern.compile(JSONUtil.getString(field, "regex").replaceAll("\\s+", ""));
                String mask = JSONUtil.getString(field, "mask", null);
                // A mask with no brackets is converted to the input-mask library's syntax by
                // bracketing runs of 0, 9, A and a: "000-0000" becomes "[000]-[0000]", while a
                // mask already containing "[" is used as written.
                if (mask != null && !mask.contains("[")) {
                  mask = mask.replaceAll("([09Aa]+)", "[$1]");
                }

                // Zero when the field has no mask.
                final int lengthMask = (mask != null) ? mask.length() : 0;
                // One-element arrays let the anonymous listeners below change these values, since
                // locals captured by them must be effectively final.
                final int[] inputLength = {tFlatPlainView.getText().length()};
                final int[] keyDel = {0};
                // Records whether the last key pressed was delete; returning false leaves the key
                // to normal handling.
                tFlatLayoutView.getEditText().setOnKeyListener(new View.OnKeyListener() {
                  @Override
                  public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                      //this is for backspace
                      keyDel[0] = 1;
                    } else {
                      keyDel[0] = 0;
                    }
                    return false;
                  }
                });
                // With a mask, the input-mask library formats the text as it is typed and reports
                // the formatted value, which is saved as is; no regex check runs on these changes.
                if (mask != null) {
                  MaskedTextChangedListener.Companion.installOn(
                          tFlatPlainView,
                          mask,
                          new MaskedTextChangedListener.ValueListener(){
                            @Override
                                  public void onTextChanged(boolean maskFilled,  final String extractedValue, String formattedValue) {
                              // A conditional field only stores the formatted value under its JSON
                              // type; the SMS_VERIFY button handling below runs only for fields
                              // that are not conditional.
                              if(tFlatLayoutView.getTag().toString().contains("_conditional")){
                                saveFormValue(JSONUtil.getString(field, "type"),formattedValue,mFormData);
                              }else{
                                saveFormValue((String) tFlatLayoutView.getTag(),formattedValue,mFormData);
                                // A fully filled SMS_VERIFY mask shows the field's error message
                                // text as hint and reveals the verify button; an incomplete one
                                // restores the label and hides it. findViewWithTag returns the
                                // first match in the container, so several such fields all toggle
                                // the first button.
                                if(maskFilled && inputType.equals(SMS_VERIFY)){
                                  tFlatLayoutView.setHint(errorLable);
                                  tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.earnest));
                                  DesignSystemAffirmativeButtonComponent verifyButton = layoutContainer.findViewWithTag("smsVerifyBtn");
                                  if(verifyButton != null){
                                    verifyButton.animate();
                                    verifyButton.setVisibility(View.VISIBLE);
                                    verifyButton.animate();
                                  }
                                } else if(!maskFilled && inputType.equals(SMS_VERIFY)){
                                  tFlatLayoutView.setHint(JSONUtil.getString(field, "label"));
                                  tFlatLayoutView.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_new_profiler_gray_1));
                                  tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.confident));
                                  DesignSystemAffirmativeButtonComponent verifyButton = layoutContainer.findViewWithTag("smsVerifyBtn");
                                  if(verifyButton != null){
                                    verifyButton.animate();
                                    verifyButton.setVisibility(View.GONE);
                                    verifyButton.animate();
                                  }

                                }
                              }
                            }
                          });
                }else{
                  // Without a mask the layout's validator receives each text value; empty or
                  // matching text restores the normal label, and the text is stored whether or not
                  // it matches, so a mismatch is only flagged when focus leaves.
                  tFlatLayoutView.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                    @Override
                    public CharSequence validate(CharSequence s) {
                      if (s.length() > lengthMask) {
                        if (s.length() > 1 && lengthMask > 0) {
                          s = s.subSequence(0, s.length() - 1);
                          tFlatPlainView.setText(s);
                          tFlatPlainView.setSelection(tFlatPlainView.getText().length());
                        }
                      }
                      Matcher patternCheck = pattern.matcher(tFlatPlainView.getText().toString());
                      // find() succeeds on a match anywhere in the text, so a regex must be
                      // anchored with ^ and $ to require the whole value to match.
                      if (tFlatPlainView.getText().toString().length() == 0 || patternCheck.find()) {
                        String dsLabel = JSONUtil.getString(field, "label");
                        if (JSONUtil.getBoolean(field, "optional", false) && !mSidebar) {
                          dsLabel = dsLabel.concat(" (optional)");
                        }
                        tFlatLayoutView.setHint(dsLabel);
                        tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_blue));
                      }
                      if (tFlatLayoutView.getTag().toString().contains("_conditional")) {
                        saveFormValue(JSONUtil.getString(field, "type"), s.toString(), mFormData);
                      } else {
                        saveFormValue((String) tFlatLayoutView.getTag(), s.toString(), mFormData);
                      }
                      inputLength[0] = s.toString().length();
                    return null;}});
                }

                tFlatPlainView.setFocusable(true);
                tFlatPlainView.setFocusableInTouchMode(true);

                // A prefilled value that fails the regex shows the error message as hint in red
                // and is stored as "", so the save check treats the field as empty.
                if (!pattern.matcher(tFlatPlainView.getText().toString()).find() && tFlatPlainView.getText().toString().length() > 0) {
                  tFlatLayoutView.setHint(errorLable);
                  if (tFlatLayoutView.getTag().toString().contains("_conditional")) {
                    saveFormValue(JSONUtil.getString(field, "type"), "", mFormData);
                  } else {
                    saveFormValue((String) tFlatLayoutView.getTag(), "", mFormData);
                  }
                  tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_red));
                }

                // On focus loss, non-empty text that fails the regex shows the error hint, turns
                // red and stores ""; otherwise the text is stored and the label restored. On focus
                // gain only the text color is reset, and only for empty or matching text.
                View.OnFocusChangeListener focusChangeListner = new View.OnFocusChangeListener() {
                  @Override
                  public void onFocusChange(View view, boolean hasFocus) {

                    Matcher patternCheck = pattern.matcher(tFlatPlainView.getText().toString());
                    if (!hasFocus) {
                        if (!patternCheck.find() && tFlatPlainView.getText().toString().length() > 0) {
                            tFlatLayoutView.setHint(errorLable);
                            if (tFlatLayoutView.getTag().toString().contains("_conditional")) {
                                saveFormValue(JSONUtil.getString(field, "type"), "", mFormData);
                            } else {
                                saveFormValue((String) tFlatLayoutView.getTag(), "", mFormData);
                            }
                            tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_red));
                        } else {
                      if (tFlatLayoutView.getTag().toString().contains("_conditional")) {
                        saveFormValue(JSONUtil.getString(field, "type"), tFlatPlainView.getText().toString(), mFormData);
                      } else {
                        saveFormValue((String) tFlatLayoutView.getTag(), tFlatPlainView.getText().toString(), mFormData);
                      }
                      String dsLabel = JSONUtil.getString(field, "label");
                      if (JSONUtil.getBoolean(field, "optional", false) && !mSidebar) {
                        dsLabel = dsLabel.concat(" (optional)");
                      }
                      tFlatLayoutView.setHint(dsLabel);
                      tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_blue));
                    }
                  } else if(tFlatPlainView.getText().toString().length() == 0 || patternCheck.find()){
                    tFlatLayoutView.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_blue));
                  }
                  }
                };
                tFlatPlainView.setOnFocusChangeListener(focusChangeListner);
                // The verify button is built hidden and shown by the mask listener once the number
                // is complete; its tag "smsVerifyBtn" is how that listener finds it.
                if(inputType.equals(SMS_VERIFY)) {
                  DesignSystemAffirmativeButtonComponent verifyCodeButton = (DesignSystemAffirmativeButtonComponent) getLayoutInflater().inflate(R.layout.design_system_affirmative_button_verify_component, layoutContainer, false);
                  verifyCodeButton.init("Verify your number","Verified",false);
                  verifyCodeButton.findViewById(R.id.buttonLayout).setBackgroundColor(getResources().getColor(R.color.transparentColor));
                  verifyCodeButton.setType("INLINE");
                  verifyCodeButton.setClickable(true);
                  verifyCodeButton.setTag("smsVerifyBtn");
                  // The touch-feedback animator is applied only on Lollipop and later, where state
                  // list animators exist.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    verifyCodeButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(DralavoApplication.getInstance(), R.animator.state_list_button_touch_feedback));
                  }
                  // Tapping shows an input dialog through the hosting activity and, without
                  // waiting for it, sends the field's text as the code with whitespace, dashes and
                  // parentheses removed: "(555) 555-0100" becomes "5555550100".
                  verifyCodeButton.setOnClickListener(v1 -> {
                    DralavoDialogParams params = new DralavoDialogParams(context,ProfileActivity.DIALOG_CODE_SMS_VERIFY);
                    params.setType(DralavoDialogParams.EDialogType.INPUT);
                    params.setTitle("Enter Your Verification Code");
                    params.setMessage("Enter the code to verify your phone. If you didn’t receive a code, check that your phone number was entered correctly.");
                    params.setPositiveButton("Submit Code", true);
                    params.setInputText("","4-digit code",0);
                    ((DralavoFragmentActivity) getActivity()).showDialog(params);
                    String smsCode = tFlatLayoutView.getEditText().getText().toString().replaceAll("[\\s\\-()]", "");
                    String userId = UserManager.getInstance().getProgressId();
                    String ksessionToken = CourseManager.getInstance().getSessionToken();
                    ApiRequestSendSMSCode request = new ApiRequestSendSMSCode(userId,ksessionToken,smsCode,"","",
                            new AceApiCallback<JSONObject>() {
                              @Override
                              public void callback(JSONObject retVal, AceApiError error) {
                                // Only a non-null response is used and the error is ignored; the
                                // key is decoded with the platform default charset, and a decode
                                // failure is printed and leaves the decoded key unchanged.
                                if (retVal != null) {
                                  mVerificationKeyEncoded = JSONUtil.getString(retVal, "verificationKey");
                                  try {
                                    mVerificationKeyDecoded = new String(Base64.decode(mVerificationKeyEncoded));
                                  }catch (Base64DecoderException bDE){
                                    bDE.printStackTrace();
                                  }
                                }
                              }
                            });
                    request.execute();
                  });
                  // A RelativeLayout wrapper overlays the button on the field's end edge, and the
                  // negative right margin pushes it slightly past that edge.
                  verifyCodeButton.setVisibility(View.GONE);
                  RelativeLayout.LayoutParams smsBtnParams = new RelativeLayout.LayoutParams(
                          RelativeLayout.LayoutParams.WRAP_CONTENT,
                          RelativeLayout.LayoutParams.WRAP_CONTENT);
                  smsBtnParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                  smsBtnParams.topMargin = 15;
                  smsBtnParams.rightMargin = -50;
                  smsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                  verifyCodeButton.setLayoutParams(smsBtnParams);

                  RelativeLayout wrapper = new RelativeLayout(context);
                  wrapper.addView(tFlatLayoutView);
                  wrapper.addView(verifyCodeButton);
                  layoutContainer.addView(wrapper);
                }
                else{
                  layoutContainer.addView(tFlatLayoutView);
                }
                // The hint line is added only when the field has one and is enabled; its negative
                // top margin pulls it up under the field, and a conditional hint is hidden and
                // shown with its field.
                String textViewText6 = JSONUtil.getString(field, "hint");


                if (!textViewText6.equals("null") && JSONUtil.getBoolean(field, "enabled", true)) {
                  DralavoTextView infoText = new DralavoTextView(context);
                  infoText.setTag(JSONUtil.getString(field, "type"));
                  infoText.setContentDescription(JSONUtil.getString(field, "type"));
                  Typeface fontOptions2 = ResourcesCompat.getFont(getContext(), R.font.nunito_sans);
                  infoText.setTypeface(fontOptions2);
                  infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_xsmall));
                  infoText.setTextColor(context.getResources().getColor(R.color.dralavo_new_grey));
                  infoText.setText(textViewText6);
                  if (conditionals != null && conditionals.length() > 0) {
                    infoText.generateViewId();
                    infoText.setTag(JSONUtil.getString(field, "type") + "_conditional");
                    infoText.setContentDescription(conditionals.toString());
                    infoText.setVisibility(View.GONE);
                    mConditionalLayoutContent.add(infoText);
                  }
                  infoText.setAlpha(0.6f);
                  LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);
                  if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    layoutParams2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                  }
                  layoutParams2.setMargins(10, -50, 0, 30);
                  infoText.setLayoutParams(layoutParams2);
                  layoutContainer.addView(infoText);
                }
                // An instruction card follows the field when the data supplies a non-empty one;
                // the same block repeats after each kind of field.
                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;
              // With no fieldName the value is shown as plain text with the label as hint;
              // otherwise fieldName picks the title, subtitle, infoAlert or paragraph style, and
              // any other name adds nothing.
              case STATIC_TEXT:
                if(fieldName.equals("null")){
                  DralavoTextView staticText = new DralavoTextView(getContext());
                  staticText.setText(JSONUtil.getString(field, "value"));
                  staticText.setHint(JSONUtil.getString(field, "label"));
                  mFont = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                  staticText.setTypeface(mFont);
                  staticText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                  staticText.setTextColor(context.getResources().getColor(R.color.dralavo_te_papa_blue));
                  if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                  }
                  layoutParams.setMargins(0, 0, 0, 30);
                  staticText.setLayoutParams(layoutParams);
                  // In sidebar mode a "General Information" block is not added to the container at
                  // all.
                  if(JSONUtil.getString(field, "value").equals("General Information") && mSidebar){
                    staticText.setVisibility(View.GONE);
                  }else{
                    layoutContainer.addView(staticText);
                  }
                  if (fieldInstruction != null) {
                    DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                    fieldInstructionCard.init();
                    fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                    fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                    fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                    layoutContainer.addView(fieldInstructionCard);
                  }
                }else {
                  switch (fieldName) {
                    case "title":
                      DralavoTextView titleText = new DralavoTextView(context);
                      titleText.setText(JSONUtil.getString(field, "value"));
                      titleText.setHint(JSONUtil.getString(field, "label"));
                      // The title also names the screen for accessibility, e.g. a value of "My
                      // Profile" gives "MY_PROFILE_SCREEN".
                      mContainerContentDescription = JSONUtil.getString(field, "value").replace(" ", "_").toUpperCase() + "_SCREEN";
                      fontOptions = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_black);
                      titleText.setTypeface(fontOptions);
                      titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_large));
                      titleText.setTextColor(context.getResources().getColor(R.color.dralavo_te_papa_blue));
                      if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, (float) JSONUtil.getDouble(field, "weight"));
                      }
                      // The negative top margin pulls the title up into the space above it.
                      layoutParams.setMargins(0, -80, 0, 40);
                      titleText.setLayoutParams(layoutParams);
                      if (JSONUtil.getString(field, "value").equals("General Information") && mSidebar) {
                        titleText.setVisibility(View.GONE);
                      } else {
                        layoutContainer.addView(titleText);
                      }

                      if (fieldInstruction != null) {
                        DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                        fieldInstructionCard.init();
                        fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                        fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                        fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                        layoutContainer.addView(fieldInstructionCard);
                      }
                      break;
                    case "subtitle":
                      DralavoTextView subTitleText = new DralavoTextView(context);
                      subTitleText.setText(JSONUtil.getString(field, "value"));
                      fontOptions = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                      subTitleText.setTypeface(fontOptions);
                      subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_small));
                      subTitleText.setTextColor(context.getResources().getColor(R.color.dralavo_te_papa_blue));
                      if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, (float) JSONUtil.getDouble(field, "weight"));
                      }
                      layoutParams.setMargins(0, 0, 0, 40);
                      subTitleText.setLayoutParams(layoutParams);
                      layoutContainer.addView(subTitleText);
                      if (fieldInstruction != null) {
                        DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                        fieldInstructionCard.init();
                        fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                        fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                        fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                        layoutContainer.addView(fieldInstructionCard);
                      }
                      break;
                    case "infoAlert":

                      DralavoTextView infoAlertText = new DralavoTextView(context);
                      infoAlertText.setText(JSONUtil.getString(field, "value"));
                      infoAlertText.setHint(JSONUtil.getString(field, "label"));
                      Typeface mInfoAlertFont = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                      infoAlertText.setTypeface(mInfoAlertFont);
                      infoAlertText.setTypeface(mInfoAlertFont);
                      infoAlertText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_small));
                      infoAlertText.setTextColor(context.getResources().getColor(R.color.dralavo_error_red));
                      if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, (float) JSONUtil.getDouble(field, "weight"));
                      }
                      layoutParams.setMargins(0, 0, 0, 80);
                      infoAlertText.setLayoutParams(layoutParams);
                      layoutContainer.addView(infoAlertText);
                      if (fieldInstruction != null) {
                        DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                        fieldInstructionCard.init();
                        fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                        fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                        fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                        layoutContainer.addView(fieldInstructionCard);
                      }
                      break;
                    case "paragraph":
                      DralavoTextView pText = new DralavoTextView(context);
                      pText.setText(JSONUtil.getString(field, "value"));
                      fontOptions = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                      pText.setTypeface(fontOptions);
                      pText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                      pText.setTextColor(context.getResources().getColor(R.color.dralavo_te_papa_blue));
                      if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, (float) JSONUtil.getDouble(field, "weight"));
                      }
                      layoutParams.setMargins(0, 0, 0, 80);
                      pText.setLayoutParams(layoutParams);
                      layoutContainer.addView(pText);
                      if (fieldInstruction != null) {
                        DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                        fieldInstructionCard.init();
                        fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                        fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                        fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                        layoutContainer.addView(fieldInstructionCard);
                      }
                      break;
                  }
                }

                break;
              // Position 0 of the list is the label, used as a prompt, and spinnerArray maps each
              // position to an option key with 0 mapped to "null": options
              // [{"key":"A","value":"Apple"}] give the list ["label","Apple"] and the map
              // {0:"null",1:"A"}. This builder does not check the group rule, so the select's tag
              // never gains the suffix.
              case SELECT:
                Spinner spinner = new Spinner (new ContextThemeWrapper(context, R.style.DralavoProfilerSpinner));
                spinner.setTag(JSONUtil.getString(field, "type"));
                spinner.setContentDescription(JSONUtil.getString(field, "type"));
                ArrayList<String> mList = new ArrayList<>();
                JSONArray mEntry = JSONUtil.getArray(field,"optionMap");

                mList.add(JSONUtil.getString(field, "label"));
                final LinkedHashMap<Integer, String> spinnerArray = new LinkedHashMap<Integer, String>();
                spinnerArray.put(0,"null");
                if(mEntry != null){
                  for(int k = 0; k < mEntry.length(); k++){
                    try{
                      JSONObject jsonObj = (JSONObject) mEntry.get(k);
                      mList.add(JSONUtil.getString(jsonObj,"value"));
                      spinnerArray.put(k+1,JSONUtil.getString(jsonObj,"key"));
                    }catch (JSONException e){
                      e.printStackTrace();
                    }
                  }
                }
                // The adapter shows the display values; the keys that get stored stay in
                // spinnerArray, aligned by position.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.layout_profiler_spinner_new_selected_entry, mList);
                adapter.setDropDownViewResource(R.layout.layout_profiler_spinner_new_list_entry);
                spinner.setAdapter(adapter);
                // Sets the initial selection from the field's "value" and applies "enabled"; the
                // indices line up because its list has the same label-then-values order.
                populateSpinnerLayout (
                      spinner,
                      field,
                      R.layout.layout_profiler_spinner_new_list_entry,
                      R.layout.layout_profiler_spinner_new_selected_entry);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The prompt row is drawn grey so it reads as unselected.
                    if(position == 0){
                      if(spinner != null && spinner.getSelectedView() != null){
                        ((TextView)spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.dralavo_new_grey_40));}
                    }
                    // The first rule naming this select as fieldKey triggers
                    // handleConditionalView, which itself applies every rule with that key; the
                    // selected key is stored afterwards.
                    for (int ruleIdx = 0; ruleIdx < mVisibilityConditions.length(); ruleIdx++) {
                      JSONObject conditions = JSONUtil.getJSONObject(mVisibilityConditions, ruleIdx);
                      String fieldKey = JSONUtil.getString(conditions, "fieldKey");
                      if (fieldKey.equals(spinner.getTag().toString())) {
                        handleConditionalView(spinnerArray, spinner.getTag().toString(), position,layoutContainer);
                        break;
                      }
                    }
                    // Selecting the prompt stores "", since saveFormValue turns the mapped "null"
                    // into an empty value.
                    saveFormValue(spinner.getTag().toString(),spinnerArray.get(position),mFormData);
                  }
                  @Override
                  public void onNothingSelected(AdapterView<?> adapterView) {
                  }
                });

                DralavoTextView infoText4 = new DralavoTextView(context);
                mFont = ResourcesCompat.getFont(getContext(), R.font.nunito_sans);
                infoText4.setTypeface(mFont);
                infoText4.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_xsmall));
                infoText4.setTextColor(context.getResources().getColor(R.color.dralavo_new_grey));
                infoText4.setText("");
                LinearLayout.LayoutParams layoutParams03 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A disabled select is added hidden behind an empty spacer, and its preselected
                // key is stored at once because no user selection will follow.
                if(!(JSONUtil.getBoolean(field, "enabled", true))){
                  layoutParams03.setMargins(-5,0,0,40);
                  infoText4.setLayoutParams(layoutParams03);
                  layoutContainer.addView(infoText4);
                  spinner.setVisibility(View.GONE);
                  layoutContainer.addView(spinner);
                  saveFormValue(spinner.getTag().toString(),spinnerArray.get(spinner.getSelectedItemPosition()),mFormData);
                }else{
                  // An enabled select gets a fresh id, a full-width dropdown and the same side and
                  // bottom margins as a text field.
                  layoutParams03.setMargins(-5,0,0,0);
                  infoText4.setLayoutParams(layoutParams03);
                  layoutContainer.addView(infoText4);
                  spinner.setId(View.generateViewId());
                  spinner.setDropDownWidth(ScrollView.LayoutParams.MATCH_PARENT);
                  spinner.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                  RelativeLayout.LayoutParams spinnerlayoutParams = new RelativeLayout.LayoutParams(
                          RelativeLayout.LayoutParams.WRAP_CONTENT,
                          RelativeLayout.LayoutParams.WRAP_CONTENT);
                  spinnerlayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                  spinnerlayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                  spinnerlayoutParams.setMargins(-5  ,0,0,40);
                  spinner.setLayoutParams(spinnerlayoutParams);
                  layoutContainer.addView(spinner);
                }

                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;
              case DATE:
                // This is a text field with a few extra attributes
                AceTextInputLayout datePickerTextLayoutView = new AceTextInputLayout(new ContextThemeWrapper(context, R.style.AceTextInputLayoutProfilerV2));
                datePickerTextLayoutView.setTag(JSONUtil.getString(field, "type"));
                datePickerTextLayoutView.setContentDescription(JSONUtil.getString(field, "type"));
                DralavoEditText datePickerTextView = new DralavoEditText(new ContextThemeWrapper(context, R.style.AceEditTextProfiler));
                datePickerTextView.setTag(JSONUtil.getString(field, "type"));
                datePickerTextView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                datePickerTextView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold));
                datePickerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                datePickerTextView.setHintTextColor(context.getResources().getColor(R.color.dralavo_driving_search_hint));
                datePickerTextView.clearComposingText();
                // Each date field appends its tag and layout to the parallel lists and becomes the
                // current mDateTag and mDatepickerText target.
                mDateTag = (String) datePickerTextLayoutView.getTag();
                mDateTagArray.add((String) datePickerTextLayoutView.getTag());
                mDatepickerText = datePickerTextLayoutView;
                mDatepickerTextArray.add(datePickerTextLayoutView);
                // The focus listener that opens the picker is attached only on Android M and
                // later, where this block runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  datePickerTextView.setBackgroundTintList(context.getResources().getColorStateList(R.color.color_profiler_text_field));
                  datePickerTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      // Gaining focus opens one picker, then finds which date field asked by
                      // matching the edit text's tag, the plain type, against mDateTagArray; with
                      // date fields tagged A and B, focusing B sets the index to 1, and equal tags
                      // resolve to the first.
                      if (hasFocus) {
                        v.requestFocus();
                        if (!mDatePickerOpened) {
                          // getFragmentManager is null when the fragment is not attached, and then
                          // no picker opens and the flag stays false.
                          if (getFragmentManager() != null) {
                            SelectDateFragment datePicker = new SelectDateFragment();
                            datePicker.setOnCancelListener(ProfileFormBuilderFragment.this);
                            datePicker.setOnDateSetListener(ProfileFormBuilderFragment.this);
                            datePicker.setOnDismissListener(ProfileFormBuilderFragment.this);
                            datePicker.show(getFragmentManager(), "DatePicker");
                            mDatePickerOpened = true;
                          }
                        }
                        for (int idx = 0; idx < mDateTagArray.size(); idx++) {
                          if (mDateTagArray.get(idx).equals(v.getTag())) {
                            mDatePickerIdx = idx;
                            return;
                          }
                        }
                      }

                    }
                  });
                }


                datePickerTextLayoutView.addView(datePickerTextView);
                populateInputLayout(datePickerTextLayoutView, field, context);
                // A conditional date field starts hidden and is registered; only the layout's tag
                // gains the suffix, while the edit text keeps the plain type used for the index
                // lookup.
                if (conditionals != null && conditionals.length() > 0) {
                  datePickerTextLayoutView.generateViewId();
                  datePickerTextLayoutView.setTag(JSONUtil.getString(field, "type") + "_conditional");
                  datePickerTextLayoutView.setContentDescription(conditionals.toString());
                  datePickerTextLayoutView.setVisibility(View.GONE);
                  mConditionalLayoutContent.add(datePickerTextLayoutView);
                }
                // This saves under mDateTag, which is still the unsuffixed type even for
                // conditional dates. Later validator saves use the field type too.
                saveFormValue(mDateTag, datePickerTextLayoutView.getEditText().getText().toString(), mFormData);
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                  layoutParams = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                }
                layoutParams.setMargins(0, 0, 0, 40);
                datePickerTextLayoutView.setLayoutParams(layoutParams);
                // Each text change is stored under the field's JSON type, with the suffix never
                // involved.
                datePickerTextLayoutView.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                  @Override
                  public CharSequence validate(CharSequence s) {
                    saveFormValue(JSONUtil.getString(field, "type"),s.toString(),mFormData);
                    return null;

                  }
                });

                layoutContainer.addView(datePickerTextLayoutView);
                String textViewText4  = JSONUtil.getString(field, "hint");
                if (!textViewText4.equals("null")) {
                  // Create the field information text view
                  DralavoTextView infoText5 = new DralavoTextView(context);
                  infoText5.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold));
                  infoText5.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_xsmall));
                  infoText5.setTextColor(context.getResources().getColor(R.color.dralavo_new_grey));
                  infoText5.setText(textViewText4);
                  if (conditionals != null && conditionals.length() > 0) {
                    infoText5.generateViewId();
                    infoText5.setTag(JSONUtil.getString(field, "type") + "_conditional");
                    infoText5.setContentDescription(conditionals.toString());
                    infoText5.setVisibility(View.GONE);
                    mConditionalLayoutContent.add(infoText5);
                  }
                  infoText5.setAlpha(0.6f);
                  LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);
                  if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    layoutParams5 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                  }
                  layoutParams5.setMargins(10, -40, 0, 30);
                  infoText5.setLayoutParams(layoutParams5);
                  layoutContainer.addView(infoText5);
                }
                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;


                // "numeric" in any letter case gives a number pad in password variant; any other
                // value gives a visible-password text keyboard, whose characters the
                // transformation below still hides.
                case PASSWORD:
                // Handle the main TextView
                AceTextInputLayout tPasswordLayoutView = new AceTextInputLayout(new ContextThemeWrapper(context, R.style.AceTextInputLayoutProfilerV2));
                tPasswordLayoutView.setTag(JSONUtil.getString(field, "type"));
                tPasswordLayoutView.setContentDescription(JSONUtil.getString(field, "type"));
                DralavoEditText tPasswordPlainView = new DralavoEditText(new ContextThemeWrapper(context, R.style.AceEditTextProfiler));
                if (JSONUtil.getString(field, "keyboard").equalsIgnoreCase("numeric")) {
                  tPasswordPlainView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else {
                  tPasswordPlainView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // The transformation hides typed characters whatever input type was chosen.
                tPasswordPlainView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Input is capped at the mask's length, e.g. a mask of "0000" allows 4 characters.
                final int lengthString = JSONUtil.getString(field, "mask").length();
                tPasswordPlainView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthString)});
                tPasswordPlainView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold));
                tPasswordPlainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                tPasswordPlainView.setHintTextColor(context.getResources().getColor(R.color.dralavo_driving_search_hint));
                tPasswordPlainView.clearComposingText();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  tPasswordPlainView.setBackgroundTintList(context.getResources().getColorStateList(R.color.color_profiler_text_field));
                }
                tPasswordLayoutView.addView(tPasswordPlainView);
                populateInputLayout(tPasswordLayoutView, field, context);
                if (conditionals != null && conditionals.length() > 0) {
                  tPasswordLayoutView.setTag(JSONUtil.getString(field, "type") + "_conditional");
                  tPasswordLayoutView.generateViewId();
                  tPasswordLayoutView.setContentDescription(conditionals.toString());
                  tPasswordLayoutView.setVisibility(View.GONE);
                  mConditionalLayoutContent.add(tPasswordLayoutView);
                }
                // A conditional password was just hidden, so its starting value is not stored; a
                // plain one is stored at once.
                if (tPasswordLayoutView.getTag().toString().contains("_conditional")) {
                  if(tPasswordLayoutView.getVisibility() == View.VISIBLE) {
                    saveFormValue(JSONUtil.getString(field, "type"), tPasswordLayoutView.getEditText().getText().toString(), mFormData);
                  }
                } else {
                  saveFormValue((String) tPasswordLayoutView.getTag(), tPasswordLayoutView.getEditText().getText().toString(), mFormData);
                }
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                  layoutParams = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                }
                layoutParams.setMargins(0, 0, 0, 40);
                tPasswordLayoutView.setLayoutParams(layoutParams);

                // Each text change is stored under the field's JSON type, read from the JSON when
                // the tag carries the suffix.
                tPasswordLayoutView.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                  @Override
                  public CharSequence validate(CharSequence s) {
                    if(tPasswordLayoutView.getTag().toString().contains("_conditional")){
                      saveFormValue(JSONUtil.getString(field, "type"),s.toString(),mFormData);
                    }else{
                      saveFormValue((String) tPasswordLayoutView.getTag(),s.toString(),mFormData);
                    }

                    return null;
                }});

                layoutContainer.addView(tPasswordLayoutView);
                String textViewText1= JSONUtil.getString(field, "hint");
                if (!textViewText1.equals("null")) {
                  DralavoTextView infoText1 = new DralavoTextView(context);
                  infoText1.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold));
                  infoText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_xsmall));
                  infoText1.setTextColor(context.getResources().getColor(R.color.dralavo_new_grey));
                  infoText1.setText(textViewText1);
                  infoText1.setAlpha(0.6f);
                  LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);
                  if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    layoutParams1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                  }
                  layoutParams1.setMargins(10, -40, 0, 30);
                  infoText1.setLayoutParams(layoutParams1);
                  layoutContainer.addView(infoText1);
                }
                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;

              // Builds a tappable row with an icon, the upper-cased label and the value below it;
              // the value is also stored in the form data.
              case ICON_LINK:
                AceImageButton contactIcon = new AceImageButton(new ContextThemeWrapper(context, R.style.AceImageButton));
                contactIcon.setTag(JSONUtil.getString(field, "type"));
                contactIcon.setContentDescription(JSONUtil.getString(field, "type"));
                contactIcon.setId(View.generateViewId());
                final RelativeLayout mParentLayout = new RelativeLayout(getContext());
                mParentLayout.setId(View.generateViewId());
                // Divides by density, so on a density 2.0 screen 50 / 2.0 gives 25 px of end
                // padding.
                mParentLayout.setPaddingRelative(0,0,(int) (50 / getContext().getResources().getDisplayMetrics().density),0);
                mParentLayout.setBackgroundResource(R.drawable.driving_school_tap_state);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                iconParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams.leftMargin  = 40;
                iconParams.rightMargin = 40;
                iconParams.bottomMargin = 20;
                mParentLayout.setLayoutParams(iconParams);

                final AceImageButton contactIcon1 = new AceImageButton(new ContextThemeWrapper(context, R.style.AceImageButton));
                contactIcon1.setId(View.generateViewId());
                RelativeLayout.LayoutParams iconParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams2.bottomMargin = 15;

                contactIcon1.setLayoutParams(iconParams2);

                final String localName = JSONUtil.getString(field, "label");
                DralavoTextView tView = new DralavoTextView(context);
                // The fixed id lets the value line be placed BELOW the label; it is unique within
                // each row's own RelativeLayout.
                tView.setId(R.id.callUsLabel);
                tView.setGravity(Gravity.LEFT);
                tView.setText(localName);
                tView.setAllCaps(true);
                tView.setTextColor(getResources().getColor(R.color.dralavo_profile_static_text));
                Typeface fontOptions2 = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_bold);
                tView.setTypeface(fontOptions2);
                tView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.design_system_default_text));
                RelativeLayout.LayoutParams iconParams4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams4.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams4.bottomMargin = 0;
                iconParams4.topMargin = -10;
                iconParams4.leftMargin = 100;
                tView.setLayoutParams(iconParams4);
                final String localValue = JSONUtil.getString(field, "value");
                final DralavoTextView tView2 = new DralavoTextView(context);
                tView2.setId(View.generateViewId());
                tView2.setGravity(Gravity.LEFT);
                tView2.setTextColor(getResources().getColor(R.color.dralavo_new_blue));
                tView2.setText(localValue);
                RelativeLayout.LayoutParams iconParams5 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams5.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams5.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                iconParams5.addRule(RelativeLayout.BELOW, tView.getId());
                iconParams5.bottomMargin = 0;
                iconParams5.topMargin = -10;
                iconParams5.leftMargin = 100;
                tView2.setLayoutParams(iconParams5);
                String key = JSONUtil.getString(field, "type");
                // Only these four types get an icon and a tap action; any other type yields a row
                // with neither.
                switch (key){
                  case "DRSC_SUPPORT_EMAIL":
                  case "SUPPORT_EMAIL":
                    contactIcon1.setBackground(getContext().getResources().getDrawable(R.drawable.profile_contact_email));
                    mParentLayout.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                        String uriText =
                                "mailto:" + JSONUtil.getString(field, "value") + "?subject=" +
                                        "&body=";
                        Uri uri = Uri.parse(uriText);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(uri);
                        startActivity(Intent.createChooser(sendIntent, "Send Email"));
                      }
                    });
                    break;
                  case "DRSC_SUPPORT_CALL":
                  case "SUPPORT_CALL":
                    contactIcon1.setBackground(getContext().getResources().getDrawable(R.drawable.profile_contact_call));
                    mParentLayout.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + JSONUtil.getString(field, "value")));
                        startActivity(intent);
                      }
                    });
                    break;
                }
                mParentLayout.addView(contactIcon1);
                mParentLayout.addView(tView);
                mParentLayout.addView(tView2);

                layoutContainer.addView(mParentLayout);
                // The value is stored under the field's type so it goes out with the form data
                // like an entered value.
                saveFormValue(JSONUtil.getString(field, "type"),JSONUtil.getString(field, "value"),mFormData);
                if(fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;
              // Builds a numbered row: a circle holding the number and the label beside it. The
              // number is j + 1, the field's position within its group, so a list item that is the
              // third field shows 3 even when earlier fields are not list items.
              case ICON_LIST:
                RelativeLayout parent = new RelativeLayout(context);
                parent.setId(View.generateViewId());
                parent.setBackgroundColor(context.getResources().getColor(R.color.dralavo_white));
                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                parentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                parentParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                parentParams.topMargin = 20;
                parent.setLayoutParams(parentParams);

                RelativeLayout AceChildLayout = new RelativeLayout(context);
                AceChildLayout.setId(View.generateViewId());
                AceChildLayout.setBackgroundColor(context.getResources().getColor(R.color.dralavo_white));
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                childParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                childParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                childParams.topMargin = 20;
                AceChildLayout.setLayoutParams(childParams);

                RelativeLayout imageLayout = new RelativeLayout(context);
                imageLayout.setId(View.generateViewId());
                imageLayout.setBackgroundResource(R.drawable.profiler_circle);
                RelativeLayout.LayoutParams imageLayoutsParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 40 * 3 = 120 px each way, in pixels rather than dp.
                imageLayoutsParams.width = 40 * 3;
                imageLayoutsParams.height = 40 * 3;
                imageLayoutsParams.topMargin = 10;
                imageLayoutsParams.bottomMargin = 30;
                imageLayoutsParams.alignWithParent = true;
                imageLayoutsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageLayout.setLayoutParams(imageLayoutsParams);

                final JSONObject obj = JSONUtil.getJSONObject(field, META);
                DralavoTextView oneText = new DralavoTextView(context);
                oneText.setId(R.id.oneLabel);
                Typeface fontOptions1 = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_black);
                oneText.setTypeface(fontOptions1);
                oneText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_medium_small));
                oneText.setTextColor(getResources().getColor(R.color.dralavo_white));
                oneText.setText("" + (j + 1));
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams4.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams4.alignWithParent = true;
                layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
                oneText.setLayoutParams(layoutParams4);

                DralavoTextView dValue = new DralavoTextView(getContext());
                String dValueString = JSONUtil.getString(field, "label");
                dValue.setText(dValueString);
                Typeface mFont2 = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_bold);
                dValue.setTypeface(mFont2);
                dValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                dValue.setTextColor(context.getResources().getColor(R.color.dralavo_mt_chapter_view_title));
                // Linkify turns email addresses in the label into mailto links, drawn in the link
                // color set below.
                Linkify.addLinks(dValue, Linkify.EMAIL_ADDRESSES);
                dValue.setLinkTextColor(context.getResources().getColor(R.color.dralavo_new_blue));
                dValue.setLinksClickable(true);
                RelativeLayout.LayoutParams iconParams6 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams6.leftMargin = 150;
                iconParams6.topMargin = 10;
                iconParams6.alignWithParent = true;
                iconParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dValue.setLayoutParams(iconParams6);
                imageLayout.addView(oneText);
                AceChildLayout.addView(imageLayout);
                AceChildLayout.addView(dValue);
                parent.addView(AceChildLayout);
                layoutContainer.addView(parent);
                if(fieldInstruction != null){
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction,"content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"),JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;

              // The layout is inflated only to obtain its list view, which carries one adapter
              // listing every document label gathered in this build so far.
              case DOCUMENT_BUTTON:
                RelativeLayout contractBody = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.layout_document_listview,layoutContainer,false);
                mContractListview = contractBody.findViewById(R.id.contractListView);
                mContractListview.setId(View.generateViewId());
                RelativeLayout.LayoutParams contractLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                contractLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                contractLayoutParams.leftMargin = 0;
                contractLayoutParams.rightMargin = 0;
                contractBody.setLayoutParams(contractLayoutParams);
                String localDocName = JSONUtil.getString(field, "label");
                JSONObject contractFile = JSONUtil.getJSONObject(field, META);
                String urlValue = JSONUtil.getString(contractFile, "url");
                // A repeated label replaces the URL stored earlier but keeps its position in the
                // list.
                contractArray.put(localDocName,urlValue);
                // A fresh copy of UserManager's contract info list is taken for each document
                // field.
                mContractList = new ArrayList<>(UserManager.getInstance().getContractInfoList());
                ArrayList<String> mListContract = new ArrayList<>();
                mListContract.addAll(contractArray.keySet());
                // The adapter's list is replaced directly with the gathered labels; rows show a
                // 1-based index and the name.
                CustomAdapter adapter1 = new CustomAdapter(getContext());
                adapter1.array = mListContract;
                mContractListview.setAdapter(adapter1);

                mContractListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Clicking looks up the URL by the clicked label and opens it through
                    // showContract.
                    String contractName = (String) parent.getItemAtPosition(position);
                    showContract(contractArray.get(contractName), contractName);
                  }
                });
                // A view can have only one parent, so the list is removed from the inflated layout
                // before being added to the form; addView would throw IllegalStateException
                // otherwise.
                if (mContractListview.getParent() != null) {
                  ((ViewGroup) mContractListview.getParent()).removeView(mContractListview);
                }
                layoutContainer.addView(mContractListview);
                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;

              // Builds a search field in a vertical wrapper with an optional hint below it;
              // focusing it requests a county or school list instead of letting the user type, and
              // the pick returns through onActivityResult.
              case COUNTY_COURT:
              case AUTOCOMPLETE:
                LinearLayout reasonCourSearchLayout = new LinearLayout(context);
                reasonCourSearchLayout.setId(R.id.reasonCourtSearchLayout);
                reasonCourSearchLayout.setFocusableInTouchMode(true);
                reasonCourSearchLayout.setFocusable(true);
                reasonCourSearchLayout.setBackgroundResource(R.drawable.driving_school_search_tap_state);
                reasonCourSearchLayout.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams searchBaseParams = new RelativeLayout.LayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                searchBaseParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                searchBaseParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                reasonCourSearchLayout.setLayoutParams(searchBaseParams);

                AceTextInputLayout tAutoLayoutView = new AceTextInputLayout(new ContextThemeWrapper(context, R.style.AceTextInputLayoutProfilerV2));
                tAutoLayoutView.setTag(JSONUtil.getString(field, "type"));
                tAutoLayoutView.setContentDescription(JSONUtil.getString(field, "type"));
                final DralavoEditText tAutoPlainView = new DralavoEditText(new ContextThemeWrapper(context, R.style.AceEditTextProfiler));
                final String keyboardInputTypeAuto = JSONUtil.getString(field, "keyboard");
                switch (keyboardInputTypeAuto) {
                  case "NUMERIC":
                    tAutoPlainView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                  case "EMAIL":
                    tAutoPlainView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                  default:
                    tAutoPlainView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
                }
                tAutoPlainView.setPaintFlags(0);
                mFont = ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold);
                tAutoPlainView.setTypeface(mFont);
                tAutoPlainView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_smaller));
                tAutoPlainView.setHintTextColor(context.getResources().getColor(R.color.dralavo_driving_search_hint));
                tAutoPlainView.clearComposingText();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  tAutoPlainView.setBackgroundTintList(context.getResources().getColorStateList(R.color.color_profiler_text_field));
                }
                // setCompoundDrawables draws using each drawable's own bounds, so both icons are
                // given explicit 40 by 40 px bounds first.
                final Drawable searchDrawable = getContext().getResources().getDrawable(R.drawable.form_field_search);
                searchDrawable.setBounds(0,0,40,40);

                final Drawable searchDrawableRIGHT = getContext().getResources().getDrawable(R.drawable.form_field_search_arrows);
                searchDrawableRIGHT.setBounds(0,0,40,40);
                tAutoPlainView.setCompoundDrawables(searchDrawable,null,searchDrawableRIGHT,null);
                tAutoPlainView.setCompoundDrawablePadding(20);
                tAutoLayoutView.addView(tAutoPlainView);
                populateInputLayout(tAutoLayoutView, field, context);
                // The inner layout and, further down, its wrapper are both registered, so both are
                // hidden and shown together.
                if (conditionals != null && conditionals.length() > 0) {
                  tAutoLayoutView.generateViewId();
                  tAutoLayoutView.setTag(JSONUtil.getString(field, "type") + "_conditional");
                  tAutoLayoutView.setContentDescription(conditionals.toString());
                  tAutoLayoutView.setVisibility(View.GONE);
                  mConditionalLayoutContent.add(tAutoLayoutView);
                }
                saveFormValue((String) tAutoLayoutView.getTag(), tAutoLayoutView.getEditText().getText().toString(), mFormData);
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                  layoutParams = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                }
                layoutParams.setMargins(0, 0, 0, 40);
                tAutoLayoutView.setLayoutParams(layoutParams);
                JSONUtil.getString(field, "errorMessage");
                Pattern.compile(JSONUtil.getString(field, "regex").replaceAll("\\s+", ""));
                // Only the mask's length is used here, as a cap: with a mask of "00000", typing a
                // sixth character trims "123456" to "12345" and puts the cursor at the end.
                final String autoMaskString = JSONUtil.getString(field, "mask", null);
                final int autoLengthMask = (autoMaskString != null) ? autoMaskString.length() : 0;
                tAutoLayoutView.setInputValidator(new AceTextInputLayout.ITextInputValidator() {
                  @Override
                  public CharSequence validate(CharSequence s) {

                    if (s.length() > autoLengthMask) {
                      if (s.length() > 1 && autoLengthMask > 0) {
                        s = s.subSequence(0, s.length() - 1);
                        tAutoPlainView.setText(s);
                        tAutoPlainView.setSelection(tAutoPlainView.getText().length());
                      }
                    }
                    if(tAutoLayoutView.getTag().toString().contains("_conditional")){
                      saveFormValue(JSONUtil.getString(field, "type"),s.toString(),mFormData);
                    }else{
                      saveFormValue((String) tAutoLayoutView.getTag(), s.toString(), mFormData);
                    }

                    return null;
                  }
                });
                tAutoPlainView.setFocusable(true);
                tAutoPlainView.setFocusableInTouchMode(true);
                // AUTOCOMPLETE fields open the school list and set mDrivingSchool so the result is
                // read as a school; COUNTY_COURT fields open the county list.
                if(inputType.equals(AUTOCOMPLETE)) {
                  tAutoPlainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      if (hasFocus) {
                        mDrivingSchool = true;
                        // The field type is passed on, so the pick is saved under it.
                        handleSchoolListRetrieval(JSONUtil.getString(field, "type"));
                        // The active view is set right away, before the request's callback can
                        // start the list activity; clearing focus lets a later tap gain focus
                        // again and start another request.
                        mActiveSearchView = tAutoLayoutView;
                        v.clearFocus();
                      }
                    }
                  });
                }
                else{
                  tAutoPlainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      if (hasFocus) {
                        handleCountyListRetrieval(JSONUtil.getString(field, "type"));
                        mActiveSearchView = tAutoLayoutView;
                        v.clearFocus();
                      }
                    }
                  });
                }

                reasonCourSearchLayout.addView(tAutoLayoutView);

                String textViewText = JSONUtil.getString(field, "hint");

                if (!textViewText.equals("null")) {
                  // Create the field information text view
                  DralavoTextView infoText3 = new DralavoTextView(context);
                  infoText3.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_sans_semibold));
                  infoText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.dralavo_font_new_xsmall));
                  infoText3.setTextColor(context.getResources().getColor(R.color.dralavo_new_grey));
                  infoText3.setText(textViewText);
                  infoText3.setAlpha(0.6f);
                  LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);
                  if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    layoutParams3 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,(float) JSONUtil.getDouble(field,"weight"));
                  }
                  layoutParams3.setMargins(10, -50, 0, 30);
                  infoText3.setLayoutParams(layoutParams3);
                  reasonCourSearchLayout.addView(infoText3);
                }
                // The wrapper carries the conditional tag too, so the hint inside it hides along
                // with the field.
                if (conditionals != null && conditionals.length() > 0) {
                  reasonCourSearchLayout.setTag(JSONUtil.getString(field, "type") + "_conditional");
                  reasonCourSearchLayout.generateViewId();
                  reasonCourSearchLayout.setContentDescription(conditionals.toString());
                  reasonCourSearchLayout.setVisibility(View.GONE);
                  mConditionalLayoutContent.add(reasonCourSearchLayout);
                }
                layoutContainer.addView(reasonCourSearchLayout);
                if (fieldInstruction != null) {
                  DesignSystemFieldInstructionCardComponent fieldInstructionCard = (DesignSystemFieldInstructionCardComponent) getLayoutInflater().inflate(R.layout.design_system_field_instruction_card, layoutContainer, false);
                  fieldInstructionCard.init();
                  fieldInstructionCard.setFieldInstructionText(JSONUtil.getString(fieldInstruction, "content"));
                  fieldInstructionCard.setImageViewUrl(JSONUtil.getString(fieldInstruction, "imageUrl"));
                  fieldInstructionCard.setFieldInstructionLink(JSONUtil.getString(fieldInstruction, "linkText"), JSONUtil.getString(fieldInstruction, "linkUrl"));
                  layoutContainer.addView(fieldInstructionCard);
                }
                break;
              // Unknown input types add no view; in a group of type HIDDEN their "value" is still
              // stored under their type, with "null" stored as "". The group's type is checked
              // here, not the field's.
              default:
                if (JSONUtil.getString(groupDataEntry, "type", "null").equals("HIDDEN")) {
                  String value = JSONUtil.getString(field, "value","null");
                  saveFormValue(JSONUtil.getString(field, "type"),value,mFormData);
                }
                break;
            }
          }
        }
      }
    }
    mChildLayout = layoutContainer;
    // Reports not savable in sidebar mode and otherwise runs the full check over the starting
    // values just stored.
    updateContinueButton(false);
  }
  /**
   * For each rule whose fieldKey matches the changed select's tag, sets every registered
   * conditional view from the selected key, so a later matching rule overwrites an earlier one.
   * With the rule {"fieldKey":"K","op":"$eq","check":"A"}, selecting key "A" shows all registered
   * views and any other key hides them; $ne also needs a position other than 0.
   */
  private void handleConditionalView(LinkedHashMap<Integer, String> option,String tag,int pos,final LinearLayout childLayout){
    for (int ruleIdx = 0; ruleIdx < mVisibilityConditions.length(); ruleIdx++) {
      JSONObject conditions = JSONUtil.getJSONObject(mVisibilityConditions, ruleIdx);
      String fieldKey = JSONUtil.getString(conditions, "fieldKey");
      if (fieldKey.equals(tag)) {
        for (int conditionIdx = 0; conditionIdx < mConditionalLayoutContent.size(); conditionIdx++) {
          JSONObject viewVisibility = JSONUtil.createObject(mConditionalLayoutContent.get(conditionIdx).getContentDescription().toString());
          String conditionCheck = JSONUtil.getString(conditions, "check");
          // The checkList comes from the view's own rule text, stored as its content description
          // at build time, and may be absent.
          JSONArray checkList = JSONUtil.getArray(viewVisibility, "checkList");
          boolean inChecklist = false;
          if(checkList != null) {
            for (int index = 0; index < checkList.length(); index++) {
              if (option.get(pos).equals(JSONUtil.getString(checkList, index))) {
                inChecklist = true;
                break;
              }
            }
          }
          // Position 0 maps to the "null" literal put in spinnerArray, and identical string
          // literals are the same interned object, so selecting the prompt hides every registered
          // view.
          if(option.get(pos) != "null"){
            if (JSONUtil.getString(conditions, "op").equals(IS_EQUAL) && option.get(pos).equals(conditionCheck)) {
              mConditionalLayoutContent.get(conditionIdx).setVisibility(View.VISIBLE);
            } else if (JSONUtil.getString(conditions, "op").equals(IS_INCLUDE) && (option.get(pos).equals(conditionCheck) || inChecklist)) {
              mConditionalLayoutContent.get(conditionIdx).setVisibility(View.VISIBLE);
            } else if (JSONUtil.getString(conditions, "op").equals(NOT_EQUAL) && !option.get(pos).equals(conditionCheck) && !inChecklist && (pos != 0)) {
              mConditionalLayoutContent.get(conditionIdx).setVisibility(View.VISIBLE);
            } else if(JSONUtil.getString(conditions, "op").equals(NOT_EQUAL)&&  option.get(pos).equals(conditionCheck)){
              mConditionalLayoutContent.get(conditionIdx).setVisibility(View.GONE);
            }else {
              mConditionalLayoutContent.get(conditionIdx).setVisibility(View.GONE);
            }
          }else{
            mConditionalLayoutContent.get(conditionIdx).setVisibility(View.GONE);
          }
        }
      }
    }
  }
  /**
   * Requests the county list for the current course state and, once it arrives, opens
   * CourtListActivity with the names sorted case-insensitively, the state and the field type,
   * using request code 0; the pick returns through onActivityResult.
   */
  private void handleCountyListRetrieval(final String fieldType) {
    // The visible progress spinner doubles as an in-flight guard, so repeat taps are ignored until
    // the list arrives. If the request returns null, or the fragment has left its activity, the
    // spinner is only hidden, so a later tap can try again.
    if (mSpinner.getVisibility() == View.VISIBLE) return;
    mSpinner.setVisibility(View.VISIBLE);
    final ArrayList<String> mListItems = new ArrayList<>();
    final ArrayList<JSONObject> mListObject = new ArrayList<>();
    mListObject.clear();
    mListItems.clear();
    // The request takes the session token and the course state; the state is also passed on to the
    // list activity.
    final String kSessionToken = CourseManager.getInstance().getSessionToken();
    final String state = CourseManager.getInstance().getCourseState();
    ApiRequestCountyList requestCountyList = new ApiRequestCountyList(kSessionToken,state,
            new AceApiCallback<JSONArray>() {
              @Override
              public void callback(JSONArray retVal, AceApiError error) {
                // The callback may arrive after the fragment has left its activity, when
                // getActivity would return null, so isAdded guards the launch.
                if (retVal != null && isAdded()) {
                  mListItems.clear();
                  for (int i = 0; i < retVal.length(); i++) {
                    mListItems.add(JSONUtil.getString(retVal, i));
                  }

                  // Case-insensitive sort: ["beta","Alpha"] becomes ["Alpha","beta"].
                  Collections.sort(mListItems, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                      return lhs.compareToIgnoreCase(rhs);
                    }
                  });


                  Collections.sort(mListObject, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                      try {
                        String title1 = lhs.getString("name");
                        String title2 = rhs.getString("name");
                        return title1.compareToIgnoreCase(title2);

                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                      return 0;
                    }
                  });
                  Intent senderIntent = new Intent(getActivity(), CourtListActivity.class);
                  // The list goes as a string list extra, with the state name, the field type and
                  // a false "county_selected" flag.
                  senderIntent.putExtra("array_list", mListItems);
                  senderIntent.putExtra("state_name", state);
                  senderIntent.putExtra("field_type", fieldType);
                  senderIntent.putExtra("county_selected", false);
                  // The spinner is hidden before starting the activity, which releases the
                  // in-flight guard.
                  mSpinner.setVisibility(View.GONE);
                  startActivityForResult(senderIntent, 0);
                  getActivity().overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_activity_exit);

                } else {
                  mSpinner.setVisibility(View.GONE);
                }
              }
            }
    );
    requestCountyList.execute();
  }
  /**
   * Same flow as the county request, for schools: each element is parsed as a JSON object, the
   * objects are sorted by name, and the result is sent to SchoolListActivity as JSON text along
   * with the field type. The spinner guards against overlapping requests the same way.
   */
  public void handleSchoolListRetrieval(final String typeField) {
    if (mSpinner.getVisibility() == View.VISIBLE) return;
    mSpinner.setVisibility(View.VISIBLE);
    final ArrayList<String> mListItems = new ArrayList<>();
    final ArrayList<JSONObject> mListObject = new ArrayList<>();
    mListObject.clear();
    mListItems.clear();
    // Unlike the county request, no state is sent with this one.
    final String kSessionToken = CourseManager.getInstance().getSessionToken();
    final CourseManager courseManager = CourseManager.getInstance();
    final String state = courseManager.getCourseState();
    // Created per call and captured by the callback, so each response fills its own array.
    JSONArray mEntryJsonArray = new JSONArray();

    ApiRequestSchoolList requestSchoolList = new ApiRequestSchoolList(kSessionToken,
            new AceApiCallback<JSONArray>() {
              @Override
              public void callback(JSONArray retVal, AceApiError error) {
                if (retVal != null && isAdded()) {
                  mListObject.clear();
                  mListItems.clear();

                  for (int i = 0; i < retVal.length(); i++) {
                    // Each entry arrives as text and is parsed into an object; an entry without
                    // "name" throws only after it was added to both lists, so it is still sent.
                    JSONObject jsonObj = JSONUtil.createObject(JSONUtil.getString(retVal, i));
                    try {
                      mListObject.add(jsonObj);
                      mEntryJsonArray.put(jsonObj);
                      mListItems.add(jsonObj.getString("name"));
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                  }

                  Collections.sort(mListItems, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                      return lhs.compareToIgnoreCase(rhs);

                    }
                  });


                  Collections.sort(mListObject, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                      try {
                        String title1 = lhs.getString("name");
                        String title2 = rhs.getString("name");
                        return title1.compareToIgnoreCase(title2);

                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                      return 0;
                    }
                  });

                  JSONArray jsonArray = new JSONArray();
                  try {
                    // If sorting throws, the empty array created above is sent instead.
                    jsonArray = getSortedList(mEntryJsonArray);
                  } catch(JSONException e){
                    e.printStackTrace();
                  }
                  Intent senderIntent = new Intent(getActivity(), SchoolListActivity.class);
                  senderIntent.putExtra("array_list", jsonArray.toString());
                  senderIntent.putExtra("field_type", typeField);
                  mSpinner.setVisibility(View.GONE);
                  startActivityForResult(senderIntent, 0);
                  getActivity().overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_activity_exit);

                } else {
                  mSpinner.setVisibility(View.GONE);
                }
              }
            }
    );
    requestSchoolList.execute();

  }

  /**
   * Copies the objects into a list, sorts them with SortBasedOnName and wraps them in a new array:
   * [{"name":"b"},{"name":"A"}] becomes [{"name":"A"},{"name":"b"}]. An element that is not an
   * object makes getJSONObject throw JSONException.
   */
  public static JSONArray getSortedList(JSONArray array) throws JSONException {
    List<JSONObject> jsonList = new ArrayList<JSONObject>();
    for (int i = 0; i < array.length(); i++) {
      jsonList.add(array.getJSONObject(i));
    }
    SortBasedOnName sortBasedOnName = new SortBasedOnName();

    Collections.sort(jsonList, sortBasedOnName);

    return new JSONArray(jsonList);
  }
  /**
   * Adapter over a list of names; each row shows a 1-based index and the name, and the
   * DOCUMENT_BUTTON builder replaces its list field directly.
   */
  private class CustomAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<String> array;
    public CustomAdapter(Context ctx) {
      this.ctx = ctx;
      array = new ArrayList<>();
    }

    @Override
    public int getCount() {
      return array.size();
    }

    @Override
    public Object getItem(int position) {
      return array.get(position);
    }

    public void addItem(String item) {
      array.add(item);  // add item to the end of list
      notifyDataSetChanged();  // notify that data changed and list should be updated
    }

    public void deleteItem(int position) {
      array.remove(position);  // delete item from the list
      notifyDataSetChanged();  // notify that data changed and list should be updated
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
      // A recycled row is reused and only its two texts are reset.
      if (v == null) {
        v = View.inflate(ctx, R.layout.generic_list_item, null);
      }
      // The shown index is position + 1, so the first row reads "1".
      String item = (String) getItem(position);
      (((TextView) v.findViewById(R.id.genericListItemIndex))).setText("" + (position+1));
      (((TextView) v.findViewById(R.id.genericListItemName))).setText(item);
      return v;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  /**
   * Both list activities return with request code 0; mDrivingSchool, set only by the school flow,
   * decides whether to read "selected_school" or "selected_court". The pick goes into
   * mActiveSearchView and is stored under the result's "field_type" extra, after which the save
   * state is rechecked.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 0) {
          if (resultCode == Activity.RESULT_OK) {
              if(mDrivingSchool) {
                  String drivingSchoolName = data.getStringExtra("selected_school");
                  // Cleared so the next result is read as a court unless another school request
                  // sets it again.
                  mDrivingSchool = false;
                  if (drivingSchoolName != null) {
                      if(mActiveSearchView != null){
                          ((AceTextInputLayout)mActiveSearchView).getEditText().setText(drivingSchoolName);
                          ((AceTextInputLayout)mActiveSearchView).getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_white));
                          ((AceTextInputLayout)mActiveSearchView).setHintEnabled(false);
                          saveFormValue(data.getStringExtra("field_type"),drivingSchoolName,mFormData);
                      }
                  }
              }
              else {
                  String selectedCounty = data.getStringExtra("selected_court");
                  if (selectedCounty != null) {
                      // The court arrives as JSON text, and only its "title" is shown and stored.
                      JSONObject court = JSONUtil.createObject(selectedCounty);
                      if(mActiveSearchView != null){
                          ((AceTextInputLayout)mActiveSearchView).getEditText().setText(JSONUtil.getString(court, "title"));
                          ((AceTextInputLayout)mActiveSearchView).getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_white));
                          ((AceTextInputLayout)mActiveSearchView).setHintEnabled(false);
                          saveFormValue(data.getStringExtra("field_type"),JSONUtil.getString(court, "title"),mFormData);
                      }

                  }
              }
              // The pick is an edit, so the sidebar also runs the real check.
              updateContinueButton(true);
          }
      }
  }

  /**
   * Populates a Spinner with the required data from a JSONObject.
   * Allows configuration of layouts (globally or per-Spinner) where required.
   *
   * @param   spinner                The Spinner to populate.
   * @param   fieldData              The field data to populate from.
   * @param   entryLayoutId          The id of the layout to use for each spinner entry.
   * @param   selectedEntryLayoutId  The id of the layout to use for the selected spinner entry.
   * @return  Nothing.
   */
  @Override
  protected void populateSpinnerLayout(Spinner spinner, JSONObject fieldData, int entryLayoutId, int selectedEntryLayoutId) {
    // Returns before touching the spinner when detached, leaving its selection and enabled state
    // as they were.
    Activity parent = getActivity();
    if (parent == null) {
      return;
    }

    boolean isEnabled = JSONUtil.getBoolean(fieldData, "enabled", true);
    JSONArray mOptionMap = JSONUtil.getArray(fieldData, "optionMap");
    if (mOptionMap != null) {
      String promptInd = JSONUtil.getString(fieldData, "label");
      String mSelectedValue = JSONUtil.getString(fieldData, "value");
      List<CharSequence> spinnerList = new ArrayList<>();
      spinnerList.add(promptInd);
      int selectedIndex = 0;
      // The last option whose value or key equals the field's "value" wins, offset by 1 for the
      // prompt: with options A/Apple and B/Banana and value "B", selectedIndex is 2; no match
      // keeps 0, the prompt.
      for (int i = 0; i < mOptionMap.length(); i++) {
        JSONObject obj = JSONUtil.createObject(JSONUtil.getString(mOptionMap, i));
        String key = JSONUtil.getString(obj, "key");
        String value = JSONUtil.getString(obj, "value");
        spinnerList.add(value);
        if (value.equals(mSelectedValue) || key.equals(mSelectedValue)) {
          selectedIndex = (i + 1);
        }
      }
      CharSequence[] choices = spinnerList.toArray(new CharSequence[spinnerList.size()]);
      ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), selectedEntryLayoutId, choices);
      adapter.setDropDownViewResource(entryLayoutId);
      // Applies to the adapter the caller already set, whose label-then-values order matches the
      // list built here.
      spinner.setSelection(selectedIndex);
    }
    // "enabled" is applied even when the field has no optionMap.
    spinner.setEnabled(isEnabled);
  }


  /**
   * Opens the document URL in WebViewActivity with its label as title and isIframeRequired set to
   * true.
   */
  private void showContract(String url, String title) {
    Intent senderIntent = new Intent(getActivity(), WebViewActivity.class);
    senderIntent.putExtra("activityTitle", title);
    senderIntent.putExtra("activityUrl", url);
    senderIntent.putExtra("isIframeRequired", true);
    startActivity(senderIntent);

  }

  /**
   * Decides whether the form can be saved and reports it to mListener. In sidebar mode a call with
   * formDataOnly false reports false without looking; otherwise it walks every group except
   * HEADER_INFORMATION and CONTRACT_LIST and requires each non-optional field to have a value
   * other than "" or "null" in mFormData under its "type". Fields tied to a hidden conditional
   * view are not required, and warning-sidebar mode accepts empty values and drops their keys.
   */
  private void updateContinueButton(boolean formDataOnly) {
    boolean isSatisfied = true;
    if(mSidebar  && !formDataOnly){
      if (mListener != null) {
        mListener.onProfileSaveStateChanged(false);
      }
      return;
    } else{
      if (mGroupData != null && mFormData != null) {
        // The outer loop stops at the next group once a field has failed.
        for (int groupIndex = 0; groupIndex < mGroupData.length() && isSatisfied; groupIndex++) {
          JSONObject group = JSONUtil.getJSONObject(mGroupData, groupIndex);
          if (group != null) {
            String groupType = JSONUtil.getString(group,"type");
            if (!(groupType.equals(HEADER_INFORMATION)|| groupType.equals(CONTRACT_LIST))){
              JSONArray fields = JSONUtil.getArray(group, "fields");
              if (fields != null) {
                for (int fieldIndex = 0; fieldIndex < fields.length(); fieldIndex++) {
                  JSONObject field = JSONUtil.getJSONObject(fields, fieldIndex);
                  if (field != null) {
                    // Fields marked optional are never checked.
                    boolean isOpt = JSONUtil.getBoolean(field,"optional",false);
                      if(!isOpt) {
                          String key = JSONUtil.getString(field, "type", "null");
                          String value = JSONUtil.getString(mFormData, key);
                          boolean isDependantField = false;
                          if (!key.equals("null")) {
                              for (int conditionIdx = 0; conditionIdx < mConditionalLayoutContent.size(); conditionIdx++) {
                                  // A field counts as dependent when its key contains the base of
                                  // a conditional view's tag, the text before "_conditional";
                                  // since this is a substring test, a view tagged
                                  // "CITY_conditional" makes "ADDRESS_CITY" dependent too.
                                  if (key.contains(mConditionalLayoutContent.get(conditionIdx).getTag().toString().split("_conditional")[0])) {
                                      isDependantField = true;
                                      // A conditional view that is hidden is not asked for, so
                                      // it does not hold up the save.
                                      if (mConditionalLayoutContent.get(conditionIdx).getVisibility() != View.VISIBLE) {
                                          continue;
                                      }
                                      // For a dependent field, a missing, empty or "null" value
                                      // blocks the save, unless the key is in optionalValues or
                                      // the court or warning-sidebar exceptions below apply.
                                      if ((value.isEmpty() || value.equals("null")) && !optionalValues.contains(key)) {
                                          // A missing "court" is not required while
                                          // DRIN_REASON_FOR_ATTENDANCE holds exactly that text.
                                          if(!mFormData.has(key) && key.equals("court") && mFormData.has("DRIN_REASON_FOR_ATTENDANCE") && JSONUtil.getString(mFormData,"DRIN_REASON_FOR_ATTENDANCE").equals("Insurance Discount / Other")){
                                              mFormData.remove(key);
                                          }else {
                                              // In warning-sidebar mode an empty dependent value
                                              // still passes, and its key is dropped from the form
                                              // data.
                                              if (mBannerType.equals("WARNING") && mSidebar) {
                                                  isSatisfied = true;
                                                  mFormData.remove(key);


                                              } else {
                                                  isSatisfied = false;
                                              }
                                          }
                                      } else if (!(mFormData.has(key)) && !optionalValues.contains(key) && !mSidebar && !mBannerType.equals("WARNING")) {
                                          // A key that is absent altogether blocks the save unless
                                          // the form is in sidebar or warning mode.
                                          isSatisfied = false;
                                      } else {
                                          // A satisfied field moves on to the next conditional
                                          // view.
                                          continue;
                                      }
                                      // A decision ends the scan of conditional views for this
                                      // field.
                                      break;
                                  }
                              }
                              // A field tied to no conditional view follows the same rules, but a
                              // failure here also leaves the field loop at once.
                              if (!isDependantField) {
                                  if ((value.isEmpty() || value.equals("null")) && !optionalValues.contains(key)) {
                                      if (mBannerType.equals("WARNING") && mSidebar) {
                                          isSatisfied = true;
                                          mFormData.remove(key);

                                      } else {
                                          isSatisfied = false;
                                          break;
                                      }
                                  } else if (!(mFormData.has(key)) && !optionalValues.contains(key) && !mSidebar && !mBannerType.equals("WARNING")) {
                                      isSatisfied = false;
                                      break;
                                  }

                              }
                              // Keys in optionalValues are removed from the form data once
                              // checked.
                              if (optionalValues.contains(key)) {
                                  mFormData.remove(key);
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
    }
    // The listener receives true only when no required value was found missing.
    if (mListener != null) {
      mListener.onProfileSaveStateChanged(isSatisfied);
    }
  }

  // Static method to retrieve child views from a container
  private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
    // Walks the tree depth-first, adding a group's matching descendants before the group itself: a
    // tagged group G holding a tagged child C yields [C, G]. Tags are compared with equals, so
    // only the exact tag string matches.
    ArrayList<View> views = new ArrayList<View>();
    final int childCount = root.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = root.getChildAt(i);
      if (child instanceof ViewGroup) {
        views.addAll(getViewsByTag((ViewGroup) child, tag));
      }

      final Object tagObj = child.getTag();
      if ((tagObj != null) && (tagObj.equals(tag))) {
        views.add(child);
      }

    }
    return views;
  }

  /**
   * Populates a TextInputLayout with the required data from a JSONObject.
   *
   * @param   inputLayout            The TextInputLayout to populate.
   * @param   fieldData              The JSONObject to populate from.
   * @param   mResourceContext       The context (used to access color resources).
   *
   * @return: Nothing.
   */
  protected void populateInputLayout(AceTextInputLayout inputLayout, JSONObject fieldData, Context mResourceContext) {
    // The layout must already hold its edit text; without one nothing is populated.
    EditText plainView = inputLayout.getEditText();
    if (plainView != null) {
      String label = JSONUtil.getString(fieldData, "label");
      String fieldValue = JSONUtil.getString(fieldData, "value","null");
      String mInputType = JSONUtil.getString(fieldData, "inputType");
      boolean isOptional = JSONUtil.getBoolean(fieldData, "optional", false);
      // Outside sidebar mode an optional field's label gains a suffix, e.g. "Email" becomes "Email
      // (optional)".
      if(isOptional && !mSidebar){
        label = label.concat(" (optional)");
      }
      boolean isEnabled = JSONUtil.getBoolean(fieldData, "enabled", true);
      // SMS_VERIFY fields start empty even when the data has a value, and a value of "null" means
      // none.
      if(!fieldValue.equals("null") && !mInputType.equals(SMS_VERIFY)) {
        plainView.setText(fieldValue);
      }
      plainView.setEnabled(isEnabled);
      inputLayout.setHint(label);
      inputLayout.getEditText().setTextColor(getResources().getColor(R.color.dralavo_new_blue));
      if(fieldValue != null) {
        inputLayout.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_new_blue));
      }else {
        inputLayout.getEditText().setHintTextColor(getResources().getColor(R.color.dralavo_new_profiler_gray_1));
      }
      // A disabled field loses its backgrounds and gets the defaultDActive text color.
      if (!isEnabled) {
        inputLayout.setBackground(null);
        inputLayout.getEditText().setBackground(null);
        inputLayout.getEditText().setTextColor(mResourceContext.getResources().getColor(R.color.defaultDActive));
      }
    }
  }
  /**
   * Stores a value under a key, storing "" when the value is null or the literal "null", so the
   * key is always present. Every call triggers a save-state recheck, even when formData is null.
   */
  private void saveFormValue(String key, String value,JSONObject formData) {
    if(formData != null) {
      if (value != null && !value.equals("null")) {
        JSONUtil.putValue(formData,key,value);
      } else {
        JSONUtil.putValue(formData, key,"");
      }
    }
    // The true flag makes sidebar mode run the full check as well, so a single edit can turn the
    // sidebar's save state on.
    updateContinueButton(true);
  }

  /**
   * Returns the live object rather than a copy, so changes a caller makes show up in this
   * fragment's form data.
   */
  @Override
  public JSONObject getFormData() {
    return mFormData;
  }

  /**
   * For automated testing replace Edit View inputs with hardcoded values
   *
   */
  @Override
  public void populateDebug() {
    final UserManager userManager = UserManager.getInstance();
    User user = userManager.getUser();

    // Only direct children of the form container are examined, so fields inside wrappers, such as
    // SMS verify or search fields, are not filled here.
    for (int i = 0; i < mChildLayout.getChildCount(); i++) {
      View tView = mChildLayout.getChildAt(i);
      if(tView.getTag()!=null) {
        String tag = tView.getTag().toString();
        if (tView instanceof AceTextInputLayout) {
          AceTextInputLayout inputLayout = (AceTextInputLayout) tView;
          // Disabled fields keep their text.
          if (inputLayout.getEditText().isEnabled()) {
            switch (tag) {
                case "STIN_BIRTH_DATE":
                case "parentInformation.birthDate":
                case "BIRTH_DATE":
                case "VEPA_PARENT_DOB":
                inputLayout.getEditText().setText("03/30/2000");
                break;

                case "parentInformation.addressApt":
                case "STIN_ADDRESS_APT":
                case "ADDRESS_APT":
                case "VEPA_PARENT_ADDRESS_APT":
                inputLayout.getEditText().setText("");
                break;

                case "ADDRESS_STREET":
                case "parentInformation.addressStreet":
                case "STIN_ADDRESS_STREET":
                case "VEPA_PARENT_ADDRESS_STR":
                inputLayout.getEditText().setText("100 Example Street");
                break;

                case "ADDRESS_POSTAL":
                case "parentInformation.addressPostal":
                case "STIN_ADDRESS_POSTAL":
                case "VEPA_PARENT_ADDRESS_POSTAL":
                inputLayout.getEditText().setText("78701");
                break;

                case "ADDRESS_CITY":
                case "STIN_ADDRESS_CITY":
                case "parentInformation.addressCity":
                case "VEPA_PARENT_ADDRESS_CITY":
                inputLayout.getEditText().setText("Austin");
                break;

                case "AGRE_AGREEMENTS_INLINE_PARENT":
                case "AGRE_CONTRACT_PARENT_SIGNATURE":
                inputLayout.getEditText().setText("Ace The Robot Parent");
                break;

                case "AGRE_CONTRACT_STUDENT_SIGNATURE":
                case "AGRE_AGREEMENTS_INLINE_CONTRACT":
                inputLayout.getEditText().setText("Ace The Robot");
                break;

                case "EMAIL_ADDRESS":
                case "STIN_EMAIL_ADDRESS":
                case "PARENT_EMAIL_ADDRESS":
                case "STIN_PARENT_EMAIL_ADDRESS":
                case "VEPA_PARENT_EMAIL_ADDRESS":
                inputLayout.getEditText().setText(user.getUsername());
                break;

                case "STIN_DRIVERS_LICENSE":
                case "DRIVERS_LICENSE":
                inputLayout.getEditText().setText("12345678");
                break;

                case "parentInformation.firstName":
                case "STIN_FIRST_NAME":
                case "FIRST_NAME":
                case "VEPA_PARENT_FIRST_NAME":
                inputLayout.getEditText().setText("Ace");
                break;

                case "STIN_LAST_NAME":
                case "parentInformation.lastName":
                case "LAST_NAME":
                inputLayout.getEditText().setText("The Robot");
                break;

                case "VEPA_PARENT_LAST_NAME":
                inputLayout.getEditText().setText("The Robot Parent");
                break;

                case "MIDDLE_INITIAL":
                case "STIN_MIDDLE_INITIAL":
                inputLayout.getEditText().setText("");
                break;

                case "PHONE_NUMBER":
                case "STIN_PHONE_NUMBER":
                case "VEPA_PARENT_PHONE":
                inputLayout.getEditText().setText("555-555-0100");
                break;

                case "RECEIPT_NUMBER":
                case "STIN_RECEIPT_NUMBER":
                inputLayout.getEditText().setText("452PT1234567890");
                break;

                case "parentInformation.ssnLast":
                case "VEPA_PARENT_SSN":
                inputLayout.getEditText().setText("0000");
                break;

                case "LICENSE_EXPIRE_DATE":
                case "STIN_LICENSE_EXPIRE_DATE":
                // Today's date in "MM/dd/yyyy" form, with month and day padded to two digits.
                Date today = Calendar.getInstance().getTime();
                String formattedDate = new SimpleDateFormat("MM/dd/yyyy").format(today);
                inputLayout.getEditText().setText(formattedDate);
                break;
                case "STIN_AFFIDAVIT_NUMBER":
                case "AFFIDAVIT_NUMBER":
                inputLayout.getEditText().setText("N13443");
                break;

                case "STIN_HIGH_SCHOOL":
                case "HIGH_SCHOOL":
                inputLayout.getEditText().setText("Dralavo High School");
                break;

                case "SSN_LAST5":
                case "STIN_SSN":
                case "STIN_SSN_LAST5":
                inputLayout.getEditText().setText("00000");
                break;

                case "STIN_LICENSE_KEY":
                case "LICENSE_KEY":
                inputLayout.getEditText().setText("123456");
                break;
              }
            }
          }else if(tView instanceof Spinner) {
          // Position 1 is the first real option, since position 0 is the label prompt.
          switch (tag) {
                  case "STIN_GENDER":
                  case "GENDER":
                  ((Spinner) tView).setSelection(1, true);
                  break;
                  case "VEPA_PARENT_ADDRESS_STATE":
                  case "STIN_ADDRESS_STATE":
                  case "ADDRESS_STATE":
                  case "parentInformation.addressState":
                ((Spinner) tView).setSelection(51, true);
                break;
                }
              }
            }
          }


        }
  //Generic method to show an error.
  @Override
  public void showError(String errorMessage){
    // Shows the error banner with the message and scrolls both the form and its scroll view back
    // to the top so the banner is in view.
    mErrorLayout.setVisibility(View.VISIBLE);
    mErrorText = mErrorLayout.findViewById(R.id.errorText);
    mErrorText.setText(errorMessage);
    mChildLayout.scrollTo(0,0);
    mParentScollview.scrollTo(0,0);

  }

  /**
   * Finds the error views by tag, so the layout must tag them "errorLayout" and "errorText". It
   * then stores the values of HIDDEN groups from validationGroupData the way the builder's default
   * branch does, with each save rerunning the check.
   */
  public void showError(String errorMessage,JSONArray validationGroupData){
    View parent = mContainerView.findViewWithTag("errorLayout");
    parent.setVisibility(View.VISIBLE);
    mErrorText = mContainerView.findViewWithTag("errorText");
    mErrorText.setText(errorMessage);
    mChildLayout.scrollTo(0,0);
    mContainerView.scrollTo(0,0);
    mParentScollview.scrollTo(0,0);
    // Only groups of type HIDDEN are read; their fields have no views, so their values are written
    // straight into the form data.
    for(int i = 0; i < validationGroupData.length(); i++){
      JSONObject group = JSONUtil.getJSONObject(validationGroupData,i);
      if(JSONUtil.getString(group, "type","null").equals("HIDDEN")){
        JSONArray fields = JSONUtil.getArray(group,"fields");
        for(int j = 0; j < fields.length(); j++){
          JSONObject field = JSONUtil.getJSONObject(fields,j);
          if(field != null) {
            String value = JSONUtil.getString(field, "value","null");
            saveFormValue(JSONUtil.getString(field, "type"),value,mFormData);
          }
        }
      }
    }
  }


  /**
   * Orders objects by "name" ignoring case; when either name is missing the exception is printed
   * and the pair compares equal.
   */
  private static class SortBasedOnName implements Comparator<JSONObject> {

    @Override
    public int compare (JSONObject o1, JSONObject o2){
      try {
        String title1 = o1.getString("name");
        String title2 = o2.getString("name");
        return title1.compareToIgnoreCase(title2);

      } catch (JSONException e) {
        e.printStackTrace();
      }
      return 0;
    }
  }

  @Override
  public void populate(JSONObject data) {

  }

  @Override
  public boolean isFullScreen() {
    return false;
  }

  /**
   * Writes the picked date into the field that opened the picker and stores it under that field's
   * plain type. The picker's month is 0-based, so 1 is added, and month and day are padded to two
   * digits: monthOfYear 2 and dayOfMonth 5 give "03/05/" followed by the year.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    LogUtil.logDebug("Date Selected: (" + year + ":" + monthOfYear + ":" + dayOfMonth + ")");
    // The bounds check keeps the previous target when the lists are empty or shorter than the
    // index.
    if (mDatepickerTextArray.size() > 0 && mDatePickerIdx < mDatepickerTextArray.size()) {
      mDatepickerText = mDatepickerTextArray.get(mDatePickerIdx);
    }
    if (mDatepickerText != null && mDatepickerText.getEditText() != null) {
      int month = monthOfYear + 1;
      String formattedMonth = "";
      if (month < 10) {
        formattedMonth += "0";
      } else {
        formattedMonth += "";
      }
      formattedMonth = formattedMonth + month;

      int day = dayOfMonth;
      String formattedDay = "";
      if (day < 10) {
        formattedDay += "0" + day;
      } else {
        formattedDay += day + "";
      }
      final String dob = formattedMonth + "/" + formattedDay + "/" + year;
      LogUtil.logDebug("Date Formatted: " + dob);
      mDatepickerText.getEditText().setText(dob);
      if (mDateTagArray.size() > 0 && mDatePickerIdx < mDateTagArray.size()) {
        mDateTag = mDateTagArray.get(mDatePickerIdx);
      }
      // Stored under the picked field's plain type, then written again with putValueNotNull.
      saveFormValue(mDateTag,dob,mFormData);
      if (mFormData != null) {
        JSONUtil.putValueNotNull(mFormData, mDateTag, dob);
      }
    }
    // Cleared so the next focus on a date field can open a picker again.
    mDatePickerOpened = false;
    if (mDatepickerText != null && mDatepickerText.getEditText() != null) {
      mDatepickerText.getEditText().focusSearch(View.FOCUS_DOWN);
    }
  }

  /**
   * Clears the open flag and moves focus to the next view below, so the date field no longer holds
   * focus and gaining it again later reopens the picker.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    mDatePickerOpened = false;
    if (mDatepickerTextArray.size() > 0 && mDatePickerIdx < mDatepickerTextArray.size()) {
      mDatepickerText = mDatepickerTextArray.get(mDatePickerIdx);
    }
    if (mDatepickerText != null && mDatepickerText.getEditText() != null) {
      View focusView = mDatepickerText.getEditText().focusSearch(View.FOCUS_DOWN);
      if (focusView != null) {
        focusView.requestFocus();
      }
    }
  }

  /**
   * A cancel only clears the flag; the field keeps its text.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    mDatePickerOpened = false;
  }

}
