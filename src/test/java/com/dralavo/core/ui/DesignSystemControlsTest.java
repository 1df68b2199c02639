/*
 * Inflates each design-system control from its layout under AppTheme and drives it through its
 * setters. It checks the texts, backgrounds, icon visibility and tints for each state, and that a
 * swipe leaves the sticky pager on its first page. Backgrounds are compared by bitmap identity and
 * tints by the tint list's default colour. A single test starts TestServer first, then builds
 * every control in the same themed context.
 */
package com.dralavo.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.util.FontUtil;
import com.dralavo.core.ui.DesignSystemImageMapButtonComponent.AnswerButtonStateEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each control inflated from its design_system_* layout, as README's example uses them. */
@RunWith(RobolectricTestRunner.class)
public class DesignSystemControlsTest {

    /**
     * Wrapping the application in AppTheme lets the layouts, and the setters that take theme
     * attributes such as R.attr.colorAccent, resolve those attributes.
     */
    private final Context mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @SuppressWarnings("unchecked")
    private <T extends View> T inflate(int layout) {
        // The root is cast to whatever type the caller assigns it to, so a layout whose root is
        // another class fails with ClassCastException. With a null parent, no parent layout params
        // are applied.
        return (T) LayoutInflater.from(mContext).inflate(layout, null);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    /** The view's background is the drawable resource res, as loaded through context. */
    private void assertBackground(Context context, int res, View view) {
        // Two loads of a resource give distinct Drawable objects, so the check compares their
        // bitmaps instead. Both drawables must be BitmapDrawables, or the cast throws.
        assertSame(((BitmapDrawable) context.getDrawable(res)).getBitmap(), ((BitmapDrawable) view.getBackground()).getBitmap());
    }

    /** The icon's visibility, and its tint colour when shown. */
    private void assertIcon(View button, boolean shown, int tint) {
        View icon = button.findViewById(R.id.questionButtonImage);
        assertEquals(shown ? View.VISIBLE : View.GONE, icon.getVisibility());
        // The tint is read only for a shown icon, so for a hidden one the tint argument is ignored
        // and callers pass 0.
        if (shown) assertEquals(color(tint), icon.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void controlsFollowTheirStates() throws Exception {
        TestServer.start();

        // image-map answer button: border and icon per state
        DesignSystemImageMapButtonComponent answer = inflate(R.layout.design_system_image_map_button);
        // Each state is set once. CORRECT_UNSELECTED keeps the correct border but hides the icon,
        // the same as DEFAULT does.
        answer.init("Yield", AnswerButtonStateEnum.CORRECT_SELECTED);
        assertEquals("Yield", text(answer, R.id.questionButtonText));
        assertBackground(mContext, R.drawable.button_border_correct, answer);
        assertIcon(answer, true, R.color.positive);
        answer.setState(AnswerButtonStateEnum.INCORRECT);
        assertBackground(mContext, R.drawable.button_border_incorrect, answer);
        assertIcon(answer, true, R.color.negative);
        answer.setState(AnswerButtonStateEnum.SELECTED);
        assertBackground(mContext, R.drawable.button_border_selected, answer);
        assertIcon(answer, true, R.color.confident);
        answer.setState(AnswerButtonStateEnum.CORRECT_UNSELECTED);
        assertBackground(mContext, R.drawable.button_border_correct, answer);
        assertIcon(answer, false, 0);
        answer.setState(AnswerButtonStateEnum.DEFAULT);
        assertBackground(mContext, R.drawable.button_border, answer);
        assertIcon(answer, false, 0);

        // course progress overview: the title and progress given, with no summary at hand
        DesignSystemCourseProgressOverviewComponent overview = inflate(R.layout.design_system_course_progress_overview);
        // The summary argument is null. The percentage becomes "42% complete", and the deadline
        // instant 2024-03-05T14:00Z is expected as "Complete by: 03/05/2024", joined by " | ".
        overview.setData("Texas Driver Education", 42, new JSONObject("{\"date\":\"2024-03-05T14:00:00.000Z\"}"), null);
        assertEquals("Texas Driver Education", text(overview, R.id.bannerTitleText));
        assertEquals("42% complete | Complete by: 03/05/2024", text(overview, R.id.progressText));

        // quiz result panel: status, explanation, navigation
        DesignSystemQuizResultComponent result = inflate(R.layout.design_system_quiz_result);
        // true gives the "Correct" text on the positive gradient, and false gives "Incorrect" on
        // the negative one.
        result.setContent(true, "Signal before every lane change.");
        assertEquals("Correct", text(result, R.id.resultStatus));
        assertEquals("Signal before every lane change.", text(result, R.id.resultExplanation));
        assertBackground(mContext, R.drawable.positive_gradient_floating, result);
        result.setContent(false, "Look again.");
        assertEquals("Incorrect", text(result, R.id.resultStatus));
        assertBackground(mContext, R.drawable.negative_gradient_floating, result);
        View forward = result.findViewById(R.id.designSystemCourseNavForwardComponent);
        View back = result.findViewById(R.id.designSystemCourseNavBackComponent);
        // Each flag shows its button when true and hides it as GONE, not INVISIBLE, when false.
        result.setNavigation(true, false);
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
        result.setNavigation(false, true);
        assertEquals(View.GONE, forward.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        // simple list item: text only, then with a title
        DesignSystemSimpleListItemComponent item = inflate(R.layout.design_system_simple_list_item);
        Drawable icon = mContext.getDrawable(R.drawable.icon_correct);
        // init shows only the text, hides the title as GONE and tints the icon. initWithTitle then
        // takes the title and text from the JSON "title" and "description" and shows the title.
        item.init("Bring your permit", icon, ColorStateList.valueOf(color(R.color.positive)));
        assertEquals("Bring your permit", text(item, R.id.listItemText));
        assertEquals(View.GONE, item.findViewById(R.id.listItemTitle).getVisibility());
        assertEquals(color(R.color.positive), item.findViewById(R.id.listIcon).getBackgroundTintList().getDefaultColor());
        item.initWithTitle(new JSONObject("{\"title\":\"Permit\",\"description\":\"Bring it to the test.\"}"), icon,
                ColorStateList.valueOf(color(R.color.negative)));
        assertEquals(View.VISIBLE, item.findViewById(R.id.listItemTitle).getVisibility());
        assertEquals("Permit", text(item, R.id.listItemTitle));
        assertEquals("Bring it to the test.", text(item, R.id.listItemText));

        // toggle button: its customFont, and icon and tint following checked
        DesignSystemToggleButtonComponent toggle = inflate(R.layout.design_system_toggle_button);
        // The layout's font attribute must resolve to the very Typeface instance FontUtil gives
        // for nunito_sans_bold.
        assertNotNull(toggle.getTypeface());
        assertSame(FontUtil.getInstance().getTypeface("nunito_sans_bold"), toggle.getTypeface());
        // Tints are passed as theme attributes, so the expected colours are what AppTheme maps
        // them to: defaultD to R.color.defaultD and colorAccent to R.color.confident.
        toggle.setOffIcon(R.drawable.icon_incorrect_white, R.attr.defaultD);
        toggle.setOnIcon(R.drawable.icon_correct, R.attr.colorAccent);
        // Before any setChecked call, the toggle is unchecked and shows the off icon.
        assertBackground(RuntimeEnvironment.getApplication(), R.drawable.icon_incorrect_white, toggle);
        toggle.setChecked(true);
        assertBackground(RuntimeEnvironment.getApplication(), R.drawable.icon_correct, toggle);
        assertEquals(color(R.color.confident), toggle.getBackgroundTintList().getDefaultColor());
        toggle.setChecked(false);
        assertBackground(RuntimeEnvironment.getApplication(), R.drawable.icon_incorrect_white, toggle);
        assertEquals(color(R.color.defaultD), toggle.getBackgroundTintList().getDefaultColor());

        // sticky pager: a swipe is not taken
        DesignSystemViewPagerSticky pager = inflate(R.layout.design_system_view_pager_sticky);
        // Three plain pages, so there is a page past the first for a left swipe to reach.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(mContext);
                container.addView(page);
                return page;
            }
        });
        // A measured 400x400 layout gives the pager a page width for the drag below to be judged
        // against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart at x = 380 - 170i: down at 380, move at 210, up at 40, all at
            // y 200. That is a 340-pixel leftward drag across a 400-pixel page, and the pager must
            // consume none of the three events.
            assertFalse(pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, actions[i], 380 - 170 * i, 200, 0)));
        }
        // After the drag, the pager is still on page 0.
        assertEquals(0, pager.getCurrentItem());
    }
}
