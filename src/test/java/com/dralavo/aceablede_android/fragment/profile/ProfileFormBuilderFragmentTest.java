/*
 * Exercises the form-builder page of ProfileActivity under Robolectric against TestServer by
 * typing, picking and tapping through the real views, then reading back what the page would save.
 * setUp signs in, loads the course and launches the activity before every test. The static helpers
 * move the main looper forward after each input so listeners and posted work have run before
 * anything is asserted; ProfileInfoPageFragmentTest reuses them. Saved values come from the page's
 * getFormData, and the save button's enabled state is how the tests tell whether the form counts
 * as complete.
 */
package com.dralavo.aceablede_android.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.activity.CourtListActivity;
import com.dralavo.aceablede_android.activity.ProfileActivity;
import com.dralavo.aceablede_android.activity.SchoolListActivity;
import com.dralavo.aceablede_android.activity.WebViewActivity;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.ApiRequestLogout;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.core.ui.AceTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The seeded FORM_BUILDER action of student@example.com in ProfileActivity, with the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFormBuilderFragmentTest {

    /**
     * Rebuilt by setUp for every test, so no test sees input or pages left by another.
     */
    private ProfileActivity mActivity;

    @Before
    public void setUp() {
        // The session and loaded course must exist before the activity starts, since the page it
        // shows is built from the signed-in user's blocking actions.
        signIn();
        mActivity = launchProfile();
    }

    /** Signs student@example.com in and loads the course, as the loading chain does. */
    static void signIn() {
        // The server has to be running before the sign-in and course requests can be answered.
        TestServer.start();
        TestServer.signIn("student@example.com");
        // TestServer.call hands the load a callback and returns with its answer, so the course is
        // in place before any activity is built.
        TestServer.call(cb -> CourseManager.getInstance().requestLoadCourse(UserManager.getInstance().getCourseId(), cb));
    }

    /** Starts ProfileActivity and waits for the page of the first blocking action. */
    static ProfileActivity launchProfile() {
        // setup() takes the activity through create, start and resume, but the page fragment
        // arrives later, so the wait polls until the container holds a page that has a view.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServer.await(() -> page(activity) != null && page(activity).getView() != null);
        idle();
        return activity;
    }

    /**
     * Returns null until the first page is attached; launchProfile's wait and the tests that look
     * for a replacement page rely on that.
     */
    static ProfilePageFragment page(ProfileActivity activity) {
        return (ProfilePageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.profileFragmentContainer);
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of simulated time, covering both
        // posted and slightly delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void type(EditText editText, String text) {
        // Focus comes first because some fields act on focus, such as date fields that open a
        // picker and search fields that start a lookup.
        editText.requestFocus();
        editText.setText(text);
        idle();
    }

    static void select(Spinner spinner, int position) {
        // The selection listener runs only once the looper is idled, so the saved value and any
        // shown or hidden group are current only after idle().
        spinner.setSelection(position);
        idle();
    }

    /** Focuses a date field, sets the date in the picker that opens and taps OK. */
    static void pickDate(EditText dateField, int year, int month, int day) {
        dateField.requestFocus();
        idle();
        // The dialog that focusing the field just opened is the latest one; the picker's month is
        // zero-based, so month 2 shows as 03 in the field.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Focuses a search field, waits for its list screen, picks the row with the text and returns the result. */
    static void pickFromList(ProfileActivity activity, EditText searchField, Class<? extends Activity> listClass, String row) {
        // Works the list screen by hand: the list activity is built from the captured intent, the
        // row is clicked, and its result is passed back to the profile activity as an activity
        // result.
        ShadowActivity shadow = shadowOf(activity);
        searchField.requestFocus();
        // Array holder so the polling lambda can hand the captured intent out.
        Intent[] started = {null};
        // The peek and the consuming get sit in one poll, so the intent checked and the intent
        // kept come from the same start, and it is taken off the queue for later checks.
        TestServer.await(() -> (started[0] = shadow.peekNextStartedActivityForResult() == null ? null
                : shadow.getNextStartedActivityForResult().intent) != null);
        assertEquals(listClass.getName(), started[0].getComponent().getClassName());
        Activity list = Robolectric.buildActivity(listClass, started[0]).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        int position = 0;
        while (!row.equals(listView.getItemAtPosition(position))) position++;
        shadowOf(listView).performItemClick(position);
        // A row click is expected to finish the list screen with a result before that result is
        // delivered.
        assertTrue(list.isFinishing());
        // Passes the list's result code and intent back to the profile activity for the started
        // intent.
        shadow.receiveResult(started[0], shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /**
     * Ends the session on the server only, focuses a search field so its lookup is refused, waits for the page's
     * spinner to hide and signs in again.
     */
    static void refuseLookup(ProfileActivity activity, EditText searchField) {
        // Logging out through the API ends the server session while the app keeps its token, so
        // the next lookup is refused.
        boolean[] done = {false};
        new ApiRequestLogout(CourseManager.getInstance().getSessionToken(), (retval, error) -> done[0] = true).execute();
        // Waits for the logout callback so the lookup below is certain to meet the ended session.
        TestServer.await(() -> done[0]);
        searchField.requestFocus();
        View spinner = page(activity).getView().findViewById(R.id.loadingProgress);
        // The spinner going back to GONE shows the failure path hid it; signing in again restores
        // the session for the lookup that follows.
        TestServer.await(() -> spinner.getVisibility() == View.GONE);
        TestServer.signIn("student@example.com");
    }

    /**
     * Fields are found by a view tag equal to their field type key.
     */
    private AceTextInputLayout field(String tag) {
        return page(mActivity).getView().findViewWithTag(tag);
    }

    private EditText edit(String tag) {
        return field(tag).getEditText();
    }

    private String saved(String key) {
        // The "absent" default tells a missing key apart from a key saved as an empty string.
        return page(mActivity).getFormData().optString(key, "absent");
    }

    private boolean canSave() {
        return mActivity.findViewById(R.id.saveButton).isEnabled();
    }

    /** Fills every required field the way a user does; the license number is typed, never left. */
    private void fillForm(String license) {
        type(edit("LAST_NAME"), "Driver");
        // Spinner position 1 is saved as "C".
        select(page(mActivity).getView().findViewWithTag("LICENSE_CLASS"), 1);
        pickDate(edit("STIN_BIRTH_DATE"), 2005, 2, 5);
        type(edit("PHONE_NUMBER"), "5125550100");
        type(edit("SSN_LAST4"), "123456");
        pickFromList(mActivity, edit("COURT_COUNTY"), CourtListActivity.class, "Travis");
        pickFromList(mActivity, edit("DRIVING_SCHOOL"), SchoolListActivity.class, "Bowie High School");
        type(edit("DRIVERS_LICENSE"), license);
    }

    private void save() {
        mActivity.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void everyInputTypeFilledAndSavedMovesToTheNextAction() {
        // The untouched form starts with save disabled.
        assertFalse(canSave());
        fillForm("12345678");

        // Ten typed digits come back with dashes after the third and sixth digit.
        assertEquals("512-555-0100", edit("PHONE_NUMBER").getText().toString());
        // The field keeps only the first four of the six typed digits and masks them with a
        // password transformation.
        assertEquals("1234", edit("SSN_LAST4").getText().toString());
        assertTrue(edit("SSN_LAST4").getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("03/05/2005", edit("STIN_BIRTH_DATE").getText().toString());
        assertEquals("Travis", edit("COURT_COUNTY").getText().toString());
        assertEquals("Bowie High School", edit("DRIVING_SCHOOL").getText().toString());
        // Includes FIRST_NAME and FORM_VERSION, which the test never enters, so the saved data
        // also carries seeded and form-level values.
        String[][] expected = {{"FIRST_NAME", "Sam"}, {"LAST_NAME", "Driver"}, {"LICENSE_CLASS", "C"},
                {"STIN_BIRTH_DATE", "03/05/2005"}, {"PHONE_NUMBER", "512-555-0100"}, {"SSN_LAST4", "1234"},
                {"COURT_COUNTY", "Travis"}, {"DRIVING_SCHOOL", "Bowie High School"}, {"DRIVERS_LICENSE", "12345678"},
                {"FORM_VERSION", "2"}};
        for (String[] pair : expected) assertEquals(pair[0], pair[1], saved(pair[0]));
        assertTrue(canSave());

        save();
        // A successful save replaces the page with the next action's page.
        TestServer.await(() -> page(mActivity) instanceof ProfileInfoPageFragment);
    }

    @Test
    public void regexBlanksABadValueInRedAndSaveStateFollowsRequiredFields() {
        assertFalse(canSave());
        // "R2D2" breaks the letters-only rule.
        type(edit("FIRST_NAME"), "R2D2");
        // Moving focus to another field is what makes the check show its result.
        edit("LAST_NAME").requestFocus();
        // The rule's message replaces the hint, the text turns red, and the value is saved as ""
        // rather than as the bad text.
        assertEquals("Use letters only", field("FIRST_NAME").getHint().toString());
        assertEquals(mActivity.getColor(R.color.dralavo_new_red), edit("FIRST_NAME").getCurrentTextColor());
        assertEquals("", saved("FIRST_NAME"));

        // A valid value brings back the label hint, the blue text and the saved value.
        type(edit("FIRST_NAME"), "Robin");
        assertEquals("First Name", field("FIRST_NAME").getHint().toString());
        assertEquals(mActivity.getColor(R.color.dralavo_new_blue), edit("FIRST_NAME").getCurrentTextColor());
        assertEquals("Robin", saved("FIRST_NAME"));

        fillForm("12345678");
        assertTrue(canSave());
        // MIDDLE_NAME is optional, so clearing it keeps save enabled, while clearing LAST_NAME
        // disables it again.
        type(edit("MIDDLE_NAME"), "");
        assertTrue(canSave());
        type(edit("LAST_NAME"), "");
        assertFalse(canSave());
        type(edit("LAST_NAME"), "Driver");
        assertTrue(canSave());
    }

    @Test
    public void listLookupsSurviveAFailureALostPageAndARebuiltView() {
        // a refused county lookup hides its spinner, so the search works again once signed in
        refuseLookup(mActivity, edit("COURT_COUNTY"));
        pickFromList(mActivity, edit("COURT_COUNTY"), CourtListActivity.class, "Travis");
        assertEquals("Travis", saved("COURT_COUNTY"));

        // the page's view rebuilt: a picked date goes into the field on screen
        ProfilePageFragment form = page(mActivity);
        // Detach and attach destroy and recreate the view but keep the fragment, so the picked
        // date must reach the new field on screen.
        mActivity.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
        mActivity.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
        pickDate(edit("STIN_BIRTH_DATE"), 2005, 2, 5);
        assertEquals("03/05/2005", edit("STIN_BIRTH_DATE").getText().toString());

        // a lookup answered after its page has gone starts nothing
        edit("DRIVING_SCHOOL").requestFocus();
        mActivity.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        TestServer.awaitRequestEnded("schools");
        idle();
        // No list screen was started for the removed page.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void serverRefusalShowsItsMessageOnThePage() {
        // This license number passes the form's checks, so save is enabled, but the server refuses
        // it.
        fillForm("1234");
        assertTrue(canSave());
        save();
        View error = page(mActivity).getView().findViewById(R.id.errorLayout);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Driver License Number is not valid",
                ((TextView) page(mActivity).getView().findViewById(R.id.errorText)).getText().toString());
        // After the refusal the same page stays, with the server's message shown, and save stays
        // enabled for another try.
        assertTrue(page(mActivity) instanceof ProfileFormBuilderFragment);
        assertTrue(canSave());
    }

    @Test
    public void selectShowsAndHidesTheConditionalGroup() {
        // the hidden group's required fields do not hold up the save
        fillForm("12345678");
        assertTrue(canSave());
        Spinner licenseClass = page(mActivity).getView().findViewWithTag("LICENSE_CLASS");
        View heading = page(mActivity).getView().findViewWithTag("MOTORCYCLE_conditional");
        // Fields inside the conditional group carry the "_conditional" suffix in their tags but
        // are saved under the bare key.
        AceTextInputLayout endorsement = field("ENDORSEMENT_NUMBER_conditional");
        assertEquals(View.GONE, endorsement.getVisibility());
        // Position 2 is saved as "M" and shows the group, whose empty required endorsement
        // disables save until it is typed.
        select(licenseClass, 2);
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertEquals(View.VISIBLE, endorsement.getVisibility());
        assertEquals("M", saved("LICENSE_CLASS"));
        assertFalse(canSave());
        type(endorsement.getEditText(), "77");
        assertEquals("77", saved("ENDORSEMENT_NUMBER"));
        // a county picked in the shown group is saved under its field type, and under no other key
        ViewGroup county = page(mActivity).getView().findViewWithTag("ENDORSEMENT_COUNTY_conditional");
        // The county field sits as the first child of the tagged group.
        pickFromList(mActivity, ((AceTextInputLayout) county.getChildAt(0)).getEditText(), CourtListActivity.class, "Bexar");
        assertEquals("Bexar", saved("ENDORSEMENT_COUNTY"));
        String formData = page(mActivity).getFormData().toString();
        // "Bexar" occurs once in the form JSON, so it is stored under no second key.
        assertEquals(formData.indexOf("Bexar"), formData.lastIndexOf("Bexar"));
        assertTrue(canSave());
        select(licenseClass, 1);
        assertEquals(View.GONE, heading.getVisibility());
        assertEquals(View.GONE, endorsement.getVisibility());
        // Position 0 saves LICENSE_CLASS as "" and leaves the group hidden.
        select(licenseClass, 2);
        select(licenseClass, 0);
        assertEquals(View.GONE, endorsement.getVisibility());
        assertEquals("", saved("LICENSE_CLASS"));
    }

    @Test
    public void sidebarFormTakesTheSaveStateOfAListPick() throws Exception {
        // Marks the first blocking action's data as a sidebar form, then has the activity rebuild
        // its page from the changed actions.
        UserManager.getInstance().getBlockingProfileActions().optJSONObject(0).optJSONObject("data").put("sidebar", true);
        ProfilePageFragment old = page(mActivity);
        mActivity.onBlockingProfileActionsUpdated(true, "null");
        // Waits for a new page instance with a view, since the old one stays in the container
        // until it is replaced.
        TestServer.await(() -> (page(mActivity) != old) && (page(mActivity).getView() != null));
        idle();
        pickFromList(mActivity, edit("DRIVING_SCHOOL"), SchoolListActivity.class, "Bowie High School");
        // In the sidebar form the list pick is enough for save to become enabled.
        assertTrue(canSave());
    }

    /** Taps verify, waits for the code request's answer, types the code sent (or a wrong one) and submits it. */
    private static void submitSmsCode(View verify, boolean rightCode) {
        // Clearing the static key first makes the wait below see the key from this tap's request
        // and not one left by an earlier tap.
        ProfileFormBuilderFragment.mVerificationKeyEncoded = "";
        verify.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(TestServer.find(dialog.getWindow().getDecorView(), "Enter Your Verification Code"));
        // The code dialog opens at once, but the code is typed only after the request's answer has
        // set the key.
        TestServer.await(() -> !ProfileFormBuilderFragment.mVerificationKeyEncoded.isEmpty());
        ((EditText) dialog.findViewById(R.id.dialogInputText)).setText(rightCode ? TestServer.backend().lastSmsCode() : "12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button closes the dialog for either code.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smsVerifyRevealsItsButtonAndChecksTheCode() {
        View verify = page(mActivity).getView().findViewWithTag("smsVerifyBtn");
        type(edit("PHONE_NUMBER"), "512555");
        // Six digits come back as two groups with a trailing dash, and the verify button stays
        // hidden until the number is complete.
        assertEquals("512-555-", edit("PHONE_NUMBER").getText().toString());
        assertEquals(View.GONE, verify.getVisibility());
        type(edit("PHONE_NUMBER"), "5125550100");
        assertEquals(View.VISIBLE, verify.getVisibility());

        // a wrong code is refused; the code the stand-in sent verifies the number
        TextView verifyText = verify.findViewById(R.id.buttonText);
        submitSmsCode(verify, false);
        // A wrong code shows a toast and leaves the button's label as it was.
        assertEquals(mActivity.getString(R.string.profile_sms_code_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("Verify your number", verifyText.getText().toString());
        submitSmsCode(verify, true);
        assertEquals("Verified", verifyText.getText().toString());

        // Shortening the number hides the verify button again.
        type(edit("PHONE_NUMBER"), "512");
        assertEquals(View.GONE, verify.getVisibility());
    }

    @Test
    public void staticTextsContactLinksAndDocumentsOpen() {
        View root = page(mActivity).getView();
        for (String text : new String[]{"License Details", "Your certificate is on hold until this is saved.",
                "We send these details to the Texas DPS.", "Every field is required unless marked optional."}) {
            assertNotNull(text, TestServer.find(root, text));
        }
        // The page's root carries a content description naming the screen.
        assertEquals("LICENSE_DETAILS_SCREEN", root.getContentDescription().toString());
        ShadowActivity shadow = shadowOf(mActivity);

        ((View) TestServer.find(root, "Email us").getParent()).performClick();
        // The email link starts a chooser that wraps a mailto intent, while the call link starts a
        // dial intent directly.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com?subject=&body=", mail.getDataString());
        ((View) TestServer.find(root, "Call us").getParent()).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5125550199", dial.getDataString());

        // The link opens a screen that receives its address in the "activityUrl" extra.
        TestServer.find(root, "Show me where").performClick();
        assertEquals("https://example.com/help/license", shadow.getNextStartedActivity().getStringExtra("activityUrl"));

        // The documents list is found as the first ListView in the page's tree.
        ListView documents = (ListView) find(root, ListView.class);
        assertEquals("Student Contract", documents.getItemAtPosition(0));
        shadowOf(documents).performItemClick(0);
        Intent open = shadow.getNextStartedActivity();
        // The started intent is fed into a real WebViewActivity to check the title and the HTML it
        // loads.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("Student Contract", ((TextView) web.findViewById(R.id.webViewTitleText)).getText().toString());
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView));
        assertEquals("https://example.com/docs/student-contract", webView.getLastLoadDataWithBaseURL().baseUrl);
        // The document is loaded as HTML that embeds its address in an iframe, with the same
        // address as base URL.
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("<iframe src=\"https://example.com/docs/student-contract\""));
    }

    private static View find(View root, Class<?> type) {
        // Type match via isInstance, so subclasses of the given class match too.
        return find(root, type::isInstance);
    }

    /**
     * Depth-first search that tests a view before its children and returns the first match, the
     * root included, or null when nothing matches.
     */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
