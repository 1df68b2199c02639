// Stand-in for the app's backend server, which can't be had here: the blocking profile actions of the backend
// stand-in (BackendServer) and the server-side checks of a profile save.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static stubs.backend.BackendServer.put;

final class Profile {

    private static final List<String> NO_INPUT = Arrays.asList(
            "HEADER_INFORMATION", "CONTRACT_LIST", "HIDDEN", "STATIC_TEXT", "ICON_LINK", "ICON_LIST", "DOCUMENT_BUTTON");

    private Profile() {
    }

    private static JSONArray pending(JSONObject account) {
        JSONArray ids = account.optJSONArray("profileActions");
        if (ids == null) put(account, "profileActions", ids = new JSONArray());
        return ids;
    }

    private static JSONObject action(BackendServer server, String id) {
        JSONArray all = server.seed().optJSONArray("profileActions");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    /** The account's actions still to be done, in seed form. */
    static JSONArray actions(BackendServer server, JSONObject account) {
        JSONArray ids = pending(account);
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) result.put(action(server, ids.optString(i)));
        return result;
    }

    /**
     * Checks the form data against the action's fields: a required field must be non-empty, a value must match the
     * field's regex (whitespace stripped, found anywhere as the app checks it), a select one of its option keys and a
     * date MM/dd/yyyy; a group hidden by its visibility rule is skipped. An accepted save takes the action off the
     * account's list.
     */
    static JSONObject save(BackendServer server, JSONObject account, JSONObject req) {
        String actionId = req.optString("actionId");
        JSONArray ids = pending(account);
        int index = -1;
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(actionId)) index = i;
        }
        if (index < 0) throw new BackendServer.Fail(404, "Unknown profile action: " + actionId);
        JSONObject formData = req.optJSONObject("formData");
        if (formData == null) throw new BackendServer.Fail(400, "No form data");
        JSONObject action = action(server, actionId);
        JSONObject data = action.optJSONObject("data");
        JSONArray groups = data.has("groupData") ? data.optJSONArray("groupData") : data.optJSONArray("sections");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.optJSONObject(g);
            if (NO_INPUT.contains(group.optString("type")) || hidden(group, formData)) continue;
            JSONArray fields = group.optJSONArray("fields");
            for (int f = 0; fields != null && f < fields.length(); f++) {
                check(fields.optJSONObject(f), formData);
            }
        }
        ids.remove(index);
        JSONObject saved = account.optJSONObject("profile");
        if (saved == null) put(account, "profile", saved = new JSONObject());
        put(saved, actionId, formData);
        JSONObject result = new JSONObject();
        put(result, "remaining", ids.length());
        return result;
    }

    /** A group whose visibility rule ($eq: equal, else not equal) fails on the form data is hidden, so not required. */
    private static boolean hidden(JSONObject group, JSONObject formData) {
        JSONObject rule = group.optJSONObject("visibility");
        if (rule == null) return false;
        boolean equal = formData.optString(rule.optString("fieldKey")).equals(rule.optString("check"));
        return rule.optString("op").equals("$eq") != equal;
    }

    private static void check(JSONObject field, JSONObject formData) {
        String key = field.optString("type", "null");
        String inputType = field.optString("inputType", "null");
        if (key.equals("null") || NO_INPUT.contains(key) || NO_INPUT.contains(inputType)) return;
        String value = (formData.has(key) ? formData.optString(key) : field.optString("value", "")).trim();
        if (value.equals("null")) value = "";
        String label = field.optString("label", key);
        if (value.isEmpty()) {
            if (!field.optBoolean("optional")) throw new BackendServer.Fail(400, label + " is required");
            return;
        }
        boolean valid = true;
        if (field.has("regex")) {
            valid = Pattern.compile(field.optString("regex").replaceAll("\\s+", "")).matcher(value).find();
        }
        if (inputType.equals("SELECT")) {
            boolean known = false;
            JSONArray options = field.optJSONArray("optionMap");
            for (int i = 0; options != null && i < options.length(); i++) {
                known |= options.optJSONObject(i).optString("key").equals(value);
            }
            valid &= known;
        }
        if (inputType.equals("DATE")) {
            try {
                BackendServer.dateFormat("MM/dd/yyyy").parse(value);
            } catch (ParseException e) {
                valid = false;
            }
        }
        if (!valid) throw new BackendServer.Fail(400, label + " is not valid");
    }
}
