// Stand-in for the app's backend server, which can't be had here: a small HTTP + JSON server on localhost that does
// the work of every call the app makes (the paths are listed where they are dispatched below), from state it keeps in memory and
// the seed file /stubs/backend/seed.json. Every call is a POST of a JSON body; the session token comes in the
// X-Session-Token header; failures answer 4xx with {"message": "..."}.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class BackendServer {

    /** JVM-wide key (System.getProperties()) of the running HttpServer, shared by every class loader. */
    private static final String SERVER_KEY = "stubs.backend.server";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private static BackendServer sInstance;

    private HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mSessions = new HashMap<>();        // token -> account email
    private final Map<String, JSONObject> mAccounts = new HashMap<>();    // lower-case email -> account
    private final Map<String, JSONObject> mTemplates = new HashMap<>();   // type/variant -> template
    private JSONObject mSeed;
    private String mLastSmsCode = "null";
    private int mCounter;

    /** A refused call: HTTP status and message. */
    static class Fail extends RuntimeException {
        final int mStatus;
        final JSONObject mBody;

        Fail(int status, String message) {
            super(message);
            mStatus = status;
            mBody = new JSONObject();
            put(mBody, "message", message);
        }
    }

    /**
     * Starts the stand-in on the port once per JVM. When another class loader's copy is serving, that one is stopped
     * and this one binds the port, so the newest caller's instance answers.
     */
    public static BackendServer start(int port) {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(SERVER_KEY);
            if (sInstance != null && running == sInstance.mServer) {
                return sInstance;
            }
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            BackendServer backend = new BackendServer();
            backend.bind(port);
            System.getProperties().put(SERVER_KEY, backend.mServer);
            sInstance = backend;
            return backend;
        }
    }

    private void bind(int port) {
        reset();
        for (int attempt = 0; ; attempt++) {
            try {
                mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
                break;
            } catch (BindException e) {
                if (attempt >= 40) throw new IllegalStateException("Port " + port + " is in use", e);
                sleep(50);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread so the server's dispatcher thread is a daemon too and never keeps a JVM alive.
        Thread starter = new Thread(mServer::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Drops every session and change and loads the seed data again. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/seed.json")) {
            mSeed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("seed.json of the backend stand-in is missing or broken", e);
        }
        mSessions.clear();
        mAccounts.clear();
        mTemplates.clear();
        mLastSmsCode = "null";
        JSONArray accounts = mSeed.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            mAccounts.put(account.optString("email").toLowerCase(Locale.US), account);
        }
        JSONArray templates = mSeed.optJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.optJSONObject(i);
            mTemplates.put(template.optString("type") + "/" + template.optString("variant"), template);
        }
    }

    /** The code of the last SMS "sent" (no phone exists here), "null" before any. */
    public synchronized String lastSmsCode() {
        return mLastSmsCode;
    }

    /** Adds or replaces a UI template ({"title","body","primaryButtonText","secondaryButtonText"}) until reset(). */
    public synchronized void putTemplate(String type, String variant, JSONObject template) {
        mTemplates.put(type + "/" + variant, template);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) throw new Fail(405, "Use POST");
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
            synchronized (this) {
                body = String.valueOf(route(path, request, token));
            }
        } catch (Fail fail) {
            status = fail.mStatus;
            body = fail.mBody.toString();
        } catch (JSONException e) {
            status = 400;
            body = new Fail(400, "Malformed request: " + e.getMessage()).mBody.toString();
        } catch (RuntimeException e) {
            status = 500;
            body = new Fail(500, "Server error: " + e).mBody.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, JSONObject req, String token) {
        switch (path) {
            case "signup": return signup(req);
            case "signin": return signin(req);
            case "states": return states();
            case "productCourses": return productCourses(req.optString("state"));
            case "uiTemplate": return uiTemplate(req);
            default: break;
        }
        String email = token == null ? null : mSessions.get(token);
        if (email == null) throw new Fail(401, "Session expired");
        JSONObject account = mAccounts.get(email);
        switch (path) {
            case "logout":
                mSessions.remove(token);
                return new JSONObject();
            case "setCourse": return setCourse(account, req);
            case "parentEmail": return parentEmail(account, req);
            case "students": return students(account);
            case "course": return course(account, req.optString("courseId"));
            case "courseProgress": return courseProgress(account);
            case "dashcard": return steps(progressOwner(account, req.optString("progressId")));
            case "journey/complete": return completeStep(account, req.optString("stepId"));
            case "upsellCheck": return upsellCheck(account, req);
            case "upsellPurchase": return upsellPurchase(account, req);
            case "onboardUser": return onboardUser(account, req);
            case "inAppPurchase": return inAppPurchase(account, req);
            case "verification/info": return Verification.info(this, account, req);
            case "verification/grade": return Verification.grade(this, account, req, false);
            case "verification/timeout": return Verification.grade(this, account, req, true);
            case "sms/send": return sendSms(account, req);
            case "counties": return counties(req.optString("state"));
            case "schools": return schools(account);
            case "profile/actions": return Profile.actions(this, account);
            case "profile/save": return Profile.save(this, account, req);
            case "test": return test(account, req);
            default: throw new Fail(404, "No such call: /" + path);
        }
    }

    // ---- accounts and sessions ----

    private JSONObject signup(JSONObject req) {
        String email = req.optString("email").trim();
        String password = req.optString("password");
        if (!EMAIL.matcher(email).matches()) throw new Fail(400, "Invalid email");
        if (password.length() < 8) throw new Fail(400, "Password must be at least 8 characters");
        if (mAccounts.containsKey(email.toLowerCase(Locale.US))) throw new Fail(409, "User Already Exists");
        JSONObject account = new JSONObject();
        put(account, "userId", "u-" + (++mCounter) + "-" + hex(4));
        put(account, "email", email);
        put(account, "password", password);
        put(account, "name", req.optString("name"));
        put(account, "phone", req.optString("phone"));
        put(account, "accountType", "student");
        put(account, "identityClaimantId", "null");
        put(account, "verifySignin", false);
        put(account, "courseId", "null");
        put(account, "progressId", "null");
        mAccounts.put(email.toLowerCase(Locale.US), account);
        return session(account);
    }

    private JSONObject signin(JSONObject req) {
        JSONObject account = mAccounts.get(req.optString("email").trim().toLowerCase(Locale.US));
        if (account == null || !account.optString("password").equals(req.optString("password"))) {
            throw new Fail(401, "Incorrect email or password");
        }
        return session(account);
    }

    private JSONObject session(JSONObject account) {
        String token = "sess_" + hex(16);
        mSessions.put(token, account.optString("email").toLowerCase(Locale.US));
        JSONObject accountInfo = new JSONObject();
        put(accountInfo, "accountType", account.optString("accountType"));
        put(accountInfo, "identityClaimantId", account.optString("identityClaimantId", "null"));
        put(accountInfo, "verifySignin", account.optBoolean("verifySignin"));
        JSONObject session = userResponse(account);
        put(session, "sessionToken", token);
        put(session, "account", accountInfo);
        put(session, "contracts", new JSONArray());
        return session;
    }

    private JSONObject userResponse(JSONObject account) {
        JSONObject user = new JSONObject();
        put(user, "userId", account.optString("userId"));
        put(user, "username", account.optString("email"));
        put(user, "email", account.optString("email"));
        put(user, "preferredName", account.optString("name"));
        put(user, "courseId", account.optString("courseId", "null"));
        put(user, "progressId", account.optString("progressId", "null"));
        put(user, "phoneNumber", account.optString("phone"));
        JSONObject response = new JSONObject();
        put(response, "user", user);
        return response;
    }

    // ---- catalogue ----

    private JSONArray states() {
        JSONArray states = mSeed.optJSONArray("states");
        JSONArray result = new JSONArray();
        for (int i = 0; i < states.length(); i++) {
            JSONObject seeded = states.optJSONObject(i);
            JSONObject state = new JSONObject();
            put(state, "code", seeded.optString("code"));
            put(state, "name", seeded.optString("name"));
            put(state, "available", productCourses(seeded.optString("code")).length() > 0);
            result.put(state);
        }
        return result;
    }

    private JSONArray productCourses(String state) {
        JSONArray all = mSeed.optJSONArray("productCourses");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("state").equalsIgnoreCase(state)) result.put(all.optJSONObject(i));
        }
        return result;
    }

    private JSONObject productCourse(String id) {
        JSONArray all = mSeed.optJSONArray("productCourses");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    JSONObject courseOf(String courseId) {
        JSONObject course = mSeed.optJSONObject("courses").optJSONObject(courseId);
        if (course == null) throw new Fail(404, "Course not found");
        return course;
    }

    /** A template is there when seeded or put; a paid-only one only for a product course that is not free. */
    private JSONObject uiTemplate(JSONObject req) {
        JSONObject template = mTemplates.get(req.optString("type") + "/" + req.optString("variant"));
        JSONObject product = productCourse(req.optString("productId"));
        if (template != null && template.optBoolean("paidOnly") && (product == null || product.optBoolean("free"))) {
            template = null;
        }
        JSONObject response = new JSONObject();
        put(response, "available", template != null);
        if (template == null) {
            put(response, "template", JSONObject.NULL);
            return response;
        }
        JSONObject result = new JSONObject();
        for (String key : new String[] {"title", "body", "primaryButtonText", "secondaryButtonText"}) {
            String text = template.optString(key, "null");
            if (product != null) {
                text = text.replace("{course}", product.optString("name")).replace("{price}", product.optString("price"));
            }
            put(result, key, text);
        }
        put(response, "template", result);
        return response;
    }

    private JSONArray counties(String state) {
        JSONArray counties = mSeed.optJSONObject("counties").optJSONArray(state);
        if (counties == null) throw new Fail(404, "Unknown state: " + state);
        return counties;
    }

    /** Schools in the state of the caller's course. */
    private JSONArray schools(JSONObject account) {
        String state = account.optString("courseId", "null").equals("null")
                ? "" : courseOf(account.optString("courseId")).optString("courseState");
        JSONArray all = mSeed.optJSONArray("schools");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject school = all.optJSONObject(i);
            if (school.optString("state").equals(state)) {
                JSONObject entry = new JSONObject();
                put(entry, "name", school.optString("name"));
                put(entry, "city", school.optString("city"));
                result.put(entry);
            }
        }
        return result;
    }

    // ---- enrolment, course and journey ----

    private void enroll(JSONObject account, String courseId) {
        courseOf(courseId);
        put(account, "courseId", courseId);
        put(account, "progressId", "p-" + account.optString("userId") + "-" + courseId);
        put(account, "completed", new JSONArray());
        put(account, "enrolled", format(new Date()));
    }

    private JSONObject setCourse(JSONObject account, JSONObject req) {
        String role = req.optString("role");
        if (!role.equals("student") && !role.equals("parent")) throw new Fail(400, "Unknown role: " + role);
        enroll(account, req.optString("courseId"));
        put(account, "accountType", role);
        return userResponse(account);
    }

    private JSONObject parentEmail(JSONObject account, JSONObject req) {
        String email = req.optString("parentEmail").trim();
        if (!EMAIL.matcher(email).matches()) throw new Fail(400, "Invalid email");
        JSONObject parent = new JSONObject();
        put(parent, "parentFirstName", req.optString("parentName").trim().split("\\s+")[0]);
        put(parent, "parentEmail", email);
        put(parent, "parentPhone", req.optString("parentPhone"));
        put(parent, "emailId", req.optString("emailId"));
        put(account, "parentInformation", parent);
        return new JSONObject();
    }

    private JSONArray students(JSONObject account) {
        if (!account.optString("accountType").equals("parent")) throw new Fail(403, "Only parent accounts have students");
        JSONArray emails = account.optJSONArray("students");
        JSONArray result = new JSONArray();
        for (int i = 0; emails != null && i < emails.length(); i++) {
            JSONObject student = mAccounts.get(emails.optString(i));
            JSONObject entry = new JSONObject();
            put(entry, "userId", student.optString("userId"));
            put(entry, "preferredName", student.optString("name"));
            put(entry, "progressId", student.optString("progressId"));
            result.put(entry);
        }
        return result;
    }

    private JSONObject course(JSONObject account, String courseId) {
        JSONObject course = courseOf(courseId);
        JSONObject parent = account.optJSONObject("parentInformation");
        JSONObject result = new JSONObject();
        put(result, "courseKey", course.optString("courseKey"));
        put(result, "courseState", course.optString("courseState"));
        put(result, "name", course.optString("name"));
        if (parent != null) {
            JSONObject info = new JSONObject();
            put(info, "parentFirstName", parent.optString("parentFirstName"));
            put(result, "parentInformation", info);
        } else {
            put(result, "parentInformation", JSONObject.NULL);
        }
        return result;
    }

    private JSONObject enrolledCourse(JSONObject account) {
        if (account.optString("courseId", "null").equals("null")) throw new Fail(404, "No course selected");
        return courseOf(account.optString("courseId"));
    }

    private JSONObject courseProgress(JSONObject account) {
        JSONObject course = enrolledCourse(account);
        JSONArray steps = course.optJSONArray("steps");
        JSONObject summary = new JSONObject();
        put(summary, "courseName", course.optString("name"));
        put(summary, "percentComplete", steps.length() == 0 ? 0 : completed(account).length() * 100 / steps.length());
        JSONObject result = new JSONObject();
        put(result, "summary", summary);
        if (course.has("deadlineDays")) {
            Date enrolled = parse(account.optString("enrolled"));
            JSONObject deadline = new JSONObject();
            put(deadline, "date", format(new Date(enrolled.getTime() + course.optLong("deadlineDays") * 86_400_000L)));
            put(deadline, "label", "Course deadline");
            put(result, "deadline", deadline);
        } else {
            put(result, "deadline", JSONObject.NULL);
        }
        return result;
    }

    private JSONArray completed(JSONObject account) {
        JSONArray completed = account.optJSONArray("completed");
        if (completed == null) {
            completed = new JSONArray();
            put(account, "completed", completed);
        }
        return completed;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    /** The account whose progress this is: the caller's own or one of a parent's students. */
    private JSONObject progressOwner(JSONObject caller, String progressId) {
        if (caller.optString("progressId").equals(progressId)) return caller;
        JSONArray students = caller.optJSONArray("students");
        for (int i = 0; students != null && i < students.length(); i++) {
            JSONObject student = mAccounts.get(students.optString(i));
            if (student.optString("progressId").equals(progressId)) return student;
        }
        throw new Fail(403, "Progress not found for this account");
    }

    /** Steps of the account's course: complete when done, locked while an earlier one is not done. */
    private JSONObject steps(JSONObject account) {
        JSONArray steps = enrolledCourse(account).optJSONArray("steps");
        JSONArray completed = completed(account);
        JSONArray result = new JSONArray();
        boolean open = true;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            boolean complete = contains(completed, step.optString("id"));
            boolean locked = !complete && !open;
            open = open && complete;
            JSONObject entry = new JSONObject();
            put(entry, "id", step.optString("id"));
            put(entry, "type", step.optString("type"));
            put(entry, "locked", locked);
            put(entry, "complete", complete);
            put(entry, "title", step.optString("title"));
            put(entry, "status", complete ? "Complete" : locked ? "Locked" : "Up Next");
            JSONObject fragment = new JSONObject();
            put(fragment, "content", step.optString("content"));
            put(entry, "fragments", new JSONArray().put(fragment));
            put(entry, "links", step.optJSONArray("links"));
            result.put(entry);
        }
        JSONObject response = new JSONObject();
        put(response, "steps", result);
        return response;
    }

    private JSONObject completeStep(JSONObject account, String stepId) {
        JSONArray steps = steps(account).optJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            if (step.optString("id").equals(stepId)) {
                if (step.optBoolean("locked")) throw new Fail(400, "Step is locked: " + step.optString("title"));
                if (!step.optBoolean("complete")) completed(account).put(stepId);
                return steps(account);
            }
        }
        throw new Fail(404, "Unknown step: " + stepId);
    }

    // ---- purchases ----

    private JSONObject upsellSku(String id) {
        JSONArray all = mSeed.optJSONArray("upsellSkus");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        }
        throw new Fail(400, "Unknown item: " + id);
    }

    private JSONArray purchases(JSONObject account) {
        JSONArray purchases = account.optJSONArray("purchases");
        if (purchases == null) {
            purchases = new JSONArray();
            put(account, "purchases", purchases);
        }
        return purchases;
    }

    /** The course's upsell SKUs the student has not bought yet; the milestone is the step the student is on. */
    private JSONObject upsellCheck(JSONObject caller, JSONObject req) {
        JSONObject student = progressOwner(caller, req.optString("studentKey"));
        JSONObject course = enrolledCourse(student);
        JSONArray skus = new JSONArray();
        JSONArray offered = course.optJSONArray("upsells");
        for (int i = 0; offered != null && i < offered.length(); i++) {
            if (!contains(student.optJSONArray("upsellsBought"), offered.optString(i))) skus.put(upsellSku(offered.optString(i)));
        }
        String milestone = "complete";
        JSONArray steps = steps(student).optJSONArray("steps");
        for (int i = steps.length() - 1; i >= 0; i--) {
            if (!steps.optJSONObject(i).optBoolean("complete")) milestone = steps.optJSONObject(i).optString("id");
        }
        JSONObject result = new JSONObject();
        put(result, "milestoneKey", req.optString("location", "DASHBOARD").toLowerCase(Locale.US) + "." + milestone);
        put(result, "skus", skus);
        return result;
    }

    private JSONObject upsellPurchase(JSONObject account, JSONObject req) {
        JSONArray ids = req.optJSONArray("skus");
        double total = 0;
        JSONArray bought = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Object item = ids.opt(i);
            String id = item instanceof JSONObject ? ((JSONObject) item).optString("id") : String.valueOf(item);
            total += upsellSku(id).optDouble("price");
            bought.put(id);
        }
        total = Math.round(total * 100) / 100.0;
        if (total > 0 && !req.optString("token").startsWith("tok_")) throw new Fail(400, "Payment token missing or invalid");
        JSONArray upsellsBought = account.optJSONArray("upsellsBought");
        if (upsellsBought == null) put(account, "upsellsBought", upsellsBought = new JSONArray());
        for (int i = 0; i < bought.length(); i++) upsellsBought.put(bought.optString(i));
        JSONObject order = new JSONObject();
        put(order, "orderId", "ord-" + (++mCounter));
        put(order, "total", total);
        put(order, "skus", bought);
        purchases(account).put(order);
        return order;
    }

    private static JSONObject asObject(Object value) {
        if (value instanceof JSONObject) return (JSONObject) value;
        try {
            return new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            throw new Fail(400, "Purchase data is not JSON");
        }
    }

    private JSONObject onboardUser(JSONObject account, JSONObject req) {
        JSONObject product = productCourse(req.optString("productCourseId"));
        if (product == null) throw new Fail(404, "Unknown product course");
        if (!product.optString("courseId").equals(req.optString("courseId"))) throw new Fail(400, "Course does not match the product");
        JSONObject purchase = asObject(req.opt("purchase"));
        if (!product.optString("sku").equals(purchase.optString("productId"))) {
            throw new Fail(400, "Purchase does not name the product's sku");
        }
        enroll(account, product.optString("courseId"));
        JSONObject record = new JSONObject();
        put(record, "productCourseId", product.optString("id"));
        put(record, "sku", product.optString("sku"));
        put(record, "orderId", purchase.optString("orderId"));
        put(record, "price", req.optDouble("price", 0));
        purchases(account).put(record);
        return userResponse(account);
    }

    private JSONObject inAppPurchase(JSONObject account, JSONObject req) {
        JSONObject purchase = asObject(req.opt("purchaseData"));
        String type = req.optString("productType");
        if (purchase.optString("productId").isEmpty()) throw new Fail(400, "Purchase names no product");
        if (!type.equals("COURSE") && !type.equals("EXAM") && !type.equals("STUDY_TESTS")) {
            throw new Fail(400, "Unknown product type: " + type);
        }
        JSONObject record = new JSONObject();
        put(record, "productId", purchase.optString("productId"));
        put(record, "productType", type);
        put(record, "orderId", purchase.optString("orderId"));
        purchases(account).put(record);
        return record;
    }

    // ---- SMS ----

    /**
     * "Sends" a new random 4-digit code, not the last one, to the phone (kept for grading and lastSmsCode()) and
     * answers the code's Base64 as the verification key; a resend must carry the key answered last.
     */
    private JSONObject sendSms(JSONObject account, JSONObject req) {
        if (req.optString("phoneNumber").replaceAll("\\D", "").length() < 10) throw new Fail(400, "Invalid phone number");
        String previousKey = req.optString("verificationKey");
        if (!previousKey.isEmpty() && !previousKey.equals(account.optString("smsKey"))) {
            throw new Fail(400, "Invalid verification key");
        }
        String code;
        do {
            code = String.format(Locale.US, "%04d", mRandom.nextInt(10_000));
        } while (code.equals(account.optString("smsCode")));
        String key = Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8));
        put(account, "smsCode", code);
        put(account, "smsKey", key);
        mLastSmsCode = code;
        JSONObject result = new JSONObject();
        put(result, "verificationKey", key);
        return result;
    }

    // ---- tests ----

    /** The test by id (or, for id "null", the first of the type) with the caller's answers marked. */
    private JSONObject test(JSONObject account, JSONObject req) {
        String testId = req.optString("testId", "null");
        String testType = req.optString("testType", "null");
        JSONArray tests = mSeed.optJSONArray("tests");
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.optJSONObject(i);
            boolean idMatches = testId.equals("null") || testId.isEmpty() || test.optString("id").equals(testId);
            boolean typeMatches = testType.equals("null") || testType.isEmpty() || test.optString("type").equals(testType);
            if (idMatches && typeMatches) return markTest(account, test);
        }
        throw new Fail(404, "Test not found");
    }

    private JSONObject markTest(JSONObject account, JSONObject test) {
        JSONObject answersByTest = account.optJSONObject("testAnswers");
        JSONArray chosen = answersByTest == null ? null : answersByTest.optJSONArray(test.optString("id"));
        JSONArray questions = test.optJSONArray("questions");
        JSONArray results = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            JSONArray answers = question.optJSONArray("answers");
            int pick = chosen == null ? -1 : chosen.optInt(i, -1);
            JSONObject entry = new JSONObject();
            put(entry, "question", question.optString("question"));
            put(entry, "imageUrl", question.optString("imageUrl", ""));
            put(entry, "answered", pick >= 0);
            put(entry, "correct", pick >= 0 && pick == question.optInt("correct"));
            put(entry, "explanation", question.optString("explanation"));
            put(entry, "answer", pick >= 0 ? answers.optString(pick) : "null");
            put(entry, "correctAnswer", answers.optString(question.optInt("correct")));
            JSONArray answerTexts = new JSONArray();
            for (int j = 0; j < answers.length(); j++) {
                JSONObject answer = new JSONObject();
                put(answer, "text", answers.optString(j));
                answerTexts.put(answer);
            }
            put(entry, "answers", answerTexts);
            results.put(entry);
        }
        JSONObject result = new JSONObject();
        put(result, "id", test.optString("id"));
        put(result, "type", test.optString("type"));
        put(result, "serial", test.optBoolean("serial"));
        put(result, "active", test.optBoolean("active"));
        put(result, "correctType", test.optString("correctType"));
        put(result, "results", results);
        return result;
    }

    // ---- helpers ----

    JSONObject seed() {
        return mSeed;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) text.append(String.format(Locale.US, "%02x", mRandom.nextInt(256)));
        return text.toString();
    }

    static SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static String format(Date date) {
        return dateFormat(DATE_FORMAT).format(date);
    }

    private static Date parse(String text) {
        try {
            return dateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the stand-in on port 8765 for hand runs and keeps serving until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start(8765);
        System.out.println("Backend stand-in on http://localhost:8765/");
        Thread.currentThread().join();
    }
}
