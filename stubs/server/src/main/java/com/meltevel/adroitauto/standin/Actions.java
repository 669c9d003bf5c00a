/*
 * Stand-in for the company's server (not the real one): every action the app sends, answered from
 * what this server keeps (users, OTPs, sessions, cases, uploads, payments, remarks, notifications,
 * logs) and from its seed data file (seed.json). One handler per action name, in a table.
 */
package com.meltevel.adroitauto.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Actions {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler {
        JsonObject run(Req q) throws Exception;
    }

    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    static final class Req {
        String host = "";
        String action = "";
        String device = "";
        String mode = "plain";
        Map<String, String> params = new HashMap<>();
        List<Part> files = new ArrayList<>();
        JsonObject user;

        String param(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        String uid() {
            return user == null ? "" : str(user, "id");
        }
    }

    /** Actions answered without a logged-in session on the device. */
    private static final Set<String> PUBLIC = Set.of("generateotp", "authenticate", "password_authenticate", "guestlogin",
            "guestotpcheck", "requestcustomer", "bypassmnovalogin", "getsessionkey", "advisor_signup_form", "advisor_signup",
            "guestloadallcities", "chat_bot", "app_logout", "mnova_abort_case", "fcm_register");
    /** Request fields RetrofitClient adds to every call; not stored on a case. */
    private static final Set<String> TECH = Set.of("action", "api_id", "version_code", "device_id", "app_code", "env_sec",
            "selected_lang", "password_login", "mobile", "maxMemory", "usedMemory", "availableMemory", "heapMemory", "encrypted",
            "totalRam", "availableRam", "lowmemory", "threshold", "is_customer", "model", "battery", "crt", "employee_id");
    /** Case fields only the server sets. */
    private static final Set<String> OWNED = Set.of("case_id", "case_auto_id", "secondary_case_id", "kind", "flow", "state", "created_by",
            "assigned_to", "submitted_by", "media", "remarks", "paid", "order_id", "payment_id", "report", "stage_id");
    private static final Set<String> CLOSED = Set.of("submitted", "deleted", "aborted", "review", "insufficient");

    final File filesDir;
    final String base;
    private final JsonObject seed;
    private final JsonObject settings;
    private final Map<String, Handler> table = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, JsonObject> cases = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, List<JsonObject>> logs = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, JsonElement> index = new HashMap<>();
    private final Map<String, Long> iconSync = new HashMap<>();
    private int seq = 5000;
    private long fileSeq = 0;

    Actions(File dataDir, int port) throws Exception {
        filesDir = new File(dataDir, "files");
        base = "http://127.0.0.1:" + port + "/";
        try (InputStream in = Actions.class.getResourceAsStream("/seed.json")) {
            // URLs in the seed name the default port; they follow the port this server got
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1:8765/", base)).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(str(u.getAsJsonObject(), "id"), u.getAsJsonObject().deepCopy());
        }
        for (JsonElement c : seed.getAsJsonArray("cases")) {
            cases.put(str(c.getAsJsonObject(), "case_id"), c.getAsJsonObject().deepCopy());
        }
        for (JsonElement n : seed.getAsJsonArray("notifications")) {
            log("notifications", n.getAsJsonObject().deepCopy());
        }
        indexTree(seed.getAsJsonArray("hierarchy"), "ho", "");
        indexTree(seed.getAsJsonArray("mmv"), "cat", "");
        indexTree(seed.getAsJsonArray("states"), "state", "");
        for (String kind : new String[]{"icons", "overlays"}) {
            for (JsonElement i : seed.getAsJsonArray(kind)) {
                JsonObject ic = i.getAsJsonObject();
                write("files/" + kind + "/" + str(ic, "id") + ".png", Media.png(Integer.parseInt(str(ic, "color"), 16)));
            }
        }
        write("files/policy.txt", "Stand-in server: privacy and payment policy placeholder.\n".getBytes(StandardCharsets.UTF_8));
        register();
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonObject dispatch(Req q) throws Exception {
        JsonArray fileNames = new JsonArray();
        q.files.forEach(f -> fileNames.add(f.name + "=" + f.filename));
        log("received", json("host", q.host, "action", q.action, "mode", q.mode, "params", GSON.toJsonTree(q.params), "files", fileNames));
        Handler h = table.get(q.action);
        if (h == null) {
            return err(0, "Unknown action " + q.action);
        }
        JsonObject s = sessions.get(q.device);
        if (s != null && s.has("user")) {
            q.user = users.get(str(s, "user"));
        }
        if (!PUBLIC.contains(q.action)) {
            String emp = q.param("employee_id");
            if (q.user == null || (!emp.isEmpty() && !emp.equals(q.uid()))) {
                return json("status", 90, "popup_header", "Logged out",
                        "popup_description", "You are logged out on this device. Please log in again.", "details", "Logged out");
            }
        }
        try {
            return h.run(q);
        } catch (Reply r) {
            return r.answer;
        }
    }

    /** Ends a handler early with the given answer. */
    private static final class Reply extends RuntimeException {
        final JsonObject answer;

        Reply(JsonObject answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private static JsonObject need(JsonObject c, JsonObject otherwise) {
        if (c == null) {
            throw new Reply(otherwise);
        }
        return c;
    }

    /** The dyn_key of the device's session, used for the encrypted calls. */
    synchronized String dynKey(String device) {
        JsonObject s = sessions.get(device);
        return s == null ? null : str(s, "dyn_key");
    }

    synchronized void log(String kind, JsonObject record) {
        record.addProperty("at", now("yyyy-MM-dd HH:mm:ss"));
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    private void handle(String action, Handler h) {
        table.put(action, h);
    }

    private void register() {
        // login, session, account
        handle("generateotp", q -> sendOtp(q, "exec"));
        handle("guestlogin", q -> sendOtp(q, "agent"));
        handle("authenticate", q -> checkOtp(q, "exec"));
        handle("guestotpcheck", q -> checkOtp(q, "agent"));
        handle("password_authenticate", this::passwordLogin);
        handle("requestcustomer", this::customerLogin);
        handle("bypassmnovalogin", this::mnovaLogin);
        handle("getsessionkey", this::sessionKey);
        handle("app_logout", q -> {
            sessions.remove(q.device);
            log("logouts", json("employee_id", q.param("employee_id"), "force_logout", q.param("force_logout")));
            return ok("You are logged out.");
        });
        handle("advisor_signup_form", q -> json("status", 1, "data", seed.get("signup_form")));
        handle("advisor_signup", this::signup);
        handle("advisor_deletion_request", q -> {
            log("deletion_requests", json("employee_id", q.uid(), "mobile", q.param("mobile")));
            return ok("Your request to delete the account is received. It will be processed within 7 days.");
        });
        handle("homeapi", this::home);
        handle("bgv_homeapi", this::home);
        handle("fcm_register", q -> logged(q, "fcm_tokens", "fcm_token", "from"));
        handle("location_track", q -> logged(q, "locations", "latitude", "longitude", "tracking_type", "onduty", "from_type", "device_current_time"));
        handle("export_gallery_logs", q -> logged(q, "gallery_exports", "folder_name", "reg_no", "image_count", "video_count", "audio_count"));
        handle("feedback", q -> {
            JsonArray saved = saveParts(q, "feedback/" + q.uid(), n -> n.startsWith("feedback_files"));
            log("feedback", json("employee_id", q.uid(), "remarks", q.param("remarks"), "files", saved));
            return q.param("remarks").isEmpty() ? validation(List.of("Remarks are required")) : ok("Thank you for your feedback.");
        });
        handle("update_profile_pic", q -> {
            Part pic = part(q, "profile_pic");
            q.user.addProperty("profile_pic", save("profile/" + q.uid() + "/" + safe(pic.filename), pic.data));
            return json("status", 1, "msg", "Profile photo updated.", "profile_pic", str(q.user, "profile_pic"));
        });
        handle("tutorial_info", q -> paged(json("status", 1), "tutorial_info", list(seed.getAsJsonArray("tutorials")), q, 20));
        handle("notification_tray", q -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : logs.getOrDefault("notifications", List.of())) {
                if (q.uid().equals(str(n, "employee_id"))) {
                    mine.add(0, json("case_id", str(n, "case_id"), "title", str(n, "title"), "message", str(n, "message"),
                            "timestamp", str(n, "at"), "push_id", str(n, "push_id")));
                }
            }
            return paged(json("status", 1), "data", mine, q, 20);
        });
        handle("chat_bot", this::chat);
        // master data
        handle("mmv", q -> json("status", 1, "categories", seed.get("mmv")));
        handle("branchusersnew", this::branchUsers);
        handle("guestbranchusersnew", this::branchUsers);
        handle("freelancer_users", q -> {
            JsonArray l = new JsonArray();
            for (JsonElement f : seed.getAsJsonArray("freelancers")) {
                JsonObject j = f.getAsJsonObject().deepCopy();
                j.addProperty("preferred_clients", j.get("preferred_clients").toString());
                l.add(j);
            }
            return json("status", 1, "list", l);
        });
        handle("paginated_templates", this::pagedTemplates);
        handle("loadallcities", this::cities);
        handle("guestloadallcities", this::cities);
        handle("tyresdata", q -> json("status", 1, "tyres", seed.get("tyres")));
        handle("customer_declarations", q -> json("status", 1, "list", seed.get("declarations")));
        handle("language_sync", q -> json("status", 1, "data", seed.get("languages")));
        handle("updated_feature_icons_master", q -> iconSync(q, "icons", "featureicons", "updatedfeatureicons"));
        handle("updated_feature_overlay_images_master", q -> iconSync(q, "overlays", "featureOverlayImages", "updatedfeatureOverlayImages"));
        handle("templates", this::templates);
        handle("bgv_templates", this::templates);
        handle("get_location_info", this::locationInfo);
        handle("vahan_api_request", this::vahan);
        // automobile cases
        handle("case_check", this::caseCheck);
        handle("addcasedetails", q -> createCase(q, "normal"));
        handle("add_express_case", q -> createCase(q, "xpress"));
        handle("add_direct_case", q -> createCase(q, "direct"));
        handle("guest_addCase", q -> createCase(q, "guest"));
        handle("clients_request", this::clientsRequest);
        handle("guest_request_service", this::guestRequest);
        handle("editcasedetails", this::editCase);
        handle("editcasedetails_direct", this::editCase);
        handle("mediaupload", q -> upload(q, "mediaupload"));
        handle("offline_gallery_caselinking_mediaupload", q -> upload(q, "gallery_files"));
        handle("offline_gallery_caselinking_sync", this::linkingSync);
        handle("offline_gallery_mediaupload", this::galleryUpload);
        handle("offline_gallery_sync", this::gallerySync);
        handle("caseserved", q -> mine(q) != null && open(mine(q)) ? ok("Case is open.") : err(19, "This case is already served or closed."));
        handle("casedeletion", this::deleteCase);
        handle("rejected_cases_list", this::rejectedList);
        handle("case_fe_reject", this::feReject);
        handle("accept_case_location", q -> {
            JsonObject c = need(assigned(q), err(0, "This case is not assigned to you."));
            c.addProperty("trip_started_on", now("dd-MM-yyyy HH:mm:ss"));
            c.addProperty("accept_case_lat", q.param("accept_case_lat"));
            c.addProperty("accept_case_lon", q.param("accept_case_lon"));
            return json("status", 1, "data", json("trip_started_on", str(c, "trip_started_on"), "template_id", str(c, "template_id")));
        });
        handle("appointment_update", q -> {
            JsonObject c = need(assigned(q), err(0, "This case is not assigned to you."));
            c.addProperty("appointment_datetime", q.param("appointment_datetime"));
            remark(c, q.user, "Appointment " + q.param("appointment_datetime") + ": " + q.param("remarks"));
            return json("status", 1, "msg", "Appointment updated.", "data", json("appointment_datetime", q.param("appointment_datetime")));
        });
        handle("assignedcases", this::assignedCases);
        handle("get_case_template_id", q -> {
            JsonObject c = need(mine(q), err(0, "Case not found."));
            return json("status", 1, "data", json("template_id", str(c, "template_id"), "template", templateJson(template(str(c, "template_id"))),
                    "screen", str(c, "screen"), "bypass_screen2", or(str(c, "bypass_screen2"), "n")));
        });
        handle("submitted_cases", q -> submittedList(q, "auto", "automobile"));
        handle("bgv_submitted_cases", q -> submittedList(q, "bgv", "bgv"));
        handle("guest_submitted_cases", this::guestCases);
        handle("guest_cases_count", q -> {
            int[] n = new int[3];
            for (JsonObject c : cases.values()) {
                if (q.uid().equals(str(c, "created_by"))) {
                    n[guestTab(c, q.uid())]++;
                }
            }
            return json("status", 1, "data", json("inprogress_cases", n[0], "completed_cases", n[1], "requested_cases", n[2]));
        });
        handle("remarkshistory", q -> {
            // the agent's case list asks by the case's numeric id (its "id")
            for (JsonObject k : cases.values()) {
                if (q.param("case_id").equals(str(k, "case_auto_id"))) {
                    q.params.put("case_id", str(k, "case_id"));
                }
            }
            JsonObject c = mine(q);
            JsonArray r = c == null || !c.has("remarks") ? new JsonArray() : c.getAsJsonArray("remarks");
            return json("status", 1, "cases", r, "details", r.size() == 0 ? "No remarks yet." : "");
        });
        handle("guestupdatecasedetails", this::guestUpdate);
        handle("customer_service_link", this::serviceLink);
        handle("case_hold_suspicious", q -> {
            JsonObject c = need(mine(q), err(0, "Case not found."));
            boolean hold = "1".equals(q.param("action_flag"));
            c.addProperty(hold ? "hold" : "suspicious", 1);
            c.addProperty(hold ? "hold_remarks" : "suspicious_remarks", q.param("remarks"));
            remark(c, q.user, (hold ? "Put on hold: " : "Marked suspicious: ") + q.param("remarks"));
            return json("status", 1, "msg", hold ? "Case is put on hold." : "Case is marked suspicious.");
        });
        handle("get_payment_info", this::paymentInfo);
        handle("update_payment_status", this::paymentUpdate);
        handle("request_payment_link", this::paymentLink);
        handle("auto_allocation_accept_reject", this::autoAllocation);
        handle("mnova_abort_case", q -> {
            JsonObject c = cases.get(q.param("case_id"));
            if (c != null && open(c)) {
                c.addProperty("state", "aborted");
            }
            return ok("Case aborted.");
        });
        // background verification
        handle("bgv_assignedcases", this::bgvAssigned);
        handle("bgv_fe_accept_case", this::bgvAccept);
        handle("bgv_insuff_submit_remarks", q -> {
            JsonObject c = need(assigned(q), err(0, "This case is not assigned to you."));
            c.addProperty("state", "insufficient");
            remark(c, q.user, "Insufficient: " + q.param("remarks"));
            return ok("Remarks submitted.");
        });
        handle("bgv_case_served", q -> {
            JsonObject c = assigned(q);
            return c != null && open(c) ? ok("Case is open.") : err(19, "This case is already served or closed.");
        });
        handle("bgv_media_upload", q -> upload(q, "bgv_media_upload"));
        handle("bgv_multiple_media_upload", this::bgvMultiUpload);
        handle("bgv_submit_case_details", this::editCase);
        handle("bgv_redo_case_details", this::editCase);
        handle("bgv_review_cases", q -> bgvList(q, c -> "review".equals(str(c, "state")) || "redo".equals(str(c, "state"))));
        handle("bgv_insuff_pending_cases", q -> bgvList(q, c -> "insufficient".equals(str(c, "state"))));
    }

    // ---------------------------------------------------------------- login and sessions

    private JsonObject startSession(Req q, JsonObject u, String mobile) {
        JsonObject s = json("dyn_key", Aes.randomKey(), "mobile", mobile);
        if (u != null) {
            bind(q, s, u);
        }
        sessions.put(q.device, s);
        return s;
    }

    /** One device per user: a login elsewhere logs the other device out (its calls get 90). */
    private void bind(Req q, JsonObject s, JsonObject u) {
        sessions.entrySet().removeIf(e -> !e.getKey().equals(q.device) && str(u, "id").equals(str(e.getValue(), "user")));
        s.addProperty("user", str(u, "id"));
        q.user = u;
    }

    private JsonObject withKeys(JsonObject r, JsonObject s, JsonObject u) {
        r.addProperty("dyn_key", str(s, "dyn_key"));
        r.addProperty("encryption", u != null && "Yes".equalsIgnoreCase(str(u, "encryption")) ? "Yes" : "No");
        return r;
    }

    private JsonObject userBy(String key, String value, String kind) {
        for (JsonObject u : users.values()) {
            boolean kindOk = kind == null || kind.equals(str(u, "kind")) || ("exec".equals(kind) && "mnova".equals(str(u, "kind")));
            if (kindOk && !value.isEmpty() && value.equalsIgnoreCase(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    private static boolean blocked(JsonObject u) {
        return u == null || "n".equals(str(u, "access"));
    }

    private JsonObject sendOtp(Req q, String kind) {
        String mobile = q.param("mobile");
        JsonObject u = userBy("mobile", mobile, kind);
        if (blocked(u)) {
            return err(14, "This mobile number has no access.");
        }
        String otp = Aes.otp();
        otps.put(mobile, otp);
        System.out.println("[stand-in SMS] to " + mobile + ": your OTP is " + otp);
        log("sms", json("mobile", mobile, "text", "Your OTP is " + otp));
        return withKeys(ok("OTP sent to " + mobile), startSession(q, null, mobile), u);
    }

    private JsonObject checkOtp(Req q, String kind) {
        String mobile = q.param("mobile");
        JsonObject u = userBy("mobile", mobile, kind);
        if (blocked(u)) {
            return err(14, "This mobile number has no access.");
        }
        if (q.param("otp").isEmpty() || !q.param("otp").equals(otps.get(mobile))) {
            return err(0, "The OTP is wrong. Please try again.");
        }
        otps.remove(mobile);
        JsonObject s = sessions.get(q.device);
        if (s == null) {
            s = startSession(q, u, mobile);
        }
        bind(q, s, u);
        return "agent".equals(kind) ? agentAnswer(u) : loginAnswer(u);
    }

    private JsonObject passwordLogin(Req q) {
        boolean agent = "1".equals(q.param("is_agent"));
        JsonObject u = userBy("username", q.param("username"), agent ? "agent" : null);
        if (u == null || !str(u, "password").equals(q.param("password")) || agent != "agent".equals(str(u, "kind"))) {
            return err(0, "Wrong username or password.");
        }
        if (blocked(u)) {
            return err(14, "This user has no access.");
        }
        JsonObject s = startSession(q, u, str(u, "mobile"));
        return withKeys(agent ? agentAnswer(u) : loginAnswer(u), s, u);
    }

    private JsonObject customerLogin(Req q) {
        String mobile = q.param("mobile");
        String reg = norm(q.param("reg_no"));
        for (JsonObject c : cases.values()) {
            if (open(c) && "3".equals(str(c, "request_type")) && mobile.equals(str(c, "cp_mobile")) && reg.equals(norm(str(c, "reg_no")))) {
                JsonObject u = json("id", mobile, "kind", "customer", "mobile", mobile, "first_name", str(c, "cp_name"), "encryption", "No");
                users.put(mobile, u);
                JsonObject s = startSession(q, u, mobile);
                return withKeys(json("status", 1, "data", customerData(c), "language_data", seed.get("languages"), "errorApi", base + "errorlog"), s, u);
            }
        }
        return err(0, "No inspection request was found for this mobile number and registration number.");
    }

    private JsonObject mnovaLogin(Req q) {
        JsonObject u = userBy("mnova_user_id", q.param("user_id"), "mnova");
        if (u == null) {
            u = userBy("mobile", q.param("mobile"), "mnova");
        }
        if (blocked(u) || !"mnova".equals(str(u, "kind"))) {
            return err(14, "This partner user has no access.");
        }
        JsonObject r = loginAnswer(u);
        for (JsonObject c : cases.values()) {
            if ("redo".equals(str(c, "state")) && !q.param("proposal_id").isEmpty() && q.param("proposal_id").equals(str(c, "proposal_id"))) {
                JsonObject t = template(str(c, "template_id"));
                JsonObject redo = json("business_type_id", str(c, "business_type_id"), "service_type_id", str(c, "service_type_id"),
                        "product_type_id", str(c, "product_type_id"), "product_sub_type_id", str(c, "product_sub_type_id"),
                        "client_id", str(c, "cho_id"), "template_id", str(c, "template_id"), "template_json", templateJson(t),
                        "qc_template_id", str(t, "qc_template_id"), "case_id", str(c, "case_id"), "field_values", jsonText(c, "field_values"),
                        "name", str(c, "cp_name"), "mobile", str(c, "cp_mobile"), "reg_no", str(c, "reg_no"),
                        "co_retake_remarks", str(c, "redo_remarks"), "language_data", seed.get("languages"));
                redo.add("featureicons", iconList("icons"));
                redo.add("overlay_images", iconList("overlays"));
                r.add("redo_template", redo);
            }
        }
        return withKeys(r, startSession(q, u, str(u, "mobile")), u);
    }

    private JsonObject sessionKey(Req q) {
        String mobile = q.param("mobile");
        JsonObject s = sessions.get(q.device);
        if (s == null || !mobile.equals(str(s, "mobile"))) {
            s = startSession(q, null, mobile);
        } else {
            s.addProperty("dyn_key", Aes.randomKey());
        }
        JsonObject u = s.has("user") ? users.get(str(s, "user")) : userBy("mobile", mobile, null);
        return withKeys(json("status", 1), s, u);
    }

    private JsonObject loginAnswer(JsonObject u) {
        JsonObject f = settingsCopy(u);
        for (String k : new String[]{"id", "first_name", "last_name", "email", "mobile", "role_type", "role_type_value", "user_type",
                "company_id", "region_id", "branch_id", "parent_id", "client_cat_id"}) {
            f.addProperty(k, str(u, k));
        }
        f.addProperty("user_category", num(str(u, "user_category"), 1));
        f.addProperty("name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
        f.add("categories", seed.get("categories"));
        List<JsonObject> hos = visibleHos(u);
        f.add("business_types", hos.isEmpty() ? new JsonArray() : hos.get(0).get("bussiness_type").deepCopy());
        f.add("counts", counts(u));
        if ("mnova".equals(str(u, "kind"))) {
            f.add("feature_aliases", seed.getAsJsonObject("mnova").get("feature_aliases"));
            f.add("report_field_aliases", seed.getAsJsonObject("mnova").get("report_field_aliases"));
        }
        return json("status", 1, "fields", f, "errorApi", base + "errorlog", "details", "Welcome " + str(u, "first_name"));
    }

    private JsonObject agentAnswer(JsonObject u) {
        JsonObject f = json("mobile", str(u, "mobile"), "username", str(u, "username"), "employee_id", str(u, "id"),
                "name", (str(u, "first_name") + " " + str(u, "last_name")).trim(), "counts", counts(u),
                "prefered_list", u.has("prefered_list") ? u.get("prefered_list") : new JsonArray());
        for (String k : new String[]{"branch_users_count", "show_payment_flow", "mincompression", "mediumcompression", "maxcompression",
                "compressflag", "helpline_south", "helpline_north", "helpline_west", "helpline_east", "helpline_email"}) {
            f.add(k, settings.get(k));
        }
        List<JsonObject> hos = visibleHos(u);
        f.add("business_types", hos.isEmpty() ? new JsonArray() : hos.get(0).get("bussiness_type").deepCopy());
        return json("status", 1, "fields", f, "errorApi", base + "errorlog", "details", "Welcome " + str(u, "first_name"));
    }

    private JsonObject home(Req q) {
        JsonObject f = settingsCopy(q.user);
        f.addProperty("name", (str(q.user, "first_name") + " " + str(q.user, "last_name")).trim());
        f.addProperty("user_category", num(str(q.user, "user_category"), 1));
        f.add("counts", counts(q.user));
        return json("status", 1, "fields", f, "errorApi", base + "errorlog");
    }

    /** The settings a user gets: the common ones, with the user's own "settings" (seed) over them. */
    private JsonObject settingsCopy(JsonObject u) {
        JsonObject f = settings.deepCopy();
        f.remove("min_version_code");
        f.remove("pool_user");
        if (u != null && u.has("settings")) {
            u.getAsJsonObject("settings").entrySet().forEach(e -> f.add(e.getKey(), e.getValue()));
        }
        return f;
    }

    private JsonObject counts(JsonObject u) {
        String id = str(u, "id");
        int[] n = new int[9];
        for (JsonObject c : cases.values()) {
            boolean mine = id.equals(str(c, "assigned_to"));
            boolean made = id.equals(str(c, "created_by")) || id.equals(str(c, "submitted_by"));
            String st = str(c, "state");
            if ("bgv".equals(str(c, "kind"))) {
                n[5] += mine && open(c) && !"redo".equals(st) ? 1 : 0;
                n[6] += id.equals(str(c, "submitted_by")) ? 1 : 0;
                n[7] += mine && "insufficient".equals(st) ? 1 : 0;
                n[8] += id.equals(str(c, "submitted_by")) && ("review".equals(st) || "redo".equals(st)) ? 1 : 0;
            } else {
                n[0] += mine && open(c) && !id.equals(str(c, "created_by")) ? 1 : 0;
                n[1] += made && "submitted".equals(st) ? 1 : 0;
                n[2] += id.equals(str(c, "created_by")) && open(c) && !mine ? 1 : 0;
                n[3] += made && "5".equals(str(c, "stage_id")) ? 1 : 0;
                n[4] += mine && open(c) ? 1 : 0;
            }
        }
        return json("automobile", json("assigned_cases", n[0], "submitted_cases", n[1], "requested_cases", n[2], "completed_cases", n[3],
                "inprogress_cases", n[4]), "bgv", json("bgv_assigned_cases", n[5], "bgv_submitted_cases", n[6], "insuff_cases", n[7],
                "review_cases", n[8]));
    }

    private JsonObject signup(Req q) {
        List<String> errs = new ArrayList<>();
        if (q.param("name").isEmpty()) {
            errs.add("Name is required");
        }
        if (!q.param("mobile").matches("[5-9][0-9]{9}")) {
            errs.add("Enter a valid 10-digit mobile number");
        } else if (userBy("mobile", q.param("mobile"), null) != null) {
            errs.add("This mobile number is already registered");
        }
        if (!errs.isEmpty()) {
            return validation(errs);
        }
        String id = String.valueOf(++seq);
        String[] name = (q.param("name") + " ").split(" ", 2);
        JsonObject u = json("id", id, "username", "AGENT" + id, "password", "", "mobile", q.param("mobile"), "kind", "agent", "first_name", name[0],
                "last_name", name[1].trim(), "email", q.param("email"), "user_type", "3", "user_category", 1, "encryption", "No",
                "state", q.param("state"), "city", q.param("city"), "business_type", q.param("business_type"), "service_type", q.param("service_type"),
                "prefered_list", preferredAll());
        users.put(id, u);
        log("signups", u.deepCopy());
        return json("status", 1, "message", "Registration done. Log in with the OTP sent to " + q.param("mobile") + ".");
    }

    // ---------------------------------------------------------------- master data

    private List<JsonObject> visibleHos(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> pref = new java.util.HashSet<>();
        if (u != null && u.has("prefered_list")) {
            u.getAsJsonArray("prefered_list").forEach(e -> pref.add(str(e.getAsJsonObject(), "cho_id")));
        }
        for (JsonElement e : seed.getAsJsonArray("hierarchy")) {
            JsonObject ho = e.getAsJsonObject();
            boolean client = "1".equals(str(u, "user_type"));
            if ((!client || str(ho, "id").equals(str(u, "company_id"))) && ("agent".equals(str(u, "kind")) ? pref.contains(str(ho, "id")) : true)) {
                out.add(ho);
            }
        }
        return out;
    }

    /** Every head office with its first region and branch, as an agent's preferred list. */
    private JsonArray preferredAll() {
        JsonArray l = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("hierarchy")) {
            JsonObject ho = e.getAsJsonObject();
            JsonObject ro = ho.getAsJsonArray("RO").get(0).getAsJsonObject();
            JsonObject bo = ro.getAsJsonArray("BO").get(0).getAsJsonObject();
            l.add(json("cho_id", str(ho, "id"), "cro_id", str(ro, "id"), "cbo_id", str(bo, "id"), "name", str(ho, "name") + " - " + str(bo, "name")));
        }
        return l;
    }

    private JsonObject branchUsers(Req q) {
        List<JsonObject> hos = visibleHos(q.user);
        int size = settings.get("branch_users_count").getAsInt();
        int page = Math.max(1, num(q.param("page"), 1));
        JsonArray l = new JsonArray();
        hos.stream().skip((long) (page - 1) * size).limit(size).forEach(h -> l.add(h.deepCopy()));
        return json("status", 1, "list", json("HO", l), "next_page", page * size < hos.size() ? "y" : "n");
    }

    private List<JsonObject> visibleTemplates(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            boolean bgvUser = "2".equals(str(u, "user_category"));
            boolean bgvTemplate = "bgv".equals(str(t, "layout"));
            boolean client = "1".equals(str(u, "user_type"));
            if (bgvUser == bgvTemplate && (!client || str(t, "client_id").equals(str(u, "company_id")))) {
                out.add(t);
            }
        }
        return out;
    }

    private JsonObject pagedTemplates(Req q) {
        List<JsonObject> all = visibleTemplates(q.user);
        int size = settings.get("template_count").getAsInt();
        int page = Math.max(1, num(q.param("page"), 1));
        JsonArray l = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(t -> l.add(templateRow(t)));
        return json("status", 1, "templates", l, "total_templates", all.size());
    }

    private JsonObject templateRow(JsonObject t) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"template_id", "qc_template_id", "client_id", "product_category_id", "product_type_id",
                "product_sub_type_id", "service_type_id", "business_type_id"}) {
            r.addProperty(k, t.get(k).getAsInt());
        }
        r.addProperty("template_json", templateJson(t));
        return r;
    }

    JsonObject template(String id) {
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            if (str(e.getAsJsonObject(), "template_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject templateFor(String client, String subType, String service) {
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "product_sub_type_id").equals(subType) && (service.isEmpty() || str(t, "service_type_id").equals(service))
                    && (client.isEmpty() || str(t, "client_id").equals(client))) {
                return t;
            }
        }
        return null;
    }

    /** The template in the app's format, every field completed with the defaults the app's models expect. */
    String templateJson(JsonObject t) {
        if (t == null) {
            return "";
        }
        JsonObject j = seed.getAsJsonObject("layouts").getAsJsonObject(str(t, "layout")).deepCopy();
        JsonObject vr = json("mandatory", 0, "min_length", 0, "max_length", 100, "regex", "", "err_msg", "", "min_value", 0, "max_value", 0,
                "min_date", "", "max_date", "", "min_time", "", "max_time", "", "transform", "");
        JsonObject feature = json("field_value", "", "alias_name", "", "alias_id", "", "value", "", "parent_id", 0, "child_ids", new JsonArray(),
                "images", new JsonArray());
        JsonObject image = json("value", "", "field_value", "", "overlay_image_id", "", "icon_id", "", "fieldname", "", "latitude", "",
                "longitude", "", "capture_time", "", "element_type", "image", "validation_rules", json("mandatory", 0));
        for (Map.Entry<String, JsonElement> screen : j.entrySet()) {
            for (JsonElement v : screen.getValue().getAsJsonObject().getAsJsonArray("values")) {
                JsonObject block = v.getAsJsonObject();
                List<JsonElement> images = new ArrayList<>();
                if (block.has("features")) {
                    for (JsonElement f : block.getAsJsonArray("features")) {
                        defaults(f.getAsJsonObject(), feature);
                        defaults(f.getAsJsonObject().getAsJsonObject("validation_rules"), vr);
                    }
                }
                if (block.has("images")) {
                    block.getAsJsonArray("images").forEach(images::add);
                }
                if (block.has("groups")) {
                    block.getAsJsonArray("groups").forEach(g -> g.getAsJsonObject().getAsJsonArray("images").forEach(images::add));
                }
                images.forEach(i -> defaults(i.getAsJsonObject(), image));
            }
        }
        return j.toString();
    }

    private static void defaults(JsonObject target, JsonObject defs) {
        defs.entrySet().forEach(e -> {
            if (!target.has(e.getKey())) {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        });
    }

    private JsonArray iconList(String kind) {
        JsonArray l = new JsonArray();
        for (JsonElement i : seed.getAsJsonArray(kind)) {
            int id = i.getAsJsonObject().get("id").getAsInt();
            l.add(json("id", id, "value", base + "files/" + kind + "/" + id + ".png"));
        }
        return l;
    }

    /** Full list, or for "modified_records" what changed since this user's last full sync (the seed icons never change). */
    private JsonObject iconSync(Req q, String kind, String fullKey, String changesKey) {
        String sync = or(q.param("sync_type"), "all_records");
        Long last = iconSync.get(kind + ":" + q.uid());
        JsonObject r = json("status", 1, "sync_type", sync);
        if ("all_records".equals(sync)) {
            r.add(fullKey, iconList(kind));
            iconSync.put(kind + ":" + q.uid(), System.currentTimeMillis());
        } else {
            r.add(changesKey, json("insert", last == null ? iconList(kind) : new JsonArray(), "update", new JsonArray(), "delete", new JsonArray()));
            iconSync.putIfAbsent(kind + ":" + q.uid(), System.currentTimeMillis());
        }
        return r;
    }

    private JsonObject templates(Req q) {
        JsonObject t = template(q.param("template_id"));
        if (t == null) {
            t = templateFor(q.param("client_id"), q.param("product_sub_type_id"), "");
        }
        if (t == null) {
            return err(0, "No template found for this case.");
        }
        JsonArray rows = new JsonArray();
        rows.add(templateRow(t));
        return json("status", 1, "templates", rows, "featureicons", iconList("icons"), "overlay_images", iconList("overlays"),
                "language_data", seed.get("languages"), "details", "");
    }

    private JsonObject cities(Req q) {
        JsonArray l = seed.getAsJsonArray("states").deepCopy();
        l.forEach(s -> s.getAsJsonObject().getAsJsonArray("cities").forEach(c -> {
            c.getAsJsonObject().remove("lat");
            c.getAsJsonObject().remove("lng");
        }));
        return json("status", 1, "list", l);
    }

    /** Nearest seed city to the given point. */
    private JsonObject locationInfo(Req q) {
        double lat = dbl(q.param("latitude"));
        double lng = dbl(q.param("longitude"));
        JsonObject best = null;
        String state = "";
        String stateName = "";
        double bestD = Double.MAX_VALUE;
        for (JsonElement s : seed.getAsJsonArray("states")) {
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                double d = Math.pow(city.get("lat").getAsDouble() - lat, 2) + Math.pow(city.get("lng").getAsDouble() - lng, 2);
                if (d < bestD) {
                    bestD = d;
                    best = city;
                    state = str(s.getAsJsonObject(), "id");
                    stateName = str(s.getAsJsonObject(), "name");
                }
            }
        }
        if (best == null || bestD > 4) {
            return json("status", 1, "data", "null");
        }
        return json("status", 1, "data", str(best, "name") + ", " + stateName, "fields", json("city_id", str(best, "id"), "state_id", state));
    }

    private JsonObject vahan(Req q) {
        JsonElement v = seed.getAsJsonObject("vahan").get(norm(q.param("reg_no")));
        if (v == null) {
            return err(0, "No registration record found for " + q.param("reg_no") + ".");
        }
        JsonObject c = cases.get(q.param("case_id"));
        if (c != null) {
            c.addProperty("vahan_data", v.toString());
        }
        return json("status", 1, "data", v.toString());
    }

    private JsonObject chat(Req q) {
        String sub = q.param("sub_action");
        String msg = q.param("message");
        if ("case_status".equals(sub)) {
            JsonObject c = cases.get(or(q.param("case_id"), msg));
            String answer = c == null ? "No case was found with the id " + msg + "."
                    : "Case " + str(c, "case_id") + " (" + str(c, "reg_no") + ") is " + stateLabel(c) + ".";
            return json("status", 1, "bot_response", answer);
        }
        if (msg.isEmpty()) {
            return json("status", 1, "bot_response", "Hello! How can I help you today?", "chatbot_inputs", seed.get("chat"));
        }
        for (JsonElement item : seed.getAsJsonArray("chat")) {
            JsonObject i = item.getAsJsonObject();
            if (i.has("faq_items")) {
                for (JsonElement qa : i.getAsJsonArray("faq_items").get(0).getAsJsonObject().getAsJsonArray("que_ans")) {
                    for (String w : msg.toLowerCase().split("\\W+")) {
                        if (w.length() > 3 && str(qa.getAsJsonObject(), "que").toLowerCase().contains(w)) {
                            return json("status", 1, "bot_response", str(qa.getAsJsonObject(), "ans"));
                        }
                    }
                }
            }
        }
        return json("status", 0, "details", "No answer found.");
    }

    // ---------------------------------------------------------------- cases

    private JsonObject caseCheck(Req q) {
        String reg = norm(q.param("reg_no"));
        for (JsonObject c : cases.values()) {
            if (!"bgv".equals(str(c, "kind")) && reg.equals(norm(str(c, "reg_no"))) && !Set.of("deleted", "aborted").contains(str(c, "state"))) {
                return json("status", 20, "details", "Registration number " + q.param("reg_no") + " is already in case " + str(c, "case_id") + ".");
            }
        }
        return ok("No case with this registration number.");
    }

    private JsonObject createCase(Req q, String flow) throws Exception {
        List<String> errs = new ArrayList<>();
        if (!"direct".equals(flow) && norm(q.param("reg_no")).length() < 5) {
            errs.add("The registration number needs at least 5 characters");
        }
        if (!q.param("cp_mobile").isEmpty() && !q.param("cp_mobile").matches("[5-9][0-9]{9}")) {
            errs.add("The customer mobile must be a valid 10-digit number");
        }
        if (q.param("product_sub_type_id").isEmpty()) {
            errs.add("The product sub type is required");
        }
        JsonObject c = cases.get(q.param("case_id"));
        if (c == null && "mnova".equals(str(q.user, "kind")) && !q.param("proposal_id").isEmpty()) {
            for (JsonObject other : cases.values()) {
                if (q.param("proposal_id").equals(str(other, "proposal_id")) && !Set.of("deleted", "aborted").contains(str(other, "state"))) {
                    JsonObject r = validation(List.of("Proposal " + q.param("proposal_id") + " already has case " + str(other, "case_id")));
                    r.add("data", caseJson(other));
                    return r;
                }
            }
        }
        if (!errs.isEmpty()) {
            return validation(errs);
        }
        if ("y".equals(q.param("chk_version")) && num(q.param("version_code"), 0) < settings.get("min_version_code").getAsInt()) {
            return err(15, "Please update the app to create cases.");
        }
        if (c == null) {
            c = newCase("auto", flow, q.user);
        } else if (!open(c)) {
            return err(19, "This case is already closed.");
        }
        for (Map.Entry<String, String> e : q.params.entrySet()) {
            if (!TECH.contains(e.getKey()) && !OWNED.contains(e.getKey())) {
                c.addProperty(e.getKey(), e.getValue());
            }
        }
        c.addProperty("reg_no", norm(q.param("reg_no")));
        if ("2".equals(q.param("fee_payment_mode"))) {
            c.addProperty("total_fee", name("fee:" + q.param("service_type_id") + ":" + q.param("product_sub_type_id")));
        }
        if (str(c, "template_id").isEmpty()) {
            JsonObject t = templateFor(q.param("cho_id"), q.param("product_sub_type_id"), q.param("service_type_id"));
            c.addProperty("template_id", t == null ? "" : str(t, "template_id"));
        }
        Part rc = part(q, "rcimage");
        if (rc != null) {
            c.addProperty("rc_image", save("uploads/" + str(c, "case_id") + "/rc_" + safe(rc.filename), rc.data));
        }
        if (!q.param("remarks").isEmpty()) {
            remark(c, q.user, q.param("remarks"));
        }
        JsonObject data = json("case_id", str(c, "case_id"), "case_auto_id", c.get("case_auto_id").getAsInt(), "secondary_case_id", str(c, "secondary_case_id"));
        if ("guest".equals(flow)) {
            JsonElement f = index.get("rf:" + q.param("service_type_id"));
            JsonObject flags = f == null ? json() : f.getAsJsonObject();
            data.add("request_flags", json("request_meltevel", or(str(flags, "request_meltevel"), "y"), "request_agency", or(str(flags, "request_agency"), "y"),
                    "request_customer", or(str(flags, "request_customer"), "y"), "request_self", or(str(flags, "request_self"), "y")));
        }
        return json("status", 1, "data", data, "details", "Case " + str(c, "case_id") + " saved.");
    }

    private JsonObject newCase(String kind, String flow, JsonObject u) {
        int n = ++seq;
        JsonObject c = json("case_id", ("bgv".equals(kind) ? "BG" : "AC") + n, "case_auto_id", n, "secondary_case_id", "SEC" + n, "kind", kind,
                "flow", flow, "state", "open", "created_by", str(u, "id"), "assigned_to", str(u, "id"), "request_type", "9",
                "created_date", now("dd-MM-yyyy HH:mm:ss"),
                "created_source", "agent".equals(str(u, "kind")) ? "agent" : "mnova".equals(str(u, "kind")) ? "partner" : "app");
        cases.put(str(c, "case_id"), c);
        return c;
    }

    private void assign(JsonObject c, String userId, String by) {
        c.addProperty("assigned_to", userId);
        if (!userId.isEmpty() && !userId.equals(by)) {
            notify(userId, c, "1", "New case assigned", "Case " + str(c, "case_id") + " (" + str(c, "reg_no") + ") is assigned to you.");
        }
    }

    private void notify(String userId, JsonObject c, String pushId, String title, String message) {
        log("notifications", json("employee_id", userId, "case_id", str(c, "case_id"), "push_id", pushId, "title", title, "message", message));
    }

    private void remark(JsonObject c, JsonObject u, String text) {
        if (!c.has("remarks")) {
            c.add("remarks", new JsonArray());
        }
        c.getAsJsonArray("remarks").add(json("remarks", text, "created_date", now("dd-MM-yyyy HH:mm:ss"),
                "created_by", (str(u, "first_name") + " " + str(u, "last_name")).trim()));
    }

    private JsonObject clientsRequest(Req q) {
        JsonObject c = mine(q);
        need(open(c) ? c : null, err(0, "Case not found."));
        String type = q.param("clients_request");
        switch (type) {
            case "1":
                if (q.param("request_to").isEmpty()) {
                    return validation(List.of("Select the user to send the case to"));
                }
                assign(c, q.param("request_to"), q.uid());
                break;
            case "2":
                assign(c, str(settings, "pool_user"), q.uid());
                break;
            case "3":
                assign(c, "", q.uid());
                sms(str(c, "cp_mobile"), "Inspect your vehicle " + str(c, "reg_no") + ": " + selfLink(c));
                break;
            case "9":
                assign(c, q.uid(), q.uid());
                break;
            default:
                return validation(List.of("Unknown request type " + type));
        }
        c.addProperty("request_type", type);
        c.addProperty("request_branch", q.param("branch_id"));
        return ok("Request saved for case " + str(c, "case_id") + ".");
    }

    private JsonObject guestRequest(Req q) {
        JsonObject c = cases.get(q.param("case_id"));
        if (c == null || !q.uid().equals(str(c, "created_by"))) {
            return err(0, "Case not found.");
        }
        String fr = q.param("fr_request");
        boolean asking = "2".equals(fr) && "request".equals(q.param("sub_action"));
        if (!open(c) || (!asking && c.has("guest_request"))) {
            return json("status", 23, "message", "A request is already raised for case " + str(c, "case_id") + ".");
        }
        switch (fr) {
            case "9":
                assign(c, q.uid(), q.uid());
                c.addProperty("guest_request", fr);
                JsonObject r = templates(withTemplate(q, c));
                r.add("data", json("case_id", str(c, "case_id"), "bypass_screen2", or(str(c, "bypass_screen2"), "n")));
                return r;
            case "1":
                assign(c, str(settings, "pool_user"), q.uid());
                break;
            case "3":
                assign(c, "", q.uid());
                c.addProperty("request_type", "3");
                sms(str(c, "cp_mobile"), "Inspect your vehicle " + str(c, "reg_no") + ": " + selfLink(c));
                break;
            case "2":
                if (asking) {
                    return json("status", 1, "agencies_list", seed.get("agencies"), "message", "Choose an agency.");
                }
                for (JsonElement a : seed.getAsJsonArray("agencies")) {
                    JsonObject ag = a.getAsJsonObject();
                    if (str(ag, "agency_id").equals(q.param("agency_id"))) {
                        if (ag.get("disable_flag").getAsInt() == 1) {
                            return json("status", 26, "message", str(ag, "disable_msg"));
                        }
                        assign(c, "", q.uid());
                        c.addProperty("agency_id", str(ag, "agency_id"));
                        c.addProperty("guest_request", fr);
                        return json("status", 1, "message", "Case " + str(c, "case_id") + " is allocated to " + str(ag, "agency_name") + ".");
                    }
                }
                return json("status", 26, "message", "Agency not found.");
            default:
                return validation(List.of("Unknown request " + fr));
        }
        c.addProperty("guest_request", fr);
        return json("status", 1, "message", "Request raised for case " + str(c, "case_id") + ".");
    }

    private Req withTemplate(Req q, JsonObject c) {
        Req t = new Req();
        t.params.put("template_id", str(c, "template_id"));
        t.user = q.user;
        return t;
    }

    /** screen_2 saves the form; screen_4 (or screen_3 of an express/direct case, or a BGV submit) submits the case. */
    private JsonObject editCase(Req q) throws Exception {
        JsonObject c = mine(q);
        need(open(c) ? c : null, served(c));
        for (String k : new String[]{"template_id", "field_values", "qc_template_id", "qc_template_values", "screen_2_data", "screen_4_data",
                "bypass_screen2", "bypass_screen4", "tracking_details", "submit_initiated_at", "submit_completed_at", "gallery_flow",
                "normal_gallery_flow", "foldername", "retake", "lat", "lng"}) {
            if (q.params.containsKey(k)) {
                c.addProperty(k, q.param(k));
            }
        }
        if ("screen_2".equals(q.param("screen"))) {
            c.addProperty("screen", "screen_2");
            return ok("Details saved.");
        }
        c.addProperty("screen", q.param("screen"));
        c.addProperty("state", "bgv".equals(str(c, "kind")) ? "review" : "submitted");
        c.addProperty("stage_id", "3");
        c.addProperty("submitted_by", q.uid());
        c.addProperty("submitted_date", now("dd-MM-yyyy HH:mm:ss"));
        List<String> lines = new ArrayList<>(List.of("Inspection report (stand-in server)", "Case: " + str(c, "case_id"),
                "Registration: " + str(c, "reg_no"), "Customer: " + str(c, "cp_name"), "Submitted: " + str(c, "submitted_date"),
                "Media files: " + (c.has("media") ? c.getAsJsonArray("media").size() : 0), "Field values: " + str(c, "field_values")));
        c.addProperty("report", save("reports/" + str(c, "case_id") + ".pdf", Media.pdf(lines)));
        List<String> media = new ArrayList<>(List.of("Photos of case " + str(c, "case_id")));
        if (c.has("media")) {
            c.getAsJsonArray("media").forEach(m -> media.add(str(m.getAsJsonObject(), "image_id") + ": " + str(m.getAsJsonObject(), "url")));
        }
        c.addProperty("image_pdf_report", save("reports/" + str(c, "case_id") + "_images.pdf", Media.pdf(media)));
        if (!q.uid().equals(str(c, "created_by"))) {
            notify(str(c, "created_by"), c, "3", "Case submitted", "Case " + str(c, "case_id") + " is submitted.");
        }
        return ok("Case " + str(c, "case_id") + " is submitted.");
    }

    private JsonObject served(JsonObject c) {
        String msg = c == null ? "This case is not on the server any more." : "Case " + str(c, "case_id") + " is already served or closed.";
        JsonObject r = err(19, msg);
        r.addProperty("delete_case", "y");
        r.addProperty("title", "Case closed");
        return r;
    }

    private JsonObject upload(Req q, String partName) throws Exception {
        JsonObject c = mine(q);
        need(open(c) ? c : null, served(c));
        Part f = part(q, partName);
        if (f == null) {
            return validation(List.of("No file was received"));
        }
        JsonObject m = saveMedia(c, q, f);
        return json("status", 1, "url", str(m, "url"), "fieldname", str(m, "fieldname"), "details", "Uploaded.");
    }

    private JsonObject saveMedia(JsonObject c, Req q, Part f) throws Exception {
        String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : "";
        String field = str(c, "case_id") + "_" + or(q.param("image_id"), "file") + "_" + (++fileSeq) + ext;
        String url = save("uploads/" + str(c, "case_id") + "/" + field, f.data);
        JsonObject m = json("image_id", q.param("image_id"), "feature_group_id", q.param("feature_group_id"), "image_type", q.param("image_type"),
                "url", url, "fieldname", field, "original_name", f.filename, "size", f.data.length, "action", q.action,
                "latitude", q.param("latitude"), "longitude", q.param("longitude"), "capture_time", q.param("capture_time"));
        if (!c.has("media")) {
            c.add("media", new JsonArray());
        }
        JsonArray media = c.getAsJsonArray("media");
        for (int i = media.size() - 1; i >= 0 && !q.param("image_id").isEmpty(); i--) {
            if (q.param("image_id").equals(str(media.get(i).getAsJsonObject(), "image_id")) && q.param("image_type").equals(str(media.get(i).getAsJsonObject(), "image_type"))
                    && !"bgv_multiple_media_upload".equals(q.action)) {
                media.remove(i);
            }
        }
        media.add(m);
        JsonObject rec = m.deepCopy();
        rec.addProperty("case_id", str(c, "case_id"));
        log("uploads", rec);
        return m;
    }

    private JsonObject bgvMultiUpload(Req q) throws Exception {
        JsonObject c = mine(q);
        need(open(c) ? c : null, served(c));
        JsonArray names = new JsonArray();
        JsonArray urls = new JsonArray();
        for (Part f : q.files) {
            if (f.name.startsWith("bgv_multiple_media_upload")) {
                JsonObject m = saveMedia(c, q, f);
                names.add(str(m, "fieldname"));
                urls.add(str(m, "url"));
            }
        }
        return names.size() == 0 ? validation(List.of("No file was received")) : json("status", 1, "fieldname", names, "url", urls);
    }

    private JsonObject linkingSync(Req q) throws Exception {
        JsonObject c = mine(q);
        need(open(c) ? c : null, served(c));
        long got = c.has("media") ? c.getAsJsonArray("media").asList().stream()
                .filter(m -> "offline_gallery_caselinking_mediaupload".equals(str(m.getAsJsonObject(), "action"))).count() : 0;
        if (got < num(q.param("count"), 0)) {
            return validation(List.of("Only " + got + " of " + q.param("count") + " files were received"));
        }
        q.params.put("screen", "screen_4");
        return editCase(q);
    }

    private JsonObject galleryUpload(Req q) throws Exception {
        Part f = part(q, "gallery_files");
        if (f == null) {
            return validation(List.of("No file was received"));
        }
        String field = or(q.param("image_name"), f.filename);
        String url = save("gallery/" + safe(q.param("folder_name")) + "/" + safe(field), f.data);
        log("gallery", json("employee_id", q.uid(), "reg_no", q.param("reg_no"), "folder_name", q.param("folder_name"), "folder_type", q.param("folder_type"),
                "segment_type", q.param("segment_type"), "image_type", q.param("image_type"), "url", url, "fieldname", field, "size", f.data.length));
        return json("status", 1, "url", url, "fieldname", field);
    }

    private JsonObject gallerySync(Req q) {
        long got = logs.getOrDefault("gallery", List.of()).stream().filter(g -> q.param("folder_name").equals(str(g, "folder_name"))).count();
        if (got < num(q.param("count"), 0)) {
            return validation(List.of("Only " + got + " of " + q.param("count") + " files of folder " + q.param("folder_name") + " were received"));
        }
        log("gallery_folders", json("employee_id", q.uid(), "reg_no", q.param("reg_no"), "folder_name", q.param("folder_name"), "count", got));
        return ok("Folder " + q.param("folder_name") + " is synced.");
    }

    private JsonObject deleteCase(Req q) {
        JsonObject c = cases.get(q.param("case_id"));
        if (c == null) {
            return err(17, "This case is not on the server.");
        }
        if (!q.uid().equals(str(c, "created_by"))) {
            return err(17, "Only the creator can delete case " + str(c, "case_id") + ".");
        }
        if (!open(c)) {
            return err(17, "Case " + str(c, "case_id") + " is already " + stateLabel(c) + ".");
        }
        c.addProperty("state", "deleted");
        return ok("Case " + str(c, "case_id") + " is deleted.");
    }

    private JsonObject rejectedList(Req q) {
        JsonArray out = new JsonArray();
        JsonArray ids;
        try {
            ids = JsonParser.parseString(or(q.param("case_ids"), "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return validation(List.of("case_ids must be a JSON array"));
        }
        for (JsonElement id : ids) {
            JsonObject c = cases.get(id.getAsString());
            if (c != null && (Set.of("deleted", "aborted").contains(str(c, "state"))
                    || (!q.uid().equals(str(c, "assigned_to")) && !q.uid().equals(str(c, "created_by")) && !q.uid().equals(str(c, "cp_mobile"))))) {
                out.add(id.getAsString());
            }
        }
        return json("status", 1, "list", out);
    }

    private JsonObject feReject(Req q) throws Exception {
        JsonObject c = assigned(q);
        need(open(c) ? c : null, err(0, "This case is not assigned to you."));
        if (q.files.stream().filter(f -> f.name.startsWith("fe_rejection_files")).count() < 2) {
            return validation(List.of("At least 2 photos are needed to reject a case"));
        }
        JsonArray saved = saveParts(q, "uploads/" + str(c, "case_id") + "/rejection", n -> n.startsWith("fe_rejection_files"));
        c.addProperty("assigned_to", "");
        c.addProperty("rejection_note", q.param("rejection_reason") + ": " + q.param("remarks"));
        c.add("rejection_files", saved);
        remark(c, q.user, "Rejected by the field executive: " + q.param("rejection_reason") + " - " + q.param("remarks"));
        notify(str(c, "created_by"), c, "4", "Case rejected", "Case " + str(c, "case_id") + " was rejected: " + q.param("rejection_reason"));
        return ok("Case " + str(c, "case_id") + " is rejected.");
    }

    private JsonObject assignedCases(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cases.values()) {
            if (!"bgv".equals(str(c, "kind")) && open(c) && q.uid().equals(str(c, "assigned_to"))
                    && (q.param("case_id").isEmpty() || q.param("case_id").equals(str(c, "case_id")))) {
                l.add(caseJson(c));
            }
        }
        return paged(json("status", 1, "details", l.isEmpty() ? "No cases are assigned to you." : ""), "cases", l, q, 20);
    }

    private JsonObject submittedList(Req q, String kind, String countsKey) {
        String stage = or(q.param("stage_filters"), "0");
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cases.values()) {
            boolean mine = q.uid().equals(str(c, "created_by")) || q.uid().equals(str(c, "submitted_by"));
            if (kind.equals(str(c, "kind")) && mine && c.has("submitted_by")) {
                counts.merge("0", 1, Integer::sum);
                counts.merge(str(c, "stage_id"), 1, Integer::sum);
                if ("0".equals(stage) || stage.equals(str(c, "stage_id"))) {
                    l.add(0, submittedJson(c));
                }
            }
        }
        JsonObject fc = new JsonObject();
        counts.forEach((k, v) -> fc.addProperty(k, String.valueOf(v)));
        return paged(json("status", 1, "filter_counts", json(countsKey, fc)), "cases", l, q, 20);
    }

    /** Agent tabs: 0 in progress (the agent inspects it), 1 completed, 2 requested (someone else inspects it). */
    private int guestTab(JsonObject c, String agent) {
        return c.has("submitted_by") ? 1 : agent.equals(str(c, "assigned_to")) ? 0 : 2;
    }

    private JsonObject guestCases(Req q) {
        int tab = num(q.param("from_tab"), 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cases.values()) {
            if (q.uid().equals(str(c, "created_by")) && !Set.of("deleted", "aborted").contains(str(c, "state")) && guestTab(c, q.uid()) == tab) {
                l.add(0, guestJson(c, tab));
            }
        }
        return paged(json("status", 1), "cases", l, q, 20);
    }

    private JsonObject guestUpdate(Req q) throws Exception {
        JsonObject c = cases.get(q.param("case_id"));
        if (c == null || !q.uid().equals(str(c, "created_by")) || !open(c)) {
            return err(0, "This case can no longer be changed.");
        }
        for (String k : new String[]{"cp_name", "cp_mobile", "vehicle_name", "reg_no", "chassis_no", "fee_payment_mode", "vehicle_state", "vehicle_city"}) {
            if (q.params.containsKey(k)) {
                c.addProperty(k, "reg_no".equals(k) ? norm(q.param(k)) : q.param(k));
            }
        }
        Part rc = part(q, "rcimage");
        if (rc != null) {
            c.addProperty("rc_image", save("uploads/" + str(c, "case_id") + "/rc_" + safe(rc.filename), rc.data));
        }
        remark(c, q.user, or(q.param("remarks"), "Case details updated"));
        return ok("Case " + str(c, "case_id") + " is updated.");
    }

    private String selfLink(JsonObject c) {
        return base + "selfinspect?r_no=" + str(c, "reg_no") + "&mobile=" + str(c, "cp_mobile");
    }

    private void sms(String mobile, String text) {
        System.out.println("[stand-in SMS] to " + mobile + ": " + text);
        log("sms", json("mobile", mobile, "text", text));
    }

    private JsonObject serviceLink(Req q) {
        JsonObject c = mine(q);
        need(open(c) ? c : null, err(0, "Case not found."));
        if ("1".equals(q.param("resend_link"))) {
            sms(str(c, "cp_mobile"), "Inspect your vehicle " + str(c, "reg_no") + ": " + selfLink(c));
            return json("status", 1, "msg", "The link is sent again to " + str(c, "cp_mobile") + ".");
        }
        return json("status", 1, "url", selfLink(c));
    }

    // ---------------------------------------------------------------- payments

    private JsonObject order(JsonObject c) {
        if (!c.has("order_id")) {
            c.addProperty("order_id", "ORD" + str(c, "case_auto_id"));
            c.addProperty("payment_id", "PAY" + str(c, "case_auto_id"));
            c.addProperty("payment_mobile", str(c, "cp_mobile"));
            c.addProperty("payment_status", "Pending");
            c.addProperty("payment_status_id", 0);
        }
        return c;
    }

    private JsonObject payData(JsonObject c) {
        return json("order_id", str(c, "order_id"), "payment_id", str(c, "payment_id"), "payment_mobile", str(c, "payment_mobile"),
                "payment_status", str(c, "payment_status"), "payment_status_id", num(str(c, "payment_status_id"), 0));
    }

    private JsonObject paymentInfo(Req q) {
        JsonObject c = need(mine(q), err(0, "Case not found."));
        order(c);
        if ("y".equals(str(c, "paid"))) {
            return json("status", 34, "details", "The fee of case " + str(c, "case_id") + " is already paid.", "data", json("paid", 1));
        }
        double fee = dbl(str(c, "total_fee"));
        return json("status", 1, "data", json("paid", fee > 0 ? 0 : 1, "payment_amount", fee, "link", base + "pay/" + str(c, "order_id"),
                "order_id", str(c, "order_id"), "payment_id", str(c, "payment_id"), "mobile", str(c, "payment_mobile")));
    }

    private JsonObject paymentUpdate(Req q) {
        JsonObject c = need(mine(q), err(0, "Case not found."));
        order(c);
        if ("y".equals(str(c, "paid"))) {
            return json("status", 29, "details", "The fee of case " + str(c, "case_id") + " is already paid.", "data", payData(c));
        }
        markPaid(c, "1".equals(q.param("payment_mode")) ? "cash" : "2".equals(q.param("payment_mode")) ? "cheque" : "offline", q.user, q.param("remarks"));
        return json("status", 1, "msg", "Payment recorded.", "data", payData(c));
    }

    private void markPaid(JsonObject c, String how, JsonObject by, String remarks) {
        c.addProperty("paid", "y");
        c.addProperty("payment_type", how);
        c.addProperty("payment_status", "Paid");
        c.addProperty("payment_status_id", 1);
        remark(c, by, "Fee paid by " + how + (remarks.isEmpty() ? "" : ": " + remarks));
        log("payments", json("case_id", str(c, "case_id"), "order_id", str(c, "order_id"), "amount", str(c, "total_fee"), "mode", how));
        notify(str(c, "created_by"), c, "5", "Payment received", "The fee of case " + str(c, "case_id") + " is paid.");
    }

    private JsonObject paymentLink(Req q) {
        JsonObject c = need(mine(q), err(0, "Case not found."));
        order(c);
        if ("y".equals(str(c, "paid"))) {
            return json("status", 29, "details", "The fee of case " + str(c, "case_id") + " is already paid.", "data", payData(c));
        }
        String mobile = or(q.param("payment_mobile"), str(c, "cp_mobile"));
        if (!mobile.matches("[5-9][0-9]{9}")) {
            return validation(List.of("Enter a valid 10-digit mobile number"));
        }
        c.addProperty("payment_mobile", mobile);
        c.addProperty("payment_status", "Link sent");
        c.addProperty("payment_status_id", 2);
        sms(mobile, "Pay the inspection fee of case " + str(c, "case_id") + ": " + base + "pay/" + str(c, "order_id"));
        return json("status", 1, "msg", "Payment link sent to " + mobile + ".", "data", payData(c));
    }

    /** The payment page the app's WebView opens (CasePaymentActivity): a POST pays and calls the app's JS bridge. */
    synchronized String payPage(String orderId, boolean pay) {
        for (JsonObject c : cases.values()) {
            if (orderId.equals(str(c, "order_id"))) {
                if (pay && !"y".equals(str(c, "paid"))) {
                    markPaid(c, "online", json("first_name", "Payment gateway"), "");
                }
                String info = "Rs " + str(c, "total_fee") + " for case " + str(c, "case_id");
                return "y".equals(str(c, "paid"))
                        ? "<html><body><p>Paid " + info + "</p><script>if(window.AndroidFunction)AndroidFunction.paymentResponse("
                        + "JSON.stringify({status:'success',info:'" + info + "'}));</script></body></html>"
                        : "<html><body><form method='post'><p>Pay " + info + "</p><button type='submit'>Pay</button></form></body></html>";
            }
        }
        return null;
    }

    private JsonObject autoAllocation(Req q) {
        JsonObject c = cases.get(q.param("case_id"));
        if (c == null || !open(c) || !q.uid().equals(str(c, "offered_to"))) {
            return json("status", 0, "message", "This case is no longer available.", "details", "This case is no longer available.");
        }
        c.addProperty("offered_to", "");
        if ("accept".equals(q.param("from"))) {
            assign(c, q.uid(), q.uid());
            return json("status", 1, "message", "Case " + str(c, "case_id") + " is now assigned to you.");
        }
        remark(c, q.user, "Auto allocation rejected: " + q.param("reason"));
        return json("status", 1, "message", "Case " + str(c, "case_id") + " is rejected.");
    }

    // ---------------------------------------------------------------- BGV

    private JsonObject bgvAssigned(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cases.values()) {
            if ("bgv".equals(str(c, "kind")) && "open".equals(str(c, "state")) && q.uid().equals(str(c, "assigned_to"))) {
                JsonObject j = caseJson(c);
                for (String k : new String[]{"fe_accepted", "sub_service_type_name", "sub_service_type_id", "status", "steps"}) {
                    j.addProperty(k, str(c, k));
                }
                j.addProperty("template_data", templateJson(template(str(c, "template_id"))));
                j.addProperty("field_values_new", "");
                j.addProperty("popup_info", jsonText(c, "popup_info"));
                l.add(j);
            }
        }
        return paged(json("status", 1, "details", l.isEmpty() ? "No cases are assigned to you." : ""), "cases", l, q, 20);
    }

    private JsonObject bgvAccept(Req q) {
        JsonObject c = assigned(q);
        need(open(c) ? c : null, err(0, "This case is not assigned to you."));
        if ("1".equals(q.param("accept"))) {
            c.addProperty("fe_accepted", "1");
            return ok("Case " + str(c, "case_id") + " is accepted.");
        }
        c.addProperty("fe_accepted", "2");
        c.addProperty("assigned_to", "");
        remark(c, q.user, "Rejected: " + q.param("reject_remarks"));
        notify(str(c, "created_by"), c, "4", "Case rejected", "Case " + str(c, "case_id") + " was rejected: " + q.param("reject_remarks"));
        return ok("Case " + str(c, "case_id") + " is rejected.");
    }

    private JsonObject bgvList(Req q, Predicate<JsonObject> which) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cases.values()) {
            if ("bgv".equals(str(c, "kind")) && which.test(c) && (q.uid().equals(str(c, "submitted_by")) || q.uid().equals(str(c, "assigned_to")))) {
                l.add(submittedJson(c));
            }
        }
        return paged(json("status", 1), "cases", l, q, 20);
    }

    // ---------------------------------------------------------------- answer shapes

    /** A case as the app's AssignedCases / customer / BGV models read it. */
    JsonObject caseJson(JsonObject c) {
        JsonObject j = new JsonObject();
        for (String k : new String[]{"case_id", "secondary_case_id", "cho_id", "cro_id", "cbo_id", "cbom_id", "cbe_id", "business_type_id",
                "service_type_id", "product_type_id", "product_sub_type_id", "asset_make", "asset_model", "asset_variant", "reg_no", "cp_name",
                "cp_mobile", "cp_address", "vehicle_location", "created_date", "template_id", "created_source", "trip_started_on",
                "appointment_datetime", "payment_id", "order_id", "payment_mobile", "payment_status", "total_fee", "proposer_name",
                "rejection_note", "screen", "proposal_id"}) {
            j.addProperty(k, str(c, k));
        }
        j.addProperty("id", str(c, "case_id"));
        j.addProperty("case_auto_id", c.get("case_auto_id").getAsInt());
        String[][] named = {{"cho_name", "ho:", "cho_id"}, {"cro_name", "ro:", "cro_id"}, {"cbo_name", "bo:", "cbo_id"}, {"cbom_name", "bm:", "cbom_id"},
                {"cbe_name", "be:", "cbe_id"}, {"business_type_name", "bt:", "business_type_id"}, {"service_type_name", "st:", "service_type_id"},
                {"product_type_name", "pt:", "product_type_id"}, {"product_sub_type_name", "pst:", "product_sub_type_id"},
                {"asset_make_name", "mk:", "asset_make"}, {"asset_model_name", "md:", "asset_model"}, {"asset_variant_name", "vr:", "asset_variant"}};
        for (String[] n : named) {
            j.addProperty(n[0], or(str(c, n[0]), name(n[1] + str(c, n[2]))));
        }
        j.addProperty("mmv", (str(j, "asset_make_name") + " " + str(j, "asset_model_name") + " " + str(j, "asset_variant_name")).trim());
        JsonObject t = template(str(c, "template_id"));
        j.addProperty("qc_template_id", t == null ? "0" : str(t, "qc_template_id"));
        j.addProperty("bypass_screen2", or(str(c, "bypass_screen2"), "n"));
        j.addProperty("retake", "redo".equals(str(c, "state")) ? "1" : or(str(c, "retake"), "0"));
        j.addProperty("field_values", jsonText(c, "field_values"));
        j.addProperty("payment_status_id", num(str(c, "payment_status_id"), 0));
        j.addProperty("payment_mode", or(str(c, "fee_payment_mode"), "1"));
        j.addProperty("payment_mode_text", "2".equals(str(c, "fee_payment_mode")) ? "Customer pays" : "Client pays");
        j.addProperty("start_trip_mandatory", settings.get("start_trip_mandatory").getAsInt());
        j.addProperty("show_accept_case_button", str(c, "trip_started_on").isEmpty() ? 1 : 0);
        JsonElement ho = index.get("ho:" + str(c, "cho_id"));
        j.addProperty("show_preview_image", ho != null && ho.getAsJsonObject().get("show_preview_image").getAsBoolean());
        j.addProperty("preview_image_timer", ho == null ? 0 : ho.getAsJsonObject().get("preview_image_timer").getAsInt());
        return j;
    }

    private JsonObject customerData(JsonObject c) {
        JsonObject d = caseJson(c);
        JsonObject t = template(str(c, "template_id"));
        d.addProperty("created_by_user_id", str(c, "created_by"));
        d.addProperty("asset_make_id", str(c, "asset_make"));
        d.addProperty("asset_make", str(d, "asset_make_name"));
        d.addProperty("asset_model_id", str(c, "asset_model"));
        d.addProperty("asset_model", str(d, "asset_model_name"));
        d.addProperty("asset_variant_id", str(c, "asset_variant"));
        d.addProperty("asset_variant", str(d, "asset_variant_name"));
        d.addProperty("template_value", str(c, "field_values"));
        d.addProperty("template_json", templateJson(t));
        d.addProperty("total_fee", or(str(c, "total_fee"), "2".equals(str(c, "fee_payment_mode")) ? name("fee:" + str(c, "service_type_id") + ":" + str(c, "product_sub_type_id")) : "0"));
        c.addProperty("total_fee", str(d, "total_fee"));
        for (String k : new String[]{"mincompression", "mediumcompression", "maxcompression", "compressflag", "show_payment_flow", "distance_frequency",
                "time_frequency", "privacy_policy", "payment_privacy_policy", "bypass_screen4", "imageflow_alert_text", "video_timestamp",
                "export_offline_gallery", "helpline_south", "helpline_north", "helpline_west", "helpline_east", "helpline_email", "tc_text", "tcflag"}) {
            d.add(k, settings.get(k));
        }
        d.add("tyres", seed.get("tyres"));
        d.add("featureicons", iconList("icons"));
        d.add("overlay_images", iconList("overlays"));
        return d;
    }

    /** A case as the app's SubmittedCases model reads it. */
    private JsonObject submittedJson(JsonObject c) {
        JsonObject j = caseJson(c);
        JsonArray images = new JsonArray();
        int videos = 0;
        if (c.has("media")) {
            for (JsonElement m : c.getAsJsonArray("media")) {
                String type = str(m.getAsJsonObject(), "image_type");
                if ("video".equals(type)) {
                    videos++;
                } else if (!"audio".equals(type)) {
                    images.add(str(m.getAsJsonObject(), "url"));
                }
            }
        }
        j.addProperty("proposal_id", str(c, "case_id"));
        j.addProperty("id", str(c, "case_auto_id"));
        j.addProperty("product_name", str(j, "product_sub_type_name"));
        j.addProperty("stage", stageLabel(str(c, "stage_id")));
        j.addProperty("status", "redo".equals(str(c, "state")) ? "Redo" : stateLabel(c));
        j.addProperty("submitted_date", str(c, "submitted_date"));
        j.addProperty("submitted_by", userName(str(c, "submitted_by")));
        j.addProperty("requested_by", userName(str(c, "created_by")));
        j.addProperty("created_by", userName(str(c, "created_by")));
        j.addProperty("last_updated_date", or(str(c, "submitted_date"), str(c, "created_date")));
        j.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
        j.add("all_images", images);
        j.addProperty("images_count", String.valueOf(images.size()));
        j.addProperty("videos_count", String.valueOf(videos));
        j.addProperty("report", str(c, "report"));
        j.addProperty("image_pdf_report", str(c, "image_pdf_report"));
        j.addProperty("internal_status", stateLabel(c));
        j.addProperty("internal_remarks", or(str(c, "redo_remarks"), str(c, "rejection_note")));
        j.addProperty("hold", num(str(c, "hold"), 0));
        j.addProperty("hold_remarks", str(c, "hold_remarks"));
        j.addProperty("suspicious", num(str(c, "suspicious"), 0));
        j.addProperty("payment_mode", num(str(c, "fee_payment_mode"), 1));
        j.addProperty("payment_type", str(c, "payment_type"));
        j.addProperty("redo_template", "redo".equals(str(c, "state")) ? templateJson(template(str(c, "template_id"))) : "");
        return j;
    }

    /** A case as the agent's case list reads it. */
    private JsonObject guestJson(JsonObject c, int tab) {
        JsonObject a = caseJson(c);
        JsonObject s = submittedJson(c);
        return json("proposal_id", str(c, "case_id"), "id", str(c, "case_auto_id"), "cp_name", str(c, "cp_name"), "cp_mobile", str(c, "cp_mobile"),
                "vehicle_name", or(str(c, "vehicle_name"), str(a, "mmv")), "reg_no", str(c, "reg_no"), "secondary_case_id", str(c, "secondary_case_id"),
                "stage", str(s, "stage"), "status", str(s, "status"), "report", str(c, "report"), "report_status", c.has("report") ? "1" : "0",
                "image", str(s, "image"), "image_pdf_report", str(c, "image_pdf_report"), "requested_msg", tab == 2 ? requestedMsg(c) : "",
                "created_on", str(c, "created_date"), "last_updated_date", str(s, "last_updated_date"), "created_source", str(c, "created_source"),
                "do_service", tab == 0 ? "y" : "n", "client_id", str(c, "cho_id"), "client_name", str(a, "cho_name"), "region_id", str(c, "cro_id"),
                "region_name", str(a, "cro_name"), "branch_id", str(c, "cbo_id"), "branch_name", str(a, "cbo_name"), "manager_name", str(a, "cbom_name"),
                "executive_name", str(a, "cbe_name"), "product_type_id", str(c, "product_type_id"), "product_type_name", str(a, "product_type_name"),
                "product_sub_type_id", str(c, "product_sub_type_id"), "product_sub_type_name", str(a, "product_sub_type_name"),
                "actual_client_name", str(c, "actual_client_name"), "c_lan_no", str(c, "c_lan_no"), "chassis_no", str(c, "chassis_no"),
                "remarks", c.has("remarks") ? str(c.getAsJsonArray("remarks").get(0).getAsJsonObject(), "remarks") : "", "fee_payment_mode", feeModeName(c), "vehicle_state", name("state:" + str(c, "vehicle_state")),
                "vehicle_state_id", str(c, "vehicle_state"), "vehicle_city", name("city:" + str(c, "vehicle_city")), "vehicle_city_id", str(c, "vehicle_city"),
                "template_id", str(c, "template_id"), "qc_template_id", str(a, "qc_template_id"), "bypass_screen2", str(a, "bypass_screen2"));
    }

    /** The agent's case list names the fee mode (the update screen preselects the mode by its name). */
    private static String feeModeName(JsonObject c) {
        String mode = str(c, "fee_payment_mode");
        return mode.isEmpty() ? "" : "2".equals(mode) ? "Customer pays" : "Client pays";
    }

    private String requestedMsg(JsonObject c) {
        if (c.has("agency_id")) {
            return "Allocated to agency " + str(c, "agency_id");
        }
        return "3".equals(str(c, "request_type")) ? "Waiting for the customer" : "Requested to " + userName(str(c, "assigned_to"));
    }

    private String stageLabel(String id) {
        for (String f : str(settings, "stage_filters").split(",")) {
            String[] p = f.split("@@");
            if (p.length == 2 && p[0].equals(id)) {
                return p[1];
            }
        }
        return "";
    }

    private String stateLabel(JsonObject c) {
        switch (str(c, "state")) {
            case "submitted":
                return "submitted (" + stageLabel(str(c, "stage_id")) + ")";
            case "review":
                return "under review";
            case "redo":
                return "sent back for redo";
            case "insufficient":
                return "marked insufficient";
            case "open":
                return str(c, "assigned_to").isEmpty() ? "waiting for an inspector" : "in progress";
            default:
                return str(c, "state");
        }
    }

    private String userName(String id) {
        JsonObject u = users.get(id);
        return u == null ? id : (str(u, "first_name") + " " + str(u, "last_name")).trim();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean open(JsonObject c) {
        return c != null && !CLOSED.contains(str(c, "state"));
    }

    /** The case when the caller created it, inspects it, or is its customer. */
    private JsonObject mine(Req q) {
        JsonObject c = cases.get(q.param("case_id"));
        String id = q.uid();
        boolean ok = c != null && (id.equals(str(c, "created_by")) || id.equals(str(c, "assigned_to")) || id.equals(str(c, "submitted_by"))
                || ("customer".equals(str(q.user, "kind")) && id.equals(str(c, "cp_mobile"))));
        return ok ? c : null;
    }

    private JsonObject assigned(Req q) {
        JsonObject c = cases.get(q.param("case_id"));
        return c != null && q.uid().equals(str(c, "assigned_to")) ? c : null;
    }

    private static Part part(Req q, String name) {
        for (Part p : q.files) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private JsonArray saveParts(Req q, String folder, Predicate<String> which) throws Exception {
        JsonArray saved = new JsonArray();
        for (Part f : q.files) {
            if (which.test(f.name)) {
                saved.add(save(folder + "/" + (++fileSeq) + "_" + safe(f.filename), f.data));
            }
        }
        return saved;
    }

    private JsonObject logged(Req q, String kind, String... keys) {
        JsonObject r = json("employee_id", q.uid());
        for (String k : keys) {
            r.addProperty(k, q.param(k));
        }
        log(kind, r);
        return ok("Saved.");
    }

    /** Saves under files/ and returns the absolute URL it is downloaded from. */
    private String save(String rel, byte[] data) throws Exception {
        write("files/" + rel, data);
        return base + "files/" + rel;
    }

    private void write(String rel, byte[] data) throws Exception {
        File f = new File(filesDir.getParentFile(), rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static String safe(String s) {
        String n = s.replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() || n.startsWith(".") ? "f" + n : n;
    }

    /** Names (and fees, request flags, head offices) by "level:id"; a fee is "fee:service:subtype". */
    private void indexTree(JsonArray arr, String level, String service) {
        Map<String, String> next = Map.ofEntries(Map.entry("RO", "ro"), Map.entry("BO", "bo"), Map.entry("BM", "bm"), Map.entry("BE", "be"),
                Map.entry("bussiness_type", "bt"), Map.entry("service_type", "st"), Map.entry("product_type", "pt"),
                Map.entry("product_sub_type", "pst"), Map.entry("types", "type"), Map.entry("makes", "mk"), Map.entry("models", "md"),
                Map.entry("variants", "vr"), Map.entry("cities", "city"));
        for (JsonElement e : arr) {
            JsonObject j = e.getAsJsonObject();
            names.putIfAbsent(level + ":" + str(j, "id"), str(j, "name"));
            index.putIfAbsent(level + ":" + str(j, "id"), j);
            if (j.has("customer_case_fee")) {
                names.put("fee:" + service + ":" + str(j, "id"), str(j, "customer_case_fee"));
            }
            if (j.has("request_flags")) {
                index.putIfAbsent("rf:" + str(j, "id"), j.get("request_flags"));
            }
            for (Map.Entry<String, String> n : next.entrySet()) {
                if (j.has(n.getKey())) {
                    indexTree(j.getAsJsonArray(n.getKey()), n.getValue(), "st".equals(level) ? str(j, "id") : service);
                }
            }
        }
    }

    private String name(String key) {
        return names.getOrDefault(key, "");
    }

    private JsonObject paged(JsonObject r, String key, List<JsonObject> all, Req q, int size) {
        int page = num(q.param("page"), 0);
        int n = Math.max(1, num(q.param("no_of_records"), size));
        List<JsonObject> sub = page <= 0 ? all : all.subList(Math.min((page - 1) * n, all.size()), Math.min(page * n, all.size()));
        JsonArray a = new JsonArray();
        sub.forEach(a::add);
        r.add(key, a);
        r.addProperty("total_records", all.size());
        return r;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** A JSON value the app reads as text (Gson String fields): objects and arrays are sent as their JSON text. */
    private static String jsonText(JsonObject c, String k) {
        JsonElement e = c.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String norm(String reg) {
        return reg.replaceAll("[\\s-]", "").toUpperCase();
    }

    static String str(JsonObject j, String k) {
        return j == null ? "" : jsonText(j, k);
    }

    private static String or(String a, String b) {
        return a == null || a.isEmpty() ? b : a;
    }

    private static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    static JsonObject json(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy() : GSON.toJsonTree(v == null ? "" : v));
        }
        return j;
    }

    static JsonObject ok(String details) {
        return json("status", 1, "details", details, "msg", details, "message", details);
    }

    static JsonObject err(int status, String details) {
        return json("status", status, "details", details, "msg", details, "message", details, "title", "Alert");
    }

    static JsonObject validation(List<String> errors) {
        JsonArray a = new JsonArray();
        errors.forEach(e -> a.add(json("description", e)));
        JsonObject r = err(3, String.join("\n", errors));
        r.add("validationErrors", json("validationerror", a));
        return r;
    }
}
