/*
 * Tests DashboardActivity as a signed-in student reaches it. setUp signs in against the reseeded
 * backend. loadDashboard lets LoadingActivity run until it starts the dashboard, then builds the
 * dashboard from that same intent. The first test walks the journey pager through a link, a step
 * completion and a server refusal. The second starts the dashboard with an identity-failure start
 * type and checks its dialog.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.fragment.JourneyStepFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a reseeded backend and a fresh sign-in, so journey progress starts
        // at 0%.
        TestServer.start();
        TestServer.signIn("student@example.com");
    }

    /** Runs LoadingActivity's chain and starts the dashboard the way it asks for it. */
    private static DashboardActivity loadDashboard() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Building the dashboard from LoadingActivity's own intent gives it the extras the app
        // sends, such as the start type.
        Intent next = TestServer.awaitStarted(loading, DashboardActivity.class);
        // back from the dashboard does not bring the loading chain back
        assertTrue((loading.getPackageManager().resolveActivity(new Intent(loading, LoadingActivity.class), 0).activityInfo.flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    /** The journey page for stepIndex. */
    private static JourneyStepFragment step(DashboardActivity dash, int stepIndex) {
        // ViewPager creates fragments for the pages next to the current one, so pages 0 and 1 both
        // exist here. A page counts only once it has a view; if none matches, the test fails.
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f instanceof JourneyStepFragment && f.requireArguments().getInt("stepIndex") == stepIndex && f.getView() != null) {
                return (JourneyStepFragment) f;
            }
        }
        throw new AssertionError("no page " + stepIndex);
    }

    private static View page(DashboardActivity dash, int stepIndex) {
        return step(dash, stepIndex).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsProgressAndCompletesJourneySteps() {
        DashboardActivity dash = loadDashboard();
        // A plain sign-in start shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        View root = dash.getWindow().getDecorView();
        assertEquals("Texas Driver Education", text(root, R.id.bannerTitleText));
        // 0% because no step is completed yet; the deadline comes from the seeded course.
        assertEquals("0% complete | Course deadline: 01/05/2027", text(root, R.id.progressText));

        // first step: title, HTML content (support address made a mailto link), one link button ("Resume Course" gets none)
        ViewPager pager = dash.findViewById(R.id.journeyViewPager);
        assertEquals(0, pager.getCurrentItem());
        View first = page(dash, 0);
        assertEquals("Unit 1: Rules of the Road", text(first, R.id.titleText));
        String html = shadowOf((WebView) first.findViewById(R.id.stepWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Rules of the Road") && html.contains("href=mailto:support@company.example"));
        ViewGroup links = first.findViewById(R.id.linkLayout);
        assertEquals(1, links.getChildCount());
        assertEquals("Course Guide", text(links, R.id.linkButton));
        step(dash, 0).updateStepInformation();   // a refresh builds the link buttons anew, not beside the old ones
        assertEquals(1, links.getChildCount());
        assertEquals("Complete Step", text(first, R.id.actionButton));
        assertFalse(page(dash, 1).findViewById(R.id.actionButton).isEnabled());   // the next step is locked

        // a link opens its address in WebViewActivity
        links.findViewById(R.id.linkButton).performClick();
        // The click starts WebViewActivity at once, so the intent can be read without waiting.
        Intent web = shadowOf(dash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Course Guide", web.getStringExtra("activityTitle"));
        assertEquals("https://app.learning.example/guide/tx", web.getStringExtra("activityUrl"));

        // the action button completes the step on the server and shows the next one, now unlocked
        first.findViewById(R.id.actionButton).performClick();
        // Completion runs as a background request, so the test idles the looper until the pager
        // has moved to page 1.
        TestServer.await(() -> pager.getCurrentItem() == 1);
        View second = page(dash, 1);
        assertEquals("Unit 2: Sharing the Road", text(second, R.id.titleText));
        assertTrue(second.findViewById(R.id.actionButton).isEnabled());
        assertEquals("Completed", text(page(dash, 0), R.id.actionButton));
        // One of the three steps is done, which shows as 33%. The progress text updates after its
        // own reply, hence the separate wait.
        TestServer.await(() -> text(root, R.id.progressText).equals("33% complete | Course deadline: 01/05/2027"));

        // the server refusing (session gone) shows its message and stays on the step
        TestServer.backend().reset();
        // reset() reseeds the backend, which forgets the signed-in token. The next completion is
        // therefore refused with "Session expired" shown as a toast, and the pager stays on page
        // 1.
        second.findViewById(R.id.actionButton).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void identityFailureStartShowsTheDialog() {
        // The start type and the dialog text come only from the intent extras; no sign-in or
        // loading chain is needed for this start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("startType", DashboardActivity.EStartType.IDENTITY_FAILURE_DIALOG)
                .putExtra("identityDialogContent", "Your course has been locked.");
        Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        // setup() alone shows the dialog, and its message view holds the identityDialogContent
        // extra.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your course has been locked.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
