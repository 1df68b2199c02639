package com.dralavo.aceablede_android.fragment.onboarding;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/**
 * Base of the onboarding screens, with the helpers they share.
 */
public abstract class DralavoOnboardingFragment extends Fragment {

    /** The screen's name in analytics events. */
    public abstract String getAnalyticName();

    /** The host as its listener, or null when it is not one (or the fragment is detached). */
    protected IOnboardingFragmentListener getListener() {
        // getActivity() is null once the fragment is detached. instanceof is then false, so
        // callers get null.
        if (getActivity() instanceof IOnboardingFragmentListener) {
            return (IOnboardingFragmentListener) getActivity();
        }
        return null;
    }

    /** Makes the view's backButton, if it has one, call onBackButtonClicked. */
    protected void bindBackButton(View view) {
        View backButton = view.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                // The listener is looked up at click time, so a tap after detach is ignored.
                if (getListener() != null) getListener().onBackButtonClicked();
            });
        }
    }

    /**
     * Fills titleText, bodyText, primaryButton and secondaryButton with the texts of the UI
     * template of the given type; views the layout lacks and texts the template lacks are skipped.
     */
    protected void showTemplate(View view, String templateType) {
        JSONObject template = UIManager.getInstance().getUITemplate(templateType);
        setTemplateText(view, R.id.titleText, template, "title");
        setTemplateText(view, R.id.bodyText, template, "body");
        setTemplateText(view, R.id.primaryButton, template, "primaryButtonText");
        setTemplateText(view, R.id.secondaryButton, template, "secondaryButtonText");
    }

    private static void setTemplateText(View view, int id, JSONObject template, String key) {
        TextView textView = view.findViewById(id);
        String text = JSONUtil.getString(template, key);
        // JSONUtil gives the string "null" for a missing text. The layout's own text then stays. A
        // template text that is literally "null" is skipped too.
        if ((textView != null) && !text.equals("null")) {
            textView.setText(text);
        }
    }
}
