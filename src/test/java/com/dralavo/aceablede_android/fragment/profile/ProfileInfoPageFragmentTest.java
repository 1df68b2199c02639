/*
 * Drives the info-page action of ProfileActivity in one long test, reusing
 * ProfileFormBuilderFragmentTest's static helpers. The form-builder action is saved straight
 * through UserManager first, so launching shows the info page. Sections are reached by index among
 * the children of scrollChildLayout and fields by id inside a section. The test checks presets, a
 * section that shows or hides, the saved keys and their formats, and that saving moves to a permit
 * page whose own save finishes the activity.
 */
package com.dralavo.aceablede_android.fragment.profile;

import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.idle;
import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.page;
import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.pickDate;
import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.pickFromList;
import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.select;
import static com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.activity.CourtListActivity;
import com.dralavo.aceablede_android.activity.ProfileActivity;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.core.ui.AceTextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seeded INFO_PAGE action of student@example.com in ProfileActivity, with the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoPageFragmentTest {

    /**
     * Set inside the test, after sign-in and the first action's save, since there is no setUp
     * here.
     */
    private ProfileActivity mActivity;

    /**
     * Sections are picked by their position in the scroll layout, so adding or reordering sections
     * shifts every index used below.
     */
    private View section(int index) {
        return ((ViewGroup) page(mActivity).getView().findViewById(R.id.scrollChildLayout)).getChildAt(index);
    }

    private EditText edit(int section, int id) {
        return ((AceTextInputLayout) section(section).findViewById(id)).getEditText();
    }

    private Spinner spinner(int section, int id) {
        return section(section).findViewById(id);
    }

    /**
     * The "absent" default tells a missing key apart from an empty value.
     */
    private String saved(String key) {
        return page(mActivity).getFormData().optString(key, "absent");
    }

    @Test
    public void everySectionFilledAndSavedEndsTheActions() throws Exception {
        // Signs in here, without launching, so the first action can be saved before the activity
        // starts.
        ProfileFormBuilderFragmentTest.signIn();
        // The form-builder action comes first; it is saved here so the info page is the one left.
        JSONObject license = new JSONObject("{FIRST_NAME:Sam,LAST_NAME:Driver,DRIVERS_LICENSE:'12345678',LICENSE_CLASS:C,"
                + "STIN_BIRTH_DATE:'03/05/2005',PHONE_NUMBER:'512-555-0100',SSN_LAST4:'1234',COURT_COUNTY:Travis,DRIVING_SCHOOL:Bowie}");
        // call returns the save's answer, and its value must be true for the info page to be left
        // as the first action.
        assertTrue(TestServer.call(cb -> UserManager.getInstance().requestSaveProfileAction("pa-license", license, cb)).value);
        mActivity = ProfileFormBuilderFragmentTest.launchProfile();
        assertTrue(page(mActivity) instanceof ProfileInfoPageFragment);
        // a rotation keeps the screen (and what was typed) instead of rebuilding it
        assertTrue((mActivity.getPackageManager().getActivityInfo(mActivity.getComponentName(), 0).configChanges
                & ActivityInfo.CONFIG_ORIENTATION) != 0);
        View save = mActivity.findViewById(R.id.saveButton);

        // Presets given to spinners survive their adapters: the license state and the attendance reason.
        assertEquals("Texas", spinner(8, R.id.licenseStateSpinner).getSelectedItem());
        assertEquals("TX", saved("licenseState"));
        assertEquals("COURT", saved("reasonForAttendance"));
        // With the preset court reason, the court search section starts visible.
        assertEquals(View.VISIBLE, section(13).findViewById(R.id.searchContainer).getVisibility());
        assertEquals("Check these details before your certificate is issued.",
                ((TextView) section(0).findViewById(R.id.subtitleText)).getText().toString());
        assertEquals("We send your parent a copy of the certificate.",
                ((TextView) section(4).findViewById(R.id.sectionHintText)).getText().toString());

        type(edit(1, R.id.lastNameEditText), "Driver");
        pickDate(edit(1, R.id.birthdayText), 2005, 2, 5);
        // Gender position 1 is saved as "Female".
        select(spinner(2, R.id.genderSpinner), 1);
        type(edit(4, R.id.parentEmailEditText), "parent@example.com");
        type(edit(5, R.id.highSchoolEditText), "Austin High School");
        type(edit(6, R.id.streetEditText), "100 Example Street");
        type(edit(6, R.id.cityEditText), "Austin");
        type(edit(6, R.id.zipEditText), "78701");
        select(spinner(6, R.id.stateSpinner), 1);
        type(edit(7, R.id.affidavitEditText), "N13443");

        // The Texas-license section shows only while Texas is picked; hiding it clears its input.
        View licenseSection = section(10).findViewById(R.id.sectionContainer);
        assertEquals(View.GONE, licenseSection.getVisibility());
        select(spinner(9, R.id.licenseTypeSpinner), 1);
        assertEquals(View.VISIBLE, licenseSection.getVisibility());
        type(edit(10, R.id.licenseInfoEditText), "87654321");
        select(spinner(9, R.id.licenseTypeSpinner), 2);
        assertEquals(View.GONE, licenseSection.getVisibility());
        // Picking another type hides the section and empties its field, so the value typed before
        // it is not kept.
        assertEquals("", edit(10, R.id.licenseInfoEditText).getText().toString());
        select(spinner(9, R.id.licenseTypeSpinner), 1);
        type(edit(10, R.id.licenseInfoEditText), "12345678");
        select(spinner(10, R.id.licenseClassSpinner), 1);

        pickDate(edit(11, R.id.expirationDateText), 2030, 0, 31);
        type(edit(11, R.id.reLicenseEditText), "123456");
        // a refused court lookup hides its spinner, so the search works again once signed in
        ProfileFormBuilderFragmentTest.refuseLookup(mActivity, edit(13, R.id.reasonCourtSearchEditText));
        type(edit(13, R.id.reasonCitationNumberEditText), "C-998");
        // Save stays disabled while the court has not been picked.
        assertFalse(save.isEnabled());
        pickFromList(mActivity, edit(13, R.id.reasonCourtSearchEditText), CourtListActivity.class, "Harris");

        // Dates shown as month/day/year are saved in year-month-day form; "Texas" from the state
        // spinner is saved as its name, not a code.
        String[][] expected = {{"LAST_NAME", "Driver"}, {"BIRTH_DATE", "2005-03-05"}, {"GENDER", "Female"},
                {"PARENT_EMAIL_ADDRESS", "parent@example.com"}, {"HIGH_SCHOOL", "Austin High School"},
                {"ADDRESS_STATE", "Texas"}, {"AFFIDAVIT_NUMBER", "N13443"}, {"licenseStatePicker", "TX"},
                {"driversLicense", "12345678"}, {"licenseType", "Provisional"}, {"LICENSE_EXPIRE_DATE", "2030-01-31"},
                {"LICENSE_KEY", "123456"}, {"court", "Harris"}, {"courtReference", "C-998"}, {"FORM_VERSION", "3"}};
        for (String[] pair : expected) assertEquals(pair[0], pair[1], saved(pair[0]));
        assertTrue(save.isEnabled());

        // the server requires no section the page hides: the court section, once the reason is insurance
        select(spinner(12, R.id.reasonAttendanceSpinner), 2);
        assertEquals("absent", saved("court"));
        ProfilePageFragment infoPage = page(mActivity);
        save.performClick();
        // Waits for a different page with a view, since the info page stays until it is replaced.
        TestServer.await(() -> page(mActivity) != infoPage && page(mActivity).getView() != null);

        // the permit number has its own page, so the license number sent above stays
        type(((AceTextInputLayout) section(0).findViewById(R.id.profilePermitEditText)).getEditText(), "P-4455");
        assertEquals("P-4455", saved("driversLicense"));
        save.performClick();
        // Saving the last action finishes the activity.
        TestServer.await(mActivity::isFinishing);
    }
}
