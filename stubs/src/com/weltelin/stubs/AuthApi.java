// Stands in for the store's API server (not the real one): authenticate.php / authenticate_enc.php
// (members, sessions, vouchers) and upload_image_enc.php (profile photos), state held in memory.
package com.weltelin.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "members". Each member holds the UserData keys plus MemberID, Password, isVerified, isSynced, AgreeToTerms, Vouchers, optional Ticket. */
public class AuthApi implements Api {
    /** The UserData keys the app reads (every one with getString). */
    static final String[] USER_KEYS = {"First_Name", "Middle_Name", "Surname", "Gender", "Marital_Status", "Profession",
            "Birthday", "Email_Address", "Mobile_No", "Address4", "Address3", "Address2", "Address", "Card_No", "Card_Type",
            "Qualified", "Accumulated_Points", "Points_Needed_for_Renewal_Upgrade",
            "Validity_Date_to_qualify_for_Renewal_Upgrade", "Last_Date_of_Transaction"};
    /** The keys register and update take from the form. */
    static final String[] FORM_KEYS = {"First_Name", "Middle_Name", "Surname", "Gender", "Birthday", "Mobile_No",
            "Address", "Address2", "Address3", "Address4", "Marital_Status", "Profession"};

    private final List<JSONObject> members = new ArrayList<>();
    private final Map<String, String> tickets = new HashMap<>(); // ticket -> member's email (lower case)
    private final Map<String, byte[]> photos = new HashMap<>();  // MemberID -> JPEG

    public AuthApi(JSONObject seed) throws JSONException {
        JSONArray list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            members.add(m);
            if (m.has("Ticket")) tickets.put(m.getString("Ticket"), m.getString("Email_Address").toLowerCase());
        }
    }

    @Override
    public synchronized String handle(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "login": return login(p);
            case "preregister": return preregister(p);
            case "register": return register(p);
        }
        JSONObject m = session(p);
        if (m == null) return error("Your session has expired. Please log in again.", "20");
        switch (action) {
            case "update": return update(m, p);
            case "verify":
                return ok(new JSONObject().put("UserData", userData(m)).put("Vouchers", m.getJSONArray("Vouchers")))
                        .put("isVerified", m.getString("isVerified")).put("isSynced", m.getString("isSynced")).toString();
            case "get_points":
                return ok(new JSONObject().put("UserData", new JSONArray().put(userData(m)))
                        .put("Vouchers", m.getJSONArray("Vouchers")).put("AgreeToTerms", m.getString("AgreeToTerms"))).toString();
            // resend_verification, agreeToTerms and activateCard succeed with an empty Error, as the rest.
            case "resend_verification": {
                String method = p.getOrDefault("method", "");
                if (m.getString("isVerified").equals("Y")) return error("Your account is already verified.", "1");
                if (!method.equals("email") && !method.equals("sms")) return error("Choose email or SMS.", "1");
                if (method.equals("sms") && m.getString("Mobile_No").trim().isEmpty()) return error("No mobile number on file.", "1");
                return ok(new JSONObject().put("Sent", method)).toString();
            }
            case "agreeToTerms":
                m.put("AgreeToTerms", "Y");
                return ok(new JSONObject().put("AgreeToTerms", "Y")).toString();
            case "activateCard": {
                String card = m.getString("Card_No");
                if (card.startsWith("V")) return error("Your card is already activated.", "1");
                m.put("Card_No", "V" + card);
                return ok(new JSONObject().put("Card_No", m.getString("Card_No"))).toString();
            }
        }
        return error("Unknown action.", "1");
    }

    private String login(Map<String, String> p) throws JSONException {
        JSONObject m = byEmail(p.get("Email"));
        if (m == null || !m.getString("Password").equals(p.get("Password"))) return error("Invalid email or password.", "1");
        return account(m);
    }

    private String preregister(Map<String, String> p) throws JSONException {
        JSONObject card = byCard(p.get("MembershipNo"));
        if (card == null || !card.getString("Surname").equalsIgnoreCase(p.getOrDefault("LastName", "").trim()))
            return error("The membership number and last name do not match our records.", "1");
        if (!card.getString("Password").isEmpty()) return error("This membership number is already registered. Please log in.", "1");
        JSONObject account = byEmail(p.get("Email"));
        if (account != null && !account.getString("isSynced").equals("F")) return error("This email address is already registered.", "1");
        return ok(new JSONObject().put("UserData", new JSONArray().put(userData(card)))).toString();
    }

    private String register(Map<String, String> p) throws JSONException {
        JSONObject card = byCard(p.get("CardNo"));
        String email = p.getOrDefault("Email", "").trim(), password = p.getOrDefault("Password", "");
        if (card == null) return error("Invalid membership number.", "1");
        if (!card.getString("Password").isEmpty()) return error("This membership number is already registered. Please log in.", "1");
        JSONObject account = byEmail(email);
        if (account != null && account.getString("isSynced").equals("F") && account.getString("Password").equals(password)) {
            // a member whose number was invalid moves onto the card on file, whose spare record goes
            account.put("Card_No", card.getString("Card_No")).put("isSynced", "Y");
            members.remove(card);
            return update(account, p);
        }
        if (email.isEmpty() || account != null) return error("This email address is already registered.", "1");
        if (password.length() < 5) return error("Password must be at least 5 characters.", "1");
        if (!password.equals(p.get("RetypePassword"))) return error("Passwords do not match.", "1");
        for (String k : FORM_KEYS) if (p.containsKey(k)) card.put(k, p.get(k));
        card.put("Email_Address", email).put("Password", password)
                .put("isVerified", "N").put("isSynced", "Y").put("AgreeToTerms", "Y");
        return account(card);
    }

    private String update(JSONObject m, Map<String, String> p) throws JSONException {
        String password = p.getOrDefault("NewPassword", "");
        if (!password.isEmpty()) {
            if (password.length() < 5) return error("Password must be at least 5 characters.", "1");
            if (!password.equals(p.get("RetypePassword"))) return error("Passwords do not match.", "1");
            m.put("Password", password);
        }
        for (String k : FORM_KEYS) if (p.containsKey(k)) m.put(k, p.get(k));
        return ok(new JSONObject().put("UserData", new JSONArray().put(userData(m)))).toString();
    }

    /** upload_image_enc.php: multipart part "file" (bytes as ISO-8859-1 text); one photo per member. */
    public synchronized String upload(Map<String, String> p) throws JSONException {
        JSONObject m = session(p);
        if (m == null) return new JSONObject().put("status", "error").put("Error", "Your session has expired.").put("ErrorCode", "20").toString();
        String id = m.getString("MemberID"), file = p.getOrDefault("file", "");
        if (photos.containsKey(id)) return new JSONObject().put("status", "exists").put("Error", "You may only upload a photo once.").toString();
        if (!file.startsWith("\u00ff\u00d8")) return new JSONObject().put("status", "error").put("Error", "A JPEG photo is required.").toString();
        photos.put(id, file.getBytes(ISO_8859_1));
        return new JSONObject().put("status", "ok").toString();
    }

    /** profilePics/&lt;memberID&gt;.jpg; null when the member has none. */
    public synchronized byte[] photo(String memberID) {
        return photos.get(memberID);
    }

    /** Logged-in reply (register, login): UserData[1], MemberID, Ticket (a new session), Username. */
    private String account(JSONObject m) throws JSONException {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, m.getString("Email_Address").toLowerCase());
        return ok(new JSONObject().put("UserData", new JSONArray().put(userData(m))).put("MemberID", m.getString("MemberID"))
                .put("Ticket", ticket).put("Username", m.getString("Email_Address"))).toString();
    }

    /** The member whose session authUsername/authTicket name, or null. */
    JSONObject session(Map<String, String> p) throws JSONException {
        String email = tickets.get(p.getOrDefault("authTicket", ""));
        return email != null && email.equalsIgnoreCase(p.getOrDefault("authUsername", "").trim()) ? byEmail(email) : null;
    }

    /** A member with an app account (a password) and this email. */
    private JSONObject byEmail(String email) throws JSONException {
        if (email == null || email.trim().isEmpty()) return null;
        for (JSONObject m : members)
            if (!m.getString("Password").isEmpty() && m.getString("Email_Address").equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    /** The member holding this card number, "V" prefix or not. */
    private JSONObject byCard(String no) throws JSONException {
        String want = no == null ? "" : no.trim().replaceFirst("^[Vv]", "");
        for (JSONObject m : members)
            if (!want.isEmpty() && m.getString("Card_No").replaceFirst("^V", "").equals(want)) return m;
        return null;
    }

    private static JSONObject userData(JSONObject m) throws JSONException {
        JSONObject u = new JSONObject();
        for (String k : USER_KEYS) u.put(k, m.getString(k));
        return u;
    }

    /** Success: Error present and empty (the callers test getString("Error").length() > 1). */
    private static JSONObject ok(JSONObject results) throws JSONException {
        return new JSONObject().put("Error", "").put("ErrorCode", "").put("Results", results);
    }

    private static String error(String message, String code) throws JSONException {
        return new JSONObject().put("Error", message).put("ErrorCode", code).toString();
    }
}
