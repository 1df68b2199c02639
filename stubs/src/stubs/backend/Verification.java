// Stand-in for the app's backend server, which can't be had here: the identity checks at sign-in of the backend
// stand-in (BackendServer). A question or SMS code per account; the first miss (wrong answer or timeout) reissues,
// the second locks the course.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubs.backend.BackendServer.put;

final class Verification {

    private Verification() {
    }

    private static boolean isSms(JSONObject account) {
        return account.optString("questionType", "QUESTION").equals("SMS");
    }

    private static JSONObject question(BackendServer server, JSONObject account) {
        JSONArray questions = server.seed().optJSONArray("questions");
        return questions.optJSONObject(account.optInt("vIndex") % questions.length());
    }

    /** The question the account has to answer now. */
    private static JSONObject current(BackendServer server, JSONObject account) {
        JSONObject info = new JSONObject();
        if (isSms(account)) {
            String phone = account.optString("phone");
            put(info, "id", "sms-" + account.optString("userId"));
            put(info, "questionType", "SMS");
            put(info, "question", "Enter the 4-digit code we sent to the phone ending in "
                    + phone.substring(Math.max(0, phone.length() - 4)));
            put(info, "answers", new JSONArray());
            put(info, "timeLimit", 300);
        } else {
            JSONObject question = question(server, account);
            put(info, "id", question.optString("id"));
            put(info, "questionType", "QUESTION");
            put(info, "question", question.optString("question"));
            put(info, "answers", question.optJSONArray("answers"));
            put(info, "timeLimit", question.optInt("timeLimit"));
        }
        put(info, "pageId", "SIGN_IN");
        return info;
    }

    private static void checkLocation(JSONObject req) {
        if (!req.optString("location", "SIGN_IN").equals("SIGN_IN")) {
            throw new BackendServer.Fail(400, "Unknown verification location");
        }
    }

    static JSONObject info(BackendServer server, JSONObject account, JSONObject req) {
        checkLocation(req);
        if (account.optBoolean("vLocked")) throw new BackendServer.Fail(403, "Your course is locked. Please contact support.");
        return current(server, account);
    }

    /** Grades an answer (or a timeout, which counts as a miss) to the current question. */
    static JSONObject grade(BackendServer server, JSONObject account, JSONObject req, boolean timeout) {
        checkLocation(req);
        JSONObject info = current(server, account);
        if (!info.optString("id").equals(req.optString("id"))) {
            throw new BackendServer.Fail(400, "This question is no longer valid");
        }
        boolean sms = isSms(account);
        String result;
        String message = null;
        if (account.optBoolean("vLocked")) {
            result = "COURSE_LOCKED";
        } else if (!timeout && (sms ? account.optString("smsCode", "").equals(req.optString("answerId")) && account.has("smsCode")
                : question(server, account).optString("correct").equals(req.optString("answerId")))) {
            result = "NONE";
            put(account, "vMisses", 0);
        } else {
            put(account, "vMisses", account.optInt("vMisses") + 1);
            if (account.optInt("vMisses") >= 2) {
                put(account, "vLocked", true);
                result = "COURSE_LOCKED";
            } else {
                result = "QUESTION_REISSUED";
                if (!sms) put(account, "vIndex", account.optInt("vIndex") + 1);
                message = timeout ? "Time ran out. Please answer a new question. You have one remaining attempt."
                        : sms ? "Please check the code and try again. You have one remaining attempt to enter a correct code."
                        : "That answer was incorrect. Please answer a new question. You have one remaining attempt.";
            }
        }
        JSONObject penalty = null;
        if (result.equals("COURSE_LOCKED")) {
            message = "Your course has been locked after two missed identity checks. Please contact support.";
        }
        if (message != null) {
            penalty = new JSONObject();
            put(penalty, "message", message);
            put(penalty, "isSignOut", sms && result.equals("COURSE_LOCKED"));
        }
        JSONObject next = result.equals("COURSE_LOCKED") ? null : current(server, account);
        if (next != null && penalty != null) put(next, "penaltySummary", penalty);
        JSONObject grade = new JSONObject();
        put(grade, "result", result);
        put(grade, "menuType", result.equals("COURSE_LOCKED") ? "COURSE_LOCKED" : JSONObject.NULL);
        put(grade, "penaltySummary", penalty == null ? JSONObject.NULL : penalty);
        put(grade, "info", next == null ? JSONObject.NULL : next);
        return grade;
    }
}
