package com.dralavo.aceablede_android.ui;

import android.content.Context;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestUITemplate;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Server-driven UI templates (e.g. "ONBOARD_WELCOME") and the stylesheet for content HTML. */
public class UIManager {
    /**
     * Templates are keyed by type only. The variant and productId are not part of the key, so the
     * latest request for a type wins.
     */
    private final Map<String, JSONObject> mTemplates = new HashMap<>();

    public static UIManager getInstance() {
        return DralavoApplication.getInstance().getUIManager();
    }

    /**
     * Asks for the template of a type / variant (productId "null" when it is for no product).
     * Calls back true when the server has one; getUITemplate(type) then returns it.
     */
    public void requestUITemplate(final String type, String variant, String productId, final AceCallback<Boolean> callback) {
        new ApiRequestUITemplate(type, variant, productId, (retval, error) -> {
            boolean available = JSONUtil.getBoolean(retval, "available");
            // An answer with no template removes the cached one, so getUITemplate never returns an
            // older template for that type.
            if (available) {
                mTemplates.put(type, JSONUtil.getJSONObject(retval, "template"));
            } else {
                mTemplates.remove(type);
            }
            // The callback's result is template availability, not request success, so a false can
            // still come with "null" as the error.
            callback.invoke(available, AceApiError.messageOf(error));
        }).execute();
    }

    /** @return {"title","body","primaryButtonText","secondaryButtonText"} of the type, or null */
    public JSONObject getUITemplate(String type) {
        return mTemplates.get(type);
    }

    public void clearData() {
        mTemplates.clear();
    }

    /** Prepends the link to the content stylesheet (assets/css/content.css) to content HTML. */
    public static String applyCssToContentHtml(Context context, String html) {
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/content.css\" />" + html;
    }
}
