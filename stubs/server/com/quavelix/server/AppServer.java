/*
 * Answers the app's HTTP calls, and those of the other sites, from memory through one synchronized
 * handler, so requests run one at a time over the shared accounts, records and the seq counter
 * that numbers accounts, cards, subscriptions, groups and posts. Paths under /uploaded/,
 * /currency, /skrill and /instagram/ have their own answers; any other path names a call in the
 * table the constructor fills. Except user/signup2, a call needs the X-API-KEY of an undeleted
 * account, matching any i_account or from_i_account sent, and verified unless it is code
 * verification. The answer, or a Fail's message, returns in a status, message and result envelope.
 */
package com.quavelix.server;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's own server, which can't be had here: its API under /v3/ (sign-up, accounts, contacts
 * matching, pushes, chat uploads, rates, history, cards and payments, balance sharing, subscriptions, social feed),
 * the files it serves under /uploaded/, the currency feed (over HTTPS, as the app reads it) and the Skrill payment
 * page; and Instagram's home feed, which the social feed reads. In memory, on 127.0.0.1. Each verified account
 * gets its XMPP user on the XMPP server (system property quavelix.xmpp.host, port 5222) by in-band registration.
 * Billing answers unpaid unless a test sets {@link #paid}.
 */
public class AppServer {
    static final String DOMAIN = "messaging.example";
    static final double PROMOTION = 1.00;
    /** The account limits that getAccountInfo reports, and their values. */
    static final String[] LIMITS = {"balance", "spending", "outgoing", "dailytrans"};
    static final double[] LIMIT_OF = {40, 5, 5, 5};
    /** Calling rates: destination prefix, ISO 3166 code, description, price per minute (USD). */
    static final String[][] RATES = {{"1", "USA", "USA and Canada", "0.010"}, {"44", "GBR", "United Kingdom", "0.015"},
            {"447", "GBR", "United Kingdom - Mobile", "0.050"}, {"49", "DEU", "Germany", "0.018"},
            {"33", "FRA", "France", "0.016"}, {"91", "IND", "India", "0.012"}, {"971", "ARE", "United Arab Emirates", "0.120"}};
    /** Subscription plans: i_subscription, name, description, monthly fee (whole USD, as the app reads it), activation fee, minimum months. */
    static final String[][] PLANS = {{"1", "World 100", "100 minutes to landlines worldwide", "5", "0.00", "1"},
            {"2", "Unlimited USA", "Unlimited calls to the USA and Canada", "10", "1.00", "3"}};
    /** The currency feed: symbol, units for one USD. */
    static final String[][] CURRENCIES = {{"EUR", "0.92"}, {"GBP", "0.79"}, {"INR", "83.10"}, {"AED", "3.67"}};
    /** Credit products: product_id, name, amount (USD). */
    static final String[][] PRODUCTS = {{"1", "Credit 5 USD", "5"}, {"2", "Credit 10 USD", "10"}, {"3", "Credit 20 USD", "20"}};
    /** The private half of the sign-up key pair (PKCS#8); the app holds the public half. */
    static final String PRIVATE_KEY =
            "MIIEvKBILZSQBmjldajL1x9GDASBRIOUGSwfrfYpFdKUHvEZNSUSEc71d0QK1VEEee3sdbr6SdcUo4kPxUiNxKgf+jVzOJI5pfLG"
            + "N8VwGCzCtwG6SyLpVfku0Geq2UL7Z0XXrIGq4U77F0p/4RJShJP4K2InA7KauV2wpJOE81CVqSnQZ2kCkykc1YvhMTeVaXAoYBcN"
            + "VFIJ1BhC2WrEZEGOX//XWrEeZxu2RSdxSziw6ugbT/zuppVLh6IlUjm25NTIrqbdGx164M6xlwo55YgjfE9UAOndRg6gN/2AtDAN"
            + "RKk1bATlP9suy5RGSkEczC18EOTwb4dKArFaHmCIvGe7sWqox3chdBNBBYN4TIRAT3MyJHDEmLPfQExnXoTmpfKiPeAJVjCUUXOB"
            + "ggEAAxbQDe0LosAX6X9aAnRgaF29P76J7OG+vcoLvuz15p4Knmw4ajXnmsNBR6Xkgl2iDFiqRfY0H/eQIIlKRAtiDnuLg2Hsf8a5"
            + "QpdzK+39KtqSE11FkI2UPqlptePUY7XT4nPOadG1Mmu4UjyHHWRm3uDxiGrXj3Ypvd5qr1Uf9c1sFNzRMEAflK+GBMQeQyj4HykS"
            + "J2uolAT6qn0NCFQFFQHPrhSXTMPfA1p+tGma/i6BqVryrCYmDD8F+o6wlYYI0TfY8tswWbo4vo5TTDc5oCoVxNjAmjhBirpsO3ps"
            + "i0PNubFeaGJKmjkN1DhADakhg4fCWt+mxMFB0Z3TWf8QXmKQkGQosUoC5/vVLBBmCdCc9fR7YS4l4pV1rV+jKRiPTo57Qqc3MfWV"
            + "NT26+6G4UpdjN3LovQYI9TD6DzJUU/NXrIeqifGHvdHorLtlBs4zo+aWm54FB88hEXDiZ4jnsnvW8GWuNxY8GUw17Tqf9kNB6Fhz"
            + "sQrX58De24bqBZ7/nk60hdLAfFBAlSwNf7GoQ6KlGX8dlnKP7v1LxGOfdXDjcMIUoPK+sUBA1sXqLhSUW9hKRZ4kEVrqryghFzG1"
            + "bPfSRrASho2ZSlmQgvDCWbieyuitddCsil9E3sPtIS/uHGRFL81NPGC6GkziSVLvhqWvHwvQtPoVJLom4F9nngCmIjwtSkTmBlYO"
            + "gQCMFzIu+aCBPxYbL7NiWDsCIEUfTm0IMce9CbjgK+fem1LZldAy6WC42dmFXXBdW7M5jiISQKwuJfD4e2zh5EbFFEor/lGLsfVx"
            + "96sjvKToOj+K90Kp3XOqww6gpLALNUndCBsiAcrkebcRs6fSPuDc5efFdWDpNIQZuFzthBv73VOFfYla0acAqFhm8DtoqA43gNl+"
            + "M52hPdTXNtyHS3cDbTOaTFbG1/fGmsEX87fhZksV+eg8Gj2SnZtOGmKAlFn85oERTNHVtolpGNK/MlT8bg2ZnzXh7GyAIFFEQYd/"
            + "ZKVJ3o6wNTaRg0Oh8gJVc7qYO+OdWH8uiCWeIRs0k9Ai6AjQPrETHDgvHUwe5JAKz/mGBLeQt8a7aXFlVjSwXoudWKs+9CvHfFr0"
            + "dVcBvf7yiJEoOsiuf8/l51tdbNdUZcNXIzjwB7voRyWdes4jXSYW89SOMTb4556vZeHKjIxblssyxvvAwAQMz5YGCwCEqLcixfRf"
            + "wAPXt6JxN2e1eMrpFKttMl6=";
    static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\""), FILE = Pattern.compile("; filename=\"([^\"]*)\"");
    static SSLContext tls;

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    /** Pushes that it would send through GCM: it has no phone to push to, so a run reads them here. */
    public final List<Push> pushes = new CopyOnWriteArrayList<>();
    /** Invitations that it would send by SMS or e-mail, with the inviter's code. */
    public final List<Invitation> invitations = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /** Instagram's side, for runs: posts in its own shape, as the user's home feed there holds them. */
    public final List<JSONObject> instagramFeed = new CopyOnWriteArrayList<>();
    /** Billing (card charges, the Skrill page) answers unpaid unless a test sets this. */
    public volatile boolean paid;
    private final Map<String, Call> calls = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private int seq = 1000;

    public record Push(String iAccount, String deviceToken, String type, String sender) {}

    public record Invitation(String from, String to, String type, String code) {}

    public static class Account {
        public final String iAccount, phone, countryCode, token = hex(16), inviteCode = hex(3).toUpperCase();
        public String did, sessionid, code, imei, deviceToken, invitedBy, question = "", answer = "", callerId = "n", voicePolicy = "n";
        public boolean verified, deleted;
        public int online;
        public long lastSeen = System.currentTimeMillis();
        public double balance;
        public JSONObject card, social = new JSONObject();
        public final List<String> limitFailures = new ArrayList<>(), productsChosen = new ArrayList<>();
        public final List<JSONObject> xdrs = new CopyOnWriteArrayList<>(), subscriptions = new CopyOnWriteArrayList<>(), groups = new ArrayList<>();

        Account(String iAccount, String phone, String countryCode) throws Exception {
            this.iAccount = iAccount;
            this.phone = phone;
            this.countryCode = countryCode;
            groups.add(group(1, "All", "1"));
        }
    }

    interface Call {
        Object[] answer(Account a, JSONObject in) throws Exception;
    }

    static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    /** Starts it on free ports of 127.0.0.1; this JVM's HTTPS connections then trust its certificate. */
    public static AppServer start() throws Exception {
        AppServer s = new AppServer();
        InetSocketAddress any = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
        s.http = HttpServer.create(any, 0);
        s.https = HttpsServer.create(any, 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        for (HttpServer h : new HttpServer[] {s.http, s.https}) {
            h.createContext("/", s::handle);
            h.start();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v3/";
    }

    public String currencyUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/currency?date=";
    }

    /** The Instagram API's root, for the setting quavelix.instagram. */
    public String instagramUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/instagram/v1";
    }

    /** For FacebookSdk.setFacebookDomain: the SDK's https://graph.<domain>/ then reaches this HTTPS port of 127.0.0.1, not Facebook. */
    public String facebookDomain() {
        return "stand-in@127.0.0.1:" + https.getAddress().getPort();
    }

    public String skrillUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/skrill";
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The newest account, verified or not, with this phone number or DID. */
    public Account account(String phoneOrDid) {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account a = accounts.get(i);
            if (phoneOrDid.equals(a.did) || e164(phoneOrDid, "").equals(e164(a.phone, ""))) return a;
        }
        return null;
    }

    /** Signs a number up and verifies it, as the sign-up screens do. */
    public synchronized Account addAccount(String phone, String countryCode) throws Exception {
        signUp(new JSONObject().put("post_phone", phone).put("post_country_code", countryCode));
        Account a = account(phone);
        verify(a);
        return a;
    }

    /** What the SIP network reports after a call: the caller pays the rate per started minute, app users call free. */
    public synchronized void recordCall(Account from, String to, int seconds) throws Exception {
        Account callee = byDid(to) != null ? byDid(to) : byPhone(to, from.countryCode);
        String[] rate = rate(e164(to, from.countryCode));
        // Prices come from the fixed RATES table by longest prefix, not from a real tariff: a
        // 61-second call to a number starting 447 costs 0.050 × 2 started minutes = 0.10 USD, and
        // it costs nothing when the number is an app user's DID or phone, or matches no prefix.
        double cost = callee != null || rate == null ? 0 : Double.parseDouble(rate[3]) * Math.ceil(seconds / 60.0);
        from.balance -= cost;
        xdr(from, 3, from.did, to, seconds, cost);
        if (callee != null) xdr(callee, 3, from.did, callee.did, seconds, 0);
    }

    private AppServer() {
        calls.put("user/signup2", (a, in) -> {
            JSONObject q;
            try {
                q = new JSONObject(rsa(Cipher.DECRYPT_MODE, in.optString("data")));
            } catch (Exception e) {
                throw new Fail("The request could not be read");
            }
            return signUp(q);
        });
        calls.put("user/codeVerification", (a, in) -> {
            if (!in.optString("code").trim().equals(a.code)) throw new Fail("The verification code is not correct");
            verify(a);
            return ok("Your number is verified", new JSONObject().put("phone_number", a.phone)
                    .put("sessionid", a.sessionid).put("i_account", a.iAccount).put("did", a.did));
        });
        calls.put("user/getAccountInfo", (a, in) -> ok("", accountInfo(a)));
        calls.put("user/accountsList2", (a, in) -> {
            JSONArray found = new JSONArray();
            for (String n : in.optString("accounts").split(",")) {
                Account u = byPhone(n, a.countryCode);
                if (u != null) found.put(new JSONObject().put("phone", n).put("did", u.did));
            }
            return ok(found.length() + " of the numbers use the app", new JSONObject().put("phone_numbers", found));
        });
        calls.put("user/registerDevice", (a, in) -> {
            a.deviceToken = required(in, "device_token");
            return ok("The device is registered", new JSONObject().put("device_type", in.optString("device_type")));
        });
        calls.put("user/keepalive", (a, in) -> {
            a.online = in.optInt("online_status");
            a.lastSeen = System.currentTimeMillis();
            return ok("", new JSONObject().put("online_status", a.online));
        });
        calls.put("user/lastseenon", (a, in) -> {
            Account u = byDid(in.optString("did"));
            if (u == null) throw new Fail("This number does not use the app");
            return ok("", new JSONObject().put("is_online", u.online).put("last_seen", date("yyyy-MM-dd HH:mm:ss", u.lastSeen, true)));
        });
        calls.put("user/sendPushNotification", (a, in) -> {
            Account to = byPhone(in.optString("phone"), a.countryCode);
            if (to == null) throw new Fail("This number does not use the app");
            push(to, required(in, "type"), a.phone);
            return ok("The notification is sent", new JSONObject());
        });
        calls.put("user/callerid", (a, in) -> {
            a.callerId = yesNo(in);
            return ok("The caller id setting is saved", new JSONObject().put("override", a.callerId));
        });
        calls.put("user/voice_serv_policy", (a, in) -> {
            a.voicePolicy = yesNo(in);
            return ok("The voice policy is saved", new JSONObject().put("override", a.voicePolicy));
        });
        calls.put("user/limitFailure", (a, in) -> {
            a.limitFailures.add(required(in, "i_status"));
            return ok("The limit failure is recorded", new JSONObject().put("i_status", in.optString("i_status")));
        });
        calls.put("user/sendInvitation_fixed", (a, in) -> {
            int n = 0;
            for (String to : in.optString("accounts").split(",")) {
                if (to.isBlank()) continue;
                invitations.add(new Invitation(a.iAccount, to.trim(), required(in, "type"), a.inviteCode));
                n++;
            }
            if (n == 0) throw new Fail("Please choose whom to invite");
            return ok("The invitation is sent to " + n + (n == 1 ? " contact" : " contacts"), new JSONObject().put("code", a.inviteCode));
        });
        calls.put("user/verifyInvitationCode_fixed", (a, in) -> {
            Account from = null;
            for (Account u : accounts) if (u != a && !u.deleted && u.inviteCode.equalsIgnoreCase(in.optString("code").trim())) from = u;
            if (from == null) throw new Fail("This invitation code is not valid");
            if (a.invitedBy != null) throw new Fail("You have already used an invitation code");
            a.invitedBy = from.iAccount;
            credit(a, PROMOTION, "Invitation promotion");
            return ok(money(PROMOTION) + " USD is added to your balance", new JSONObject().put("balance", money(a.balance)));
        });
        calls.put("user/terminateAccount", (a, in) -> {
            a.deleted = true;
            xmpp(a, false);
            return ok("Your account is deleted", new JSONObject());
        });
        calls.put("user/uploadFile2", (a, in) -> {
            if (!(in.opt("fileUpload") instanceof byte[])) throw new Fail("No file was sent");
            if (byDid(in.optString("receiver")) == null) throw new Fail("This number does not use the app");
            // A file is kept under the count of uploads plus one and its name with anything but
            // word characters, dots and dashes turned to underscores, so a first "my photo.jpg" is
            // served at /uploaded/1_my_photo.jpg.
            String name = (uploads.size() + 1) + "_" + in.optString("fileUpload.name").replaceAll("[^\\w.-]", "_");
            uploads.put(name, (byte[]) in.opt("fileUpload"));
            return ok("The file is uploaded", url().replace("v3/", "uploaded/") + name);
        });
        calls.put("user/getTarrifRateDetail", (a, in) -> {
            String[] r = rate(e164(in.optString("destination_code"), a.countryCode));
            JSONArray list = new JSONArray();
            if (r != null) {
                double p = Double.parseDouble(r[3]);
                list.put(new JSONObject().put("i_dest", r[0].length()).put("interval_1", 60).put("interval_n", 60)
                        .put("price_1", p).put("price_n", p).put("op_price_1", p).put("op_price_n", p)
                        .put("destination_detail", new JSONObject().put("destination", r[0]).put("iso_3166_1_a3", r[1])
                                .put("country", r[2]).put("description", r[2])));
            }
            return ok("", new JSONObject().put("total", String.valueOf(list.length())).put("rate_list", list));
        });
        calls.put("user/history", (a, in) -> {
            long from = seconds(in.optString("frm_date"), 0), to = seconds(in.optString("to_date"), Long.MAX_VALUE);
            int skip = in.optInt("offset"), left = in.optInt("limit", 25);
            JSONArray list = new JSONArray();
            for (int i = a.xdrs.size() - 1; i >= 0; i--) {
                JSONObject x = a.xdrs.get(i);
                long t = x.getLong("unix_connect_time");
                if (x.getString("i_service").equals(in.optString("i_service")) && t >= from && t <= to && skip-- <= 0 && left-- > 0) list.put(x);
            }
            return ok("", new JSONObject().put("total", String.valueOf(list.length())).put("xdr_list", list));
        });
        calls.put("user/getAccountPaymentInfo", (a, in) -> {
            if (a.card == null) throw new Fail("No card is saved for this account");
            JSONObject c = new JSONObject(a.card.toString());
            String n = c.getString("number");
            return ok("", new JSONObject().put("payment_method_info", c.put("number", "XXXX XXXX XXXX " + n.substring(n.length() - 4))));
        });
        calls.put("user/updateAccountPaymentInfo", (a, in) -> {
            JSONObject c = card(in);
            a.question = required(in, "question");
            a.answer = required(in, "answer");
            a.card = c;
            return ok("Your card is saved", new JSONObject().put("i_credit_card", c.get("i_credit_card")));
        });
        calls.put("user/updateAccountPaymentInfo_popup", (a, in) -> {
            JSONObject c = card(in);
            double amount = amount(in);
            // No card network is reached: a card passes on 12 to 19 digits and a 3- or 4-digit CVV
            // alone, and whether the charge goes through depends on paid and nothing else.
            if (!paid) throw new Fail("The card payment was declined");
            if (a.card == null) a.card = c;
            credit(a, amount, "Card payment");
            return ok("Your account is recharged with " + money(amount) + " USD",
                    new JSONObject().put("add_card", new JSONObject().put("i_credit_card", c.get("i_credit_card"))));
        });
        calls.put("user/makeTransaction", (a, in) -> {
            if (a.card == null) throw new Fail("Please add a card first");
            answer(a, in);
            double amount = amount(in);
            if (!paid) throw new Fail("The card payment was declined");
            credit(a, amount, "Card payment");
            return ok("Your account is recharged with " + money(amount) + " USD", new JSONObject().put("balance", money(a.balance)));
        });
        calls.put("user/shareBalance", (a, in) -> {
            answer(a, in);
            Account to = byPhone(in.optString("to_account_number"), a.countryCode);
            if (to == null || to == a) throw new Fail("This number does not use the app");
            double amount = amount(in);
            if (amount > a.balance) throw new Fail("Your balance is too low");
            a.balance -= amount;
            xdr(a, 2, a.did, "Shared to " + to.phone, 0, amount);
            credit(to, amount, "Shared by " + a.phone);
            push(to, "account_update", a.phone);
            return ok("Balance is shared", new JSONObject().put("balance", money(a.balance)));
        });
        calls.put("user/getProducts", (a, in) -> {
            JSONArray list = new JSONArray();
            for (String[] p : PRODUCTS) list.put(new JSONObject().put("product_id", p[0]).put("name", p[1]).put("amount", Integer.parseInt(p[2])));
            return ok("", new JSONObject().put("products", list));
        });
        calls.put("user/logPaymentInfo", (a, in) -> {
            for (String[] p : PRODUCTS) {
                if (p[0].equals(in.optString("product_id"))) {
                    a.productsChosen.add(p[0]);
                    return ok("The choice of " + p[1] + " is recorded", new JSONObject().put("product_id", p[0]));
                }
            }
            throw new Fail("No such product");
        });
        calls.put("user/getSubscriptionPlans", (a, in) -> {
            JSONArray list = new JSONArray();
            for (String[] p : PLANS) {
                list.put(new JSONObject().put("i_subscription", p[0]).put("name", p[1]).put("description", p[2])
                        .put("invoice_description", p[1]).put("fee_monthly", p[3]).put("activation_fee", p[4])
                        .put("fee_weekly", money(Double.parseDouble(p[3]) * 12 / 52)).put("iso_4217", "USD")
                        .put("activation_mode", "1").put("cancel_penalty", "0.00").put("charge_model", "1")
                        .put("minimum_period", p[5]).put("rounding", "2"));
            }
            return ok("", new JSONObject().put("subscription_list", list));
        });
        calls.put("user/getAccountSubscriptions", (a, in) -> ok("", new JSONObject().put("subscriptions", new JSONArray(a.subscriptions))));
        calls.put("user/subscribeAccountSubscription", (a, in) -> {
            String[] p = null;
            for (String[] q : PLANS) if (q[0].equals(in.optString("subscription_plan_id"))) p = q;
            int months = in.optInt("duration", 1);
            if (p == null || months < 1) throw new Fail("This plan can't be had");
            double fee = Double.parseDouble(p[3]) * months + Double.parseDouble(p[4]);
            if (fee > a.balance) throw new Fail("Your balance is too low for this plan");
            a.balance -= fee;
            xdr(a, 4, a.did, p[1], 0, fee);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, months);
            String id = String.valueOf(++seq), start = date("yyyy-MM-dd", System.currentTimeMillis(), false);
            a.subscriptions.add(new JSONObject().put("i_account_subscription", id)
                    .put("i_subscription", p[0]).put("i_account", a.iAccount).put("name", p[1]).put("start_date", start)
                    .put("activation_date", start).put("finish_date", date("yyyy-MM-dd", end.getTimeInMillis(), false))
                    .put("int_status", 1).put("is_finished", "N"));
            return ok("You are subscribed to " + p[1], new JSONObject().put("i_account_subscription", id));
        });
        calls.put("user/unsubscribeAccountSubscription", (a, in) -> {
            for (JSONObject s : a.subscriptions) {
                if (s.getString("i_account_subscription").equals(in.optString("subscription_id")) && s.getInt("int_status") == 1) {
                    s.put("int_status", 2).put("is_finished", "Y").put("finish_date", date("yyyy-MM-dd", System.currentTimeMillis(), false));
                    return ok("You are unsubscribed from " + s.getString("name"), new JSONObject());
                }
            }
            throw new Fail("No such subscription");
        });
        calls.put("social/getAllUserGroupsList", (a, in) -> ok("", new JSONObject().put("groups_list", new JSONArray(a.groups))));
        calls.put("social/createGroup", (a, in) -> {
            a.groups.add(group(++seq, required(in, "title"), "0"));
            return ok("The group is created", new JSONObject().put("id", seq));
        });
        calls.put("social/getAllSocialPosts", (a, in) -> {
            JSONObject feed = new JSONObject();
            for (String n : new String[] {"facebook", "twitter", "instagram"}) {
                JSONArray list = new JSONArray();
                for (JSONObject p : posts) {
                    if (p.optString("networks").contains(n) && (in.optInt("group_id") == 1 || in.optInt("group_id") == p.getInt("default_group"))) list.put(p);
                }
                feed.put(n, list);
            }
            return ok("", feed);
        });
        calls.put("social/newPostStatus", (a, in) -> {
            String type = in.optString("social_type"), text = required(in, "text");
            if (!type.matches("[012]")) throw new Fail("Please choose Facebook or Twitter to share on");
            String name = a.social.optString("tw_screenname", a.phone);
            // The post is shared nowhere: it is only added to posts, which getAllSocialPosts lists
            // to any account that asks for group 1, with its networks from social_type 0
            // (Facebook), 1 (Twitter) or 2 (both).
            posts.add(new JSONObject().put("id", ++seq).put("tweet_id", (long) seq).put("default_group", 1).put("profile_image", "")
                    .put("tweet_created_at", date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis(), true)).put("tweet_media_url", "")
                    .put("tweet_text", text).put("twitter_name", name).put("twitter_screenname", name).put("user_social_id", a.did)
                    .put("networks", type.equals("0") ? "facebook" : type.equals("1") ? "twitter" : "facebook twitter"));
            return ok("The post is shared", new JSONObject().put("id", seq));
        });
        calls.put("social/updateAccount", (a, in) -> {
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("i_account")) a.social.put(key, in.get(key));
            }
            return ok("The social account is linked", a.social);
        });
        calls.put("social/getSocialContactsList", (a, in) -> {
            JSONArray list = new JSONArray();
            for (Account u : accounts) {
                if (u != a && u.verified && !u.deleted && u.social.length() > 0) {
                    list.put(new JSONObject(u.social.toString()).put("did", u.did).put("phone_number", u.phone));
                }
            }
            return ok("", new JSONObject().put("contacts_list", list));
        });
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.replaceFirst("^/+v3/+", "");
        try {
            JSONObject in = parse(ex);
            if (path.startsWith("/uploaded/")) {
                byte[] f = uploads.get(path.substring(10));
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, f == null ? 404 : 200, type == null ? "application/octet-stream" : type, f == null ? new byte[0] : f);
            } else if (path.equals("/currency")) {
                send(ex, 200, "application/json", currencies(ex.getRequestURI().getQuery()).getBytes(UTF_8));
            } else if (path.equals("/skrill")) {
                send(ex, 200, "text/html", skrill(in).getBytes(UTF_8));
            } else if (path.startsWith("/instagram/")) {
                instagram(ex, path);
            } else {
                Call call = calls.get(name);
                Account a = byToken(ex.getRequestHeaders().getFirst("X-API-KEY"));
                String named = in.optString("i_account", in.optString("from_i_account"));
                boolean open = name.equals("user/signup2");
                int code = 200;
                JSONObject out;
                if (call == null) {
                    code = 404;
                    out = envelope(0, "No such call: " + name, "");
                } else if (!open && a != null && a.deleted) {
                    code = 404;
                    out = new JSONObject().put("status", 404).put("message", "This account is deleted");
                } else if (!open && (a == null || !named.isEmpty() && !named.equals(a.iAccount)
                        || !a.verified && !name.equals("user/codeVerification"))) {
                    code = 401;
                    out = envelope(0, "The API key is not valid for this account", "");
                } else {
                    try {
                        Object[] r = call.answer(a, in);
                        out = envelope(1, (String) r[0], r[1]);
                    } catch (Fail f) {
                        out = envelope(0, f.getMessage(), new JSONObject());
                    }
                }
                send(ex, code, "application/json", out.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object[] signUp(JSONObject q) throws Exception {
        String phone = q.optString("post_phone").trim();
        if (e164(phone, "").length() < 7) throw new Fail("Please enter a valid mobile number");
        Account a = byPhone(phone, "");
        if (a != null) {
            a.sessionid = hex(8);
            a.imei = q.optString("post_imei");
            return ok("Welcome back", rsa(Cipher.ENCRYPT_MODE, new JSONObject().put("action", "signin").put("phone_number", a.phone)
                    .put("sessionid", a.sessionid).put("i_account", a.iAccount).put("security_question", a.question)
                    .put("did", a.did).put("access_token", a.token).toString()));
        }
        a = new Account(String.valueOf(++seq), phone, q.optString("post_country_code"));
        a.imei = q.optString("post_imei");
        // No SMS goes out here, though the answer says one does: the four-digit code, 1000 to
        // 9999, is only kept on the account, where a run can read it.
        a.code = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        accounts.add(a);
        return ok("A verification code is sent by SMS to +" + e164(phone, ""), rsa(Cipher.ENCRYPT_MODE,
                new JSONObject().put("action", "signup").put("i_account", a.iAccount).put("access_token", a.token).toString()));
    }

    private void verify(Account a) throws Exception {
        while (a.did == null || !PhoneNumberUtil.getInstance().isValidNumber(PhoneNumberUtil.getInstance().parse("+" + a.did, "US"))) {
            a.did = "1" + (2000000000L + new SecureRandom().nextLong(8000000000L)); // a phone number, unique on a long-running XMPP server
        }
        a.sessionid = hex(8);
        xmpp(a, true);
        a.verified = true;
    }

    /** Creates, or deletes, the account's user on the XMPP server, with the password that the app derives. */
    private static void xmpp(Account a, boolean create) {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(System.getProperty("quavelix.xmpp.host", DOMAIN)).setPort(5222).setServiceName(DOMAIN)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setConnectTimeout(5000).build());
        String password = md5(a.phone.substring(a.phone.length() - 3) + "_" + a.phone.substring(0, 3));
        try {
            c.connect();
            AccountManager m = AccountManager.getInstance(c);
            m.sensitiveOperationOverInsecureConnection(true);
            if (create) {
                m.createAccount(a.did, password);
            } else {
                c.login(a.did, password);
                m.deleteAccount();
            }
        } catch (Exception e) {
            // A failure with the XMPP server is only printed and the caller goes on, so an account
            // can end up verified, or deleted, here with no matching change on the XMPP server.
            System.err.println("AppServer: XMPP user " + a.did + "@" + DOMAIN + ": " + e);
        } finally {
            c.disconnect();
        }
    }

    private JSONObject accountInfo(Account a) throws Exception {
        // The limits are only reported; no call here checks them. Today's records fill them by
        // kind: any charge other than sharing counts toward spending, a positive sharing record
        // (balance given away) toward outgoing, and a negative one (a credit) toward dailytrans,
        // so sharing 3 USD and then topping up 10 gives outgoing 3.00 and dailytrans 10.00.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        double[] current = {a.balance, 0, 0, 0};
        for (JSONObject x : a.xdrs) {
            if (x.getLong("unix_connect_time") < today) continue;
            double v = x.getDouble("charged_amount");
            current[!x.getString("i_service").equals("2") ? 1 : v > 0 ? 2 : 3] += Math.abs(v);
        }
        JSONObject limits = new JSONObject();
        for (int i = 0; i < LIMITS.length; i++) {
            limits.put(LIMITS[i], new JSONObject().put("current", money(current[i])).put("limit", money(LIMIT_OF[i])));
        }
        return new JSONObject().put("account_info", new JSONObject().put("i_account", a.iAccount).put("did", a.did)
                .put("phone_number", a.phone).put("balance", money(a.balance)).put("iso_4217", "USD")).put("account_limits", limits);
    }

    private void credit(Account a, double amount, String what) throws Exception {
        a.balance += amount;
        xdr(a, 2, a.did, what, 0, -amount);
    }

    private static void xdr(Account a, int service, String cli, String cld, double seconds, double amount) throws Exception {
        a.xdrs.add(new JSONObject().put("i_service", String.valueOf(service)).put("account_id", a.did).put("CLI", cli)
                .put("CLD", cld).put("charged_quantity", seconds).put("charged_amount", Math.round(amount * 100) / 100.0)
                .put("unix_connect_time", System.currentTimeMillis() / 1000));
    }

    private void push(Account to, String type, String sender) {
        pushes.add(new Push(to.iAccount, to.deviceToken, type, sender));
    }

    private JSONObject card(JSONObject in) throws Exception {
        String number = in.optString("number").replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}")) throw new Fail("The card number is not valid");
        if (!in.optString("cvv").matches("\\d{3,4}")) throw new Fail("The CVV is not valid");
        JSONObject c = new JSONObject().put("i_credit_card", String.valueOf(++seq)).put("number", number)
                .put("name", required(in, "name")).put("exp_date", required(in, "expiry_date"));
        for (String k : new String[] {"address", "city", "zip", "payment_method"}) c.put(k, in.optString(k));
        return c;
    }

    private static void answer(Account a, JSONObject in) throws Fail {
        if (a.answer.isEmpty() || !a.answer.equalsIgnoreCase(in.optString("answer").trim())) {
            throw new Fail("The answer to the security question is not correct");
        }
    }

    private static double amount(JSONObject in) throws Fail {
        double amount = in.optDouble("amount", 0);
        if (!(amount > 0)) throw new Fail("Please enter a valid amount");
        return amount;
    }

    private static String required(JSONObject in, String key) throws Fail {
        String v = in.optString(key).trim();
        if (v.isEmpty()) throw new Fail("Please fill in " + key.replace('_', ' '));
        return v;
    }

    private static String yesNo(JSONObject in) throws Fail {
        String v = in.optString("override").toLowerCase(Locale.US);
        if (!v.equals("y") && !v.equals("n")) throw new Fail("override must be y or n");
        return v;
    }

    private static JSONObject group(int id, String title, String isDefault) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("image", "").put("default_group", isDefault);
    }

    /** The longest prefix of the number in the rates table. */
    private static String[] rate(String number) {
        String[] best = null;
        for (String[] r : RATES) if (number.startsWith(r[0]) && (best == null || r[0].length() > best[0].length())) best = r;
        return best;
    }

    private String currencies(String query) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] c : CURRENCIES) {
            list.put(new JSONObject().put("resource", new JSONObject().put("classname", "Quote").put("fields", new JSONObject()
                    .put("name", "USD/" + c[0]).put("symbol", c[0] + "=X").put("price", c[1]).put("utctime", String.valueOf(query).replaceFirst(".*date=", "")))));
        }
        return new JSONObject().put("list", new JSONObject().put("meta", new JSONObject().put("count", list.length()))
                .put("resources", list)).toString();
    }

    /** The payment page: it answers unpaid, and only when a test has set paid does it credit the account (field1). */
    private String skrill(JSONObject in) throws Exception {
        Account a = null;
        // No payment is taken here. When the page does credit, it also records a skrill push for
        // that account, and its link ends in /payment-completed or /failure by the outcome.
        for (Account u : accounts) if (u.iAccount.equals(in.optString("field1")) && u.verified && !u.deleted) a = u;
        double amount = in.optDouble("amount", 0);
        boolean done = paid && a != null && amount > 0;
        if (done) {
            credit(a, amount, "Skrill");
            push(a, "skrill", "");
        }
        return "<html><body><h3>Payment " + (done ? "completed" : "not completed") + ": " + money(amount) + " USD</h3><a href=\""
                + skrillUrl() + (done ? "/payment-completed" : "/failure") + "\">Back to the app</a></body></html>";
    }

    private Account byToken(String token) {
        for (Account a : accounts) if (a.token.equals(token)) return a;
        return null;
    }

    private Account byDid(String did) {
        for (Account a : accounts) if (a.verified && !a.deleted && a.did.equals(did)) return a;
        return null;
    }

    /** A verified account with this number, given internationally or nationally in the country code's country. */
    private Account byPhone(String number, String cc) {
        String d = e164(number, cc);
        for (Account a : accounts) {
            String p = e164(a.phone, a.countryCode);
            if (a.verified && !a.deleted && !d.isEmpty() && (p.equals(d) || p.equals(cc + d))) return a;
        }
        return null;
    }

    /** The digits of a number, without "00", and with a national leading 0 replaced by the country code. */
    static String e164(String number, String cc) {
        String d = number.replaceAll("\\D", "");
        return d.startsWith("00") ? d.substring(2) : d.startsWith("0") && !number.trim().startsWith("+") ? cc + d.substring(1) : d;
    }

    static Object[] ok(String message, Object result) {
        return new Object[] {message, result};
    }

    static JSONObject envelope(int status, String message, Object result) throws Exception {
        JSONObject out = new JSONObject().put("status", status).put("message", message).put("result", result);
        return status == 1 ? out : out.put("error_message", message);
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static String date(String pattern, long ms, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    static long seconds(String date, long otherwise) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000;
        } catch (Exception e) {
            return otherwise;
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RSA/ECB/PKCS1Padding with the private key, in chunks of 245 bytes of text (256 of cipher), Base64. */
    public static String rsa(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        boolean encrypt = mode == Cipher.ENCRYPT_MODE;
        byte[] in = encrypt ? text.getBytes(UTF_8) : Base64.getDecoder().decode(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, step = encrypt ? 245 : 256; i < in.length; i += step) out.write(c.doFinal(in, i, Math.min(step, in.length - i)));
        return encrypt ? Base64.getEncoder().encodeToString(out.toByteArray()) : out.toString(UTF_8);
    }

    /** The request's fields: a JSON body, a form, or a multipart form (a file part as bytes, its name under "name.name"). */
    static JSONObject parse(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), s = new String(body, ISO_8859_1);
        if (type.contains("json")) return new JSONObject(s.isBlank() ? "{}" : new String(body, UTF_8));
        JSONObject in = new JSONObject();
        if (type.startsWith("multipart/")) {
            String[] parts = s.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")), -1);
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int head = part.indexOf("\r\n\r\n");
                Matcher n = NAME.matcher(part), f = FILE.matcher(part);
                if (head < 0 || !n.find() || n.start() > head) continue;
                // a part ends with CRLF before the next boundary; the library's last part has no closing boundary
                byte[] value = part.substring(head + 4, part.length() - (i < parts.length - 1 ? 2 : 0)).getBytes(ISO_8859_1);
                if (f.find() && f.start() < head) {
                    in.put(n.group(1), value).put(n.group(1) + ".name", f.group(1));
                } else {
                    in.put(n.group(1), new String(value, UTF_8));
                }
            }
        } else {
            form(s, in);
        }
        return in;
    }

    static JSONObject form(String s, JSONObject in) throws Exception {
        for (String kv : String.valueOf(s).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) in.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
        }
        return in;
    }

    /** Instagram's API: the signed-in user's home feed, which needs a token. */
    private void instagram(HttpExchange ex, String path) throws Exception {
        boolean signedIn = !form(ex.getRequestURI().getRawQuery(), new JSONObject()).optString("access_token").isEmpty();
        // Any non-empty access_token is accepted, where Instagram checks the token; only the
        // home-feed path answers 200, with instagramFeed as a run filled it.
        int code = !signedIn ? 400 : path.equals("/instagram/v1/users/self/feed") ? 200 : 404;
        JSONObject out = code == 200 ? new JSONObject().put("data", new JSONArray(instagramFeed)) : new JSONObject()
                .put("meta", new JSONObject().put("code", code).put("error_message", signedIn ? "No such path" : "An access token is required"));
        send(ex, code, "application/json", out.toString().getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A key pair and certificate for 127.0.0.1, made once with the JDK's keytool. */
    static synchronized SSLContext selfSigned() throws Exception {
        if (tls != null) return tls;
        File ks = File.createTempFile("appserver", ".p12");
        ks.delete();
        char[] pw = "appserver".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "appserver", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "appserver").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            k.load(in, pw);
        }
        ks.delete();
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        km.init(k, pw);
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tm.init(k);
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // Robolectric puts Conscrypt first, and with it JDK 17's TLS fails to start (ECFieldF2m): start it without
        Provider first = Security.getProviders()[0];
        if (first.getName().equals("Conscrypt")) Security.removeProvider(first.getName());
        try {
            tls.createSSLEngine();
        } finally {
            if (first.getName().equals("Conscrypt")) Security.insertProviderAt(first, 1);
        }
        return tls;
    }
}
