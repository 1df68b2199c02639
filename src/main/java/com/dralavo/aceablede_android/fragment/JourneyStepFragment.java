package com.dralavo.aceablede_android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.journey.JourneyStep;
import com.dralavo.aceablede_android.ui.JourneyStepButton;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one journey step by index, looked up afresh from JourneyManager each time. The hosting
 * activity must implement IStepFragmentListener, or clicks reach no one.
 */
public class JourneyStepFragment extends Fragment implements View.OnClickListener
{
    //NOTE: The following is a structure to pass data back to the activity that created the fragment.
    public interface IStepFragmentListener
    {
        /**
         * Receives this fragment's step index, not a position in any other list.
         */
        void onActionButtonClicked(int stepIndex);
        /**
         * linkIndex is the entry's position in step.getLinkEntries(), bounds-checked before this
         * is called.
         */
        void onStepFragmentLinkClicked(final JourneyStep step, int linkIndex);
    }

    /**
     * Key shared by the creation arguments and the saved state, so both restore the same field.
     */
    private static final String STEP_INDEX = "stepIndex";

    private JourneyStepButton mActionButton = null;
    private JourneyStepButton mLogicButton = null;
    private List<Button> mLinkButtons = null;
    private IStepFragmentListener mListener = null;
    private LinearLayout mLinkLayout = null;
    private ScrollView mFragmentScrollView = null;
    private TextView mStatusText = null;
    private TextView mTitleText = null;
    private WebView mContentWebView = null; //NOTE: used to allow inline basic HTML formatting.

    /**
     * -1 means no step index is known yet, and handleLinkButtonClicked then ignores clicks.
     */
    private int mStepIndex = -1;

    /*
        JourneyStepFragment newInstance:
            Constructor for the step fragment object that accepts a step index.

            Returns: JourneyStepFragment object if successful.
     */
    public static JourneyStepFragment newInstance(int stepIndex)
    {
        // The index goes through arguments so that it survives the fragment being recreated by the
        // framework.
        Bundle args = new Bundle();
        args.putInt(STEP_INDEX, stepIndex);
        JourneyStepFragment jsf = new JourneyStepFragment();
        jsf.setArguments(args);
        return jsf;
    }

    /*
        onCreateView
            Create and initialize the step fragment view and load its visuals if successful.

            Returns: Step fragment view, or null if there is no step at this index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Saved state is read after the arguments so that it overrides them on a rebuild.
        if (getArguments() != null)
            mStepIndex = getArguments().getInt(STEP_INDEX, -1);

        //NOTE: take care of the case where the fragment is being rebuilt due to configuration change.
        //: in this case we saved the step index in the rebuild bundle so that it can now be restored
        //: to mStepIndex.
        if (savedInstanceState != null)
            mStepIndex = savedInstanceState.getInt(STEP_INDEX, -1);

        View fragView = null;

        // With no step at this index the method returns null, and the fragment shows no view.
        JourneyStep step = JourneyManager.getInstance().getStep(mStepIndex);
        if (step != null)
        {
            //NOTE: use our respective layout file to create the view for this fragment
            fragView = inflater.inflate(R.layout.fragment_journey_step, container, false);
            // Each view below is checked for null, so a layout that lacks one of them still builds
            // the rest.
            if (fragView != null)
            {
                //NOTE: cache a pointer to the action button so that we can enable/disable as needed
                mActionButton = fragView.findViewById(R.id.actionButton);
                if (mActionButton != null)
                    mActionButton.setOnClickListener(this);

                //NOTE: capture a pointer to the logic button, if any.
                mLogicButton = fragView.findViewById(R.id.logicButton);

                //NOTE: cache the layout in the step's layout which should be loaded with link entries, if any.
                mLinkLayout = fragView.findViewById(R.id.linkLayout);

                //NOTE: get a pointer to the overall vertical scrolling scroll view.
                mFragmentScrollView = fragView.findViewById(R.id.fragmentScrollView);

                //NOTE: cache pointers to the step fragment's status and title text items
                mStatusText = fragView.findViewById(R.id.statusText);
                // Only the action button is wired here; link buttons get their listener when they
                // are built in updateStepInformation.
                mTitleText = fragView.findViewById(R.id.titleText);

                //NOTE: cache pointer to step fragment web view
                mContentWebView = fragView.findViewById(R.id.stepWebView);
                // Transparent so that the layout's background shows behind the HTML content.
                if (mContentWebView != null)
                    mContentWebView.setBackgroundColor(Color.TRANSPARENT);

                //NOTE: update the info/visuals of this step fragment view
                updateStepInformation();
            }
        }

        // Null whenever no step was found.
        return fragView;
    }

    /*
        onAttach
            Setup the step fragment on attach to the fragment builder.
     */
    @Override
    public void onAttach(Context context)
    {
        // Without the listener, clicks are still taken but nothing is forwarded.
        super.onAttach(context);
        try
        {
            // A host that does not implement the interface is only logged, and mListener stays
            // null.
            mListener = (IStepFragmentListener)context;
        }
        catch (ClassCastException e)
        {
            LogUtil.logException(e);
        }
    }

    /*
        onDetach:
            Clean up the step fragment and reset/release data caches and variables.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        // References are dropped here so the fragment holds no views or host after it is detached.
        mListener = null;

        if (mActionButton != null)
        {
            mActionButton.setOnClickListener(null);
            mActionButton = null;
        }

        if (mContentWebView != null)
        {
            // Passing false clears only in-memory cache, leaving files on disk.
            mContentWebView.clearCache(false);
            mContentWebView = null;
        }

        // Unhooks every created link button so none can call back into this fragment.
        if (mLinkButtons != null)
        {
            for(Button it : mLinkButtons )
            {
                if (it != null)
                    it.setOnClickListener(null);
            }
            mLinkButtons.clear();
            mLinkButtons = null;
        }
    }

    /*
        onSaveInstanceState:
            Save the fragment state on a rebuild.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored before the super call so a rebuilt fragment gets the same step back.
        outState.putInt(STEP_INDEX, mStepIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view)
    {
        // Every link button shares R.id.linkButton, so they are told apart by their tags.
        int id = view.getId();
        switch (id)
        {
            case R.id.actionButton:
            {
                if (mListener != null)
                    mListener.onActionButtonClicked(mStepIndex);
                break;
            }

            case R.id.linkButton:
            {
                handleLinkButtonClicked(view);
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /*
        handleLinkButtonClicked(View view)
            Setup to handle a user click event on a link button.
    */
    private void handleLinkButtonClicked(View view)
    {
        // The tag holds the link entry index as an Integer set in updateStepInformation.
        if ((view != null) && (view.getTag() != null) && (mStepIndex != -1))
        {
            JourneyStep step = JourneyManager.getInstance().getStep(mStepIndex);
            if (step != null)
            {
                // Negative indexes are never set as tags, so only the upper bound is checked
                // below.
                int linkIndex = (int)view.getTag();
                List<JourneyStep.StepLinkEntry> linkEntries = step.getLinkEntries();
                // Checked against the live entries in case the step's links changed after the
                // buttons were built.
                if (!linkEntries.isEmpty() && (linkIndex < linkEntries.size()) && (linkEntries.get(linkIndex) != null))
                {
                    if (mListener != null)
                        mListener.onStepFragmentLinkClicked( step, linkIndex );

                }
            }
        }
    }

    /*
        updateStepInformation()
            Setup to update the step routine and display onscreen the progressive step information.
    */
    public void updateStepInformation()
    {
        //NOTE: get the step at this step index
        JourneyStep step = JourneyManager.getInstance().getStep(mStepIndex);
        if (step != null)
        {
            // Logic steps show the logic button in place of the action button; the two are swapped
            // in visibility.
            boolean bIsLogic = step.getType().equals("LOGIC");

            //NOTE: update action button display
            if (mActionButton != null)
            {
                // Locked non-logic steps are dimmed to half opacity; logic steps stay fully
                // opaque.
                mActionButton.setAlpha((!bIsLogic && step.isLocked()) ? 0.5f : 1.0f);
                mActionButton.setComplete(step.isComplete());
                mActionButton.setEnabled(!step.isLocked());
                mActionButton.setSelected(true);
                mActionButton.setVisibility(bIsLogic ? View.INVISIBLE : View.VISIBLE);
            }

            //NOTE: update logic button, if any
            if (mLogicButton != null)
            {
                mLogicButton.setComplete(step.isComplete());
                mLogicButton.setSelected(true);
                mLogicButton.setVisibility(bIsLogic ? View.VISIBLE : View.INVISIBLE);
            }

            //NOTE: update the user-visible step fragment info
            if (mContentWebView != null)
            {
                List<JourneyStep.StepFragmentEntry> fragmentEntries = step.getFragmentEntries();
                // With no fragment entries the web view keeps whatever it last showed.
                if (!fragmentEntries.isEmpty())
                {
                    //NOTE: only the first entry is rendered.
                    String updatedContentHtml = fragmentEntries.get(0).getContent();

                    //NOTE: turn the bare support address link into a mailto link.
                    if (updatedContentHtml.contains("<a href=support@company.example target=_blank title=support@company.example>support@company.example</a>"))
                    {
                        // The replacement runs on the original content, which is fine because
                        // nothing else has changed it yet.
                        updatedContentHtml = fragmentEntries.get(0).getContent().replace("<a href=support@company.example target=_blank title=support@company.example>support@company.example</a>",
                                                                                            "<a href=mailto:support@company.example target=_blank title=support@company.example>support@company.example</a>");}

                    //NOTE: prepend the contents of the step info html with a link to the required
                    //: stylesheet (in assets). this is to enable in-line html formatting of content.
                    updatedContentHtml = UIManager.applyCssToContentHtml( getActivity(), updatedContentHtml );

                    WebSettings ws = mContentWebView.getSettings();
                    ws.setDefaultTextEncodingName("utf-8");
                    // The asset base URL lets the stylesheet link added above resolve to files
                    // under assets.
                    mContentWebView.loadDataWithBaseURL( "file:///android_asset/", updatedContentHtml, "text/html", "utf-8", null );

                    // Each reload starts at the top instead of keeping the previous step's scroll
                    // position.
                    mContentWebView.scrollTo(0, 0);
                }
            }

            //NOTE: update the link layout, if any
            if (mLinkLayout != null)
            {
                List<JourneyStep.StepLinkEntry> linkEntries = step.getLinkEntries();
                // With no entries, buttons from an earlier call stay in the layout and only the
                // visibility changes below.
                if (!linkEntries.isEmpty())
                {
                    Context ctx = getContext();
                    LayoutInflater inflater = LayoutInflater.from(ctx);
                    if (inflater != null)
                    {
                        // Created on first use and reused after that.
                        if (mLinkButtons == null)
                            mLinkButtons = new ArrayList<>();

                        //NOTE: clear out the prior buttons, if any.
                        mLinkButtons.clear();
                        mLinkLayout.removeAllViews();

                        //NOTE: create new buttons (if any) for this set of link entries
                        for(int idx = 0; idx < linkEntries.size(); ++idx)
                        {
                            // The loop index idx becomes the button tag, so tags match positions
                            // in getLinkEntries() even when entries are skipped.
                            JourneyStep.StepLinkEntry linkEntry = linkEntries.get(idx);
                            if (linkEntry != null)
                            {
                                //NOTE: load the layout required for adding a button to the display
                                View view = inflater.inflate( R.layout.layout_journey_link_entry, null );
                                if (view != null)
                                {
                                    Button linkButton = view.findViewById(R.id.linkButton);
                                    // An entry titled "Resume Course" gets no button, yet it still
                                    // counts toward the visibility check below.
                                    if (linkButton != null && !linkEntry.getTitle().equals("Resume Course"))
                                    {
                                        linkButton.setOnClickListener( this );
                                        linkButton.setTag( idx );
                                        linkButton.setText( linkEntry.getTitle() );
                                        mLinkButtons.add( linkButton );
                                        mLinkLayout.addView( view );
                                    }
                                }
                            }
                        }
                    }
                }

                //NOTE: adjust link layout display visibility, based on whether there are link entries to display
                mLinkLayout.setVisibility( linkEntries.isEmpty() ? View.GONE : View.VISIBLE );
            }

            //NOTE: reset the scroll position to the top.
            if (mFragmentScrollView != null)
                mFragmentScrollView.scrollTo( 0, 0 );

            //NOTE: update the overall onscreen fragment view title and status
            if (mTitleText != null)
            {
                // The same dimming rule as the action button: only locked non-logic steps are
                // shown at half opacity.
                mTitleText.setAlpha((bIsLogic || !step.isLocked()) ? 1.0f : 0.5f);
                mTitleText.setText(step.getTitle());
            }
            if (mStatusText != null)
                mStatusText.setText(step.getStatus());
        }
    }
}
