/*
 * Checks the quiz prototypes that PrototypeActivity hosts, chosen by the prototypeType extra, by
 * reading and tapping the button rows of two layouts: the answer bank and the answer slots.
 * Placing an item takes two taps, first on its row and then on a target slot. texts reads a layout
 * back in row order, so each step compares whole lists. gradesAndClears runs the shared grading
 * and clearing checks for any type; each test then checks its type's starting layout and where a
 * text pushed out of a slot ends up in the bank.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.activity.PrototypeActivity.EPrototypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three quiz prototypes in their host: place, swap, return to the bank, grade, clear, continue, toolbar. */
@RunWith(RobolectricTestRunner.class)
public class PrototypeActivityTest {

    /**
     * The ten bank texts in starting order; START.get(3) and START.get(5) are the texts the
     * returned-text case moves.
     */
    private static final List<String> START = Arrays.asList("List the data needed", "Determine the highest and best use",
            "Estimate property value using applicable approaches", "Complete and present the value report",
            "Consult with broker on fair market value", "State the objective", "Gather and record data",
            "Estimate the land value", "Reconcile the final value estimate", "Create a survey of the land");
    /**
     * The eight texts in graded order; START.get(4) and START.get(9) are the two bank texts not in
     * it.
     */
    private static final List<String> CORRECT = Arrays.asList("State the objective", "List the data needed",
            "Gather and record data", "Determine the highest and best use", "Estimate the land value",
            "Estimate property value using applicable approaches", "Reconcile the final value estimate",
            "Complete and present the value report");
    private static final int BANK = R.id.answerBankAreaLayout;
    private static final int SLOTS = R.id.buttonLayout;

    private PrototypeActivity mActivity;

    private void start(EPrototypeType type) {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrototypeActivity.class).putExtra("prototypeType", type);
        mActivity = Robolectric.buildActivity(PrototypeActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the layouts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView button(int layout, int row) {
        // Each row is a container, and its tappable text is the child with the design-system
        // component id.
        return ((ViewGroup) mActivity.findViewById(layout)).getChildAt(row).findViewById(R.id.designSystemTextButtonComponent);
    }

    /** The button texts of the bank's rows or the answer slots, in order. */
    private List<String> texts(int layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) mActivity.findViewById(layout)).getChildCount(); i++) {
            texts.add(button(layout, i).getText().toString());
        }
        return texts;
    }

    /** Taps the row holding text (in the bank, else in a slot), then the slot at index slot. */
    private void place(String text, int slot) {
        // Looks in the bank first; when the text is not there, indexOf gives -1 and the row is
        // taken from the slots instead, so moving a text from one slot to another uses the same
        // call.
        int row = texts(BANK).indexOf(text);
        (row >= 0 ? button(BANK, row) : button(SLOTS, texts(SLOTS).indexOf(text))).performClick();
        // The second tap lands on the target slot; a filled slot swaps or returns its text, as the
        // tests check.
        button(SLOTS, slot).performClick();
    }

    private String submit() {
        mActivity.findViewById(R.id.submitAnswerButton).performClick();
        // Every submit must show the result container; its status text is what gets graded.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.questionResultContainer).getVisibility());
        return ((TextView) mActivity.findViewById(R.id.resultStatus)).getText().toString();
    }

    /** Correct order graded Correct, two slots swapped Incorrect, continue hides the result, Clear restores the start. */
    private void gradesAndClears(EPrototypeType type) {
        start(type);
        assertTrue(mActivity.findViewById(R.id.toolbarLayout).findViewById(R.id.toolbarNavigationButton) != null);
        List<String> bank = texts(BANK);
        List<String> slots = texts(SLOTS);
        // Places CORRECT.get(i) into slot i, taking each text from wherever it currently sits.
        for (int i = 0; i < CORRECT.size(); i++) {
            place(CORRECT.get(i), i);
        }
        assertEquals("Correct", submit());
        // Moving CORRECT.get(1) from slot 1 into slot 0 swaps the two, so the order is no longer
        // correct.
        place(CORRECT.get(1), 0);
        assertEquals(CORRECT.get(1), button(SLOTS, 0).getText().toString());
        assertEquals("Incorrect", submit());
        // The result container is only seen as hidden after the looper idles.
        mActivity.findViewById(R.id.continueProgressButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.questionResultContainer).getVisibility());
        button(BANK, 0).performClick();   // a highlight left when clearing goes with the old rows
        mActivity.findViewById(R.id.clearAnswerButton).performClick();
        assertEquals(bank, texts(BANK));
        assertEquals(slots, texts(SLOTS));
        button(BANK, 0).performClick();   // so the first tap after it highlights anew
        // The first tap after Clear must highlight the row in the confident colour.
        assertEquals(ContextCompat.getColor(mActivity, R.color.confident), button(BANK, 0).getCurrentTextColor());
        button(BANK, 0).performClick();
    }

    /** The returned-text case: the 4th bank item into slot 1, the 6th into slot 1, the returned text into slot 2. */
    private void returnedTextLeavesTheBanksLastRow() {
        place(START.get(3), 0);
        place(START.get(5), 0);
        // The bank started with 10 rows, two went to slot 0, and the displaced START.get(3) came
        // back, so 9 rows remain with it last at index 8.
        assertEquals(START.get(3), texts(BANK).get(8));
        // Placing it again, into slot 1, takes it back out of the bank, leaving START without the
        // two placed texts in their original order.
        place(START.get(3), 1);
        List<String> bank = new ArrayList<>(START);
        bank.removeAll(Arrays.asList(START.get(3), START.get(5)));
        assertEquals(bank, texts(BANK));
        assertEquals(Arrays.asList(START.get(5), START.get(3)), texts(SLOTS).subList(0, 2));
    }

    @Test
    public void listOrderFromBank() {
        // For this type the bank holds all of START after the clear.
        gradesAndClears(EPrototypeType.ORDER_FROM_BANK);
        assertEquals(START, texts(BANK));
        returnedTextLeavesTheBanksLastRow();

        // the toolbar goes back to the dashboard
        mActivity.findViewById(R.id.toolbarNavigationButton).performClick();
        // The toolbar navigation button starts DashboardActivity and finishes this one.
        Intent dash = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void listRevealNextBlank() {
        gradesAndClears(EPrototypeType.REVEAL_NEXT_BLANK);
        // This type shows one slot at first; after the two placements a third, empty slot has
        // appeared.
        assertEquals(1, texts(SLOTS).size());
        returnedTextLeavesTheBanksLastRow();
        assertEquals(Arrays.asList(START.get(5), START.get(3), ""), texts(SLOTS));
    }

    @Test
    public void listTapReorderFromBank() {
        gradesAndClears(EPrototypeType.TAP_REORDER_FROM_BANK);
        // This type starts with the first eight texts already in the slots and only the last two
        // in the bank.
        assertEquals(START.subList(8, 10), texts(BANK));
        assertEquals(START.subList(0, 8), texts(SLOTS));
        // each move into slot 1 sends the slot's text back; the bank's own last row stays through them all
        for (int i = 0; i < 11; i++) {
            List<String> bank = texts(BANK);
            // Takes the bank's first row unless that row is START.get(9), in which case it takes
            // the second; after 11 moves two rows remain, START.get(9) among them.
            place(bank.get(bank.get(0).equals(START.get(9)) ? 1 : 0), 0);
        }
        assertEquals(2, texts(BANK).size());
        assertTrue(texts(BANK).contains(START.get(9)));
    }
}
