package com.elsanor.mobifitnessdemo.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in (test scope) for the card payment gateway that the payment screens of ru.norroren.sdk
 * call; it is billing, so it answers unpaid: a payment is never approved. Only test code may call
 * {@link #setPaid(boolean)}. An in-process HTTP server on a loopback port, for the app's setting
 * Config.setPaymentGatewayUrl({@link #getUrl()}). It answers the SDK's POST /rest/v2/... calls:
 * module settings, card lists (none), BIN info, session creation, payment, receipt; and the card's
 * bank may first ask for an SMS code or its 3-D Secure page ({@link #setConfirmation(String)}).
 */
public class PaymentGateway {

    private final HttpServer mHttp;
    private volatile boolean mPaid;
    private volatile Consumer<String> mOnPaid;
    private volatile String mConfirmation;
    /** The JSON bodies of the payment and receipt calls received, in order. */
    public final List<JsonObject> payments = new ArrayList<>();
    public final List<JsonObject> receipts = new ArrayList<>();

    private PaymentGateway() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/rest/v2/", this::handle);
        mHttp.createContext("/3ds/", this::handleBankPage);
        mHttp.start();
    }

    public static PaymentGateway start() throws IOException {
        return new PaymentGateway();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Test code only: from now on payments are approved, and each approved transaction is passed on. */
    public void setPaid(boolean paid, Consumer<String> onPaid) {
        mPaid = paid;
        mOnPaid = onPaid;
    }

    public void setPaid(boolean paid) {
        setPaid(paid, null);
    }

    /** What the card's bank asks before a payment: "sms" (a code), "3ds" (its page) or null (nothing). */
    public void setConfirmation(String confirmation) {
        mConfirmation = confirmation;
    }

    /** The bank's 3-D Secure page: it approves through the gateway only when payments are approved. */
    private void handleBankPage(HttpExchange exchange) throws IOException {
        String transaction = exchange.getRequestURI().getPath().substring("/3ds/".length());
        String page = mPaid ? "<a href=\"" + getUrl() + "rest/v2/payment/approve/" + transaction + "\">Подтвердить</a>"
                : "<p>Платёж не одобрен</p><a href=\"about:blank\">Закрыть</a>";
        reply(exchange, "text/html", "<html><body>" + page + "</body></html>");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/rest/v2/payment/approve/")) {
            if (mPaid && mOnPaid != null) {
                mOnPaid.accept(path.substring("/rest/v2/payment/approve/".length()));
            }
            reply(exchange, "text/html", "<html><body>OK</body></html>");
            return;
        }
        JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        if (path.endsWith("/module/settings/")) {
            reply.addProperty("phone_disable", false);
            reply.addProperty("have_commission", false);
            reply.addProperty("is_test", true);
            reply.addProperty("allow_bind_card", false);
            reply.addProperty("oferta_url", getUrl() + "oferta");
            reply.addProperty("merchant_name", "Атлетика");
            reply.addProperty("is_old", false);
            reply.addProperty("currency", 643);
        } else if (path.endsWith("/getcards/")) {
            reply.add("list", new JsonArray());
        } else if (path.endsWith("/getbininfo/")) {
            JsonObject bin = new JsonObject();
            bin.addProperty("bank_name", "Тестовый банк");
            bin.addProperty("card_type", "visa");
            bin.addProperty("card_sub_type", false);
            reply.add("bin_info", bin);
        } else if (path.endsWith("/payment/")) {
            synchronized (payments) {
                payments.add(body);
            }
            if ("sms".equals(mConfirmation) && !body.has("sms_code")) {
                reply.addProperty("state", 2);
            } else if ("3ds".equals(mConfirmation)) {
                reply.addProperty("state", 3);
                reply.addProperty("redirect", getUrl() + "3ds/" + body.get("transaction").getAsString());
            } else if (mPaid) {
                reply.addProperty("state", 6);
                if (mOnPaid != null) {
                    mOnPaid.accept(body.get("transaction").getAsString());
                }
            } else {
                reply.addProperty("state", 7);
                reply.addProperty("error_text", "Платёж не одобрен");
            }
            System.out.println("[PaymentGateway] payment " + body.get("transaction") + ", card expires " + body.get("expire")
                    + ": " + reply.get(reply.has("error_text") ? "error_text" : "state"));
        } else if (path.endsWith("/sendcheck/")) {
            synchronized (receipts) {
                receipts.add(body);
            }
        } else if (!path.endsWith("/payment/create/")) {
            reply.addProperty("result", false);
        }
        reply(exchange, "application/json", reply.toString());
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
