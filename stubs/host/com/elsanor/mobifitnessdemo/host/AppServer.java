package com.elsanor.mobifitnessdemo.host;

import com.elsanor.mobifitnessdemo.host.AppServerState.Account;
import com.elsanor.mobifitnessdemo.host.AppServerState.Purchase;
import com.elsanor.mobifitnessdemo.host.AppServerState.Reservation;
import com.elsanor.mobifitnessdemo.host.AppServerState.Session;
import com.elsanor.mobifitnessdemo.host.AppServerState.Slot;
import com.elsanor.mobifitnessdemo.host.AppServerState.Subscription;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in (test scope) for the app's own franchise server, which cannot be had here: an
 * in-process HTTP server on a loopback port chosen at start, serving every call of the app's
 * api.network.ServerApi under {@link #getUrl()}, with real work on
 * the {@link AppServerState} it keeps. Demo data: franchise.json beside this class. Images and
 * pages that the data names ("@/...") are served by it too, so nothing reaches an outside host.
 * An SMS is printed to the log, as the phone would receive it.
 */
public class AppServer {

    private static final String API = "/api";
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd.MM 'в' HH:mm");
    private static final List<String> CUSTOMER_FIELDS = Arrays.asList("firstName", "lastName", "middleName",
            "email", "birthday", "gender", "passportSeries", "passportNumber", "passportPlace", "passportDate",
            "residencePlace", "additionalPhone", "carNumber");
    private static final List<String> NOTIFICATION_TYPES = Arrays.asList("all", "user_schedule", "none");

    private final AppServerState mState;
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();

    private interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** An answer other than 200: the status and the text the app shows. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: the device's session, the path groups, the query and the JSON body. */
    private class Call {
        final Session session;
        final Matcher path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;

        Call(HttpExchange exchange, Matcher path) throws IOException {
            String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
            this.session = mState.session(token == null ? "none" : token);
            this.path = path;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
            }
            JsonElement json;
            try (InputStream in = exchange.getRequestBody()) {
                json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            this.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String text(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }

        int queryInt(String key) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (NumberFormatException e) {
                throw new Failure(400, "Неверный параметр " + key);
            }
        }

        /** The logged-in account of the device; 401 when there is none. */
        Account account() {
            if (session.account == null) {
                throw new Failure(401, "Войдите в приложение");
            }
            return session.account;
        }
    }

    public AppServer(AppServerState state) throws IOException {
        mState = state;
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::serve);
        routes();
        mHttp.start();
        log("listening on " + getUrl());
    }

    /** Starts the stand-in with the demo franchise. */
    public static AppServer start() throws IOException {
        return new AppServer(AppServerState.loadDemo());
    }

    /** The address to give the app's server setting, e.g. "http://127.0.0.1:41234/api". */
    public String getUrl() {
        return getOrigin() + API;
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public AppServerState getState() {
        return mState;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    private static void log(String message) {
        System.out.println("[AppServer] " + message);
    }

    // ---- transport ------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (!path.startsWith(API + "/")) {
                serveAsset(exchange, path);
                return;
            }
            String route = path.substring(API.length());
            for (Route candidate : mRoutes) {
                Matcher matcher = candidate.path.matcher(route);
                if (candidate.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Call call = new Call(exchange, matcher);
                    JsonObject envelope = new JsonObject();
                    synchronized (mState) {
                        envelope.add("result", localize(mGson.toJsonTree(candidate.handler.handle(call))));
                    }
                    send(exchange, 200, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            throw new Failure(404, "Нет такого запроса: " + exchange.getRequestMethod() + " " + route);
        } catch (Failure failure) {
            log(exchange.getRequestMethod() + " " + path + " -> " + failure.status + " " + failure.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error", failure.getMessage());
            send(exchange, failure.status, "application/json; charset=UTF-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(exchange.getRequestMethod() + " " + path + " -> 500 " + e);
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("error", "Ошибка сервера");
            send(exchange, 500, "application/json; charset=UTF-8", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Pictures (one solid colour per name) and plain pages named by the demo data. */
    private void serveAsset(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            String page = "<html><head><meta charset=\"utf-8\"></head><body><h1>"
                    + mState.data.getAsJsonObject("settings").getAsJsonObject("franchise").get("title").getAsString()
                    + "</h1><p>Демо-страница " + path + "</p></body></html>";
            send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Turns "@/path" texts into addresses on this server. */
    private JsonElement localize(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("@/")) {
            return new JsonPrimitive(getOrigin() + element.getAsString().substring(1));
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(localize(item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), localize(entry.getValue()));
            }
            return object;
        }
        return element;
    }

    private void routes() {
        mRoutes.add(new Route("GET", "/franchise/settings", call -> AppServerState.copy(mState.data.getAsJsonObject("settings"))));
        mRoutes.add(new Route("GET", "/clubs", this::clubs));
        mRoutes.add(new Route("PUT", "/account/club", this::setDefaultClub));
        mRoutes.add(new Route("POST", "/forms/([\\w-]+)", this::sendForm));
        mRoutes.add(new Route("PUT", "/account/push-token", this::setPushToken));
        mRoutes.add(new Route("POST", "/auth/login", call -> login(call, mState.account(call.text("login")), call.text("password"))));
        mRoutes.add(new Route("POST", "/auth/card-login", call -> login(call, accountByCard(call.text("card")), call.text("password"))));
        mRoutes.add(new Route("POST", "/auth/logout", this::logout));
        mRoutes.add(new Route("POST", "/auth/password/reset", this::resetPassword));
        mRoutes.add(new Route("POST", "/account/recovery", this::recoverAccount));
        mRoutes.add(new Route("POST", "/account/register", this::register));
        mRoutes.add(new Route("PUT", "/account/password", this::changePassword));
        mRoutes.add(new Route("GET", "/account/settings", this::accountSettings));
        mRoutes.add(new Route("PUT", "/account", this::updateAccount));
        mRoutes.add(new Route("PUT", "/account/status", this::setStatus));
        mRoutes.add(new Route("PUT", "/account/notification-type", this::setNotificationType));
        mRoutes.add(new Route("GET", "/account/notifications", this::notifications));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/news", call -> feed("news", call.id(1))));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/videos", call -> feed("videos", call.id(1))));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/trainers", call -> trainers(call.id(1))));
        mRoutes.add(new Route("GET", "/trainers", call -> trainers(0)));
        mRoutes.add(new Route("GET", "/points/rules", this::pointsRules));
        mRoutes.add(new Route("GET", "/account/points/history", this::pointsHistory));
        mRoutes.add(new Route("POST", "/account/points", call -> award(call.account(), call.text("code"), call.text("activityId"))));
        mRoutes.add(new Route("POST", "/account/points/weight", call -> award(call.account(), "weight", null)));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/schedule", this::clubSchedule));
        mRoutes.add(new Route("GET", "/account/schedule", this::userSchedule));
        mRoutes.add(new Route("POST", "/account/schedule", this::subscribe));
        mRoutes.add(new Route("DELETE", "/account/schedule/(\\d+)", this::unsubscribe));
        mRoutes.add(new Route("GET", "/schedule/(\\d+)", call -> item(slot(call.id(1)), call.session)));
        mRoutes.add(new Route("POST", "/schedule/(\\d+)/reserve", this::reserve));
        mRoutes.add(new Route("DELETE", "/schedule/(\\d+)/reserve", this::cancelReserve));
        mRoutes.add(new Route("GET", "/schedule/(\\d+)/services", this::servicesForClass));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/shop", call -> shop(club(call.id(1)), nomenclature -> true)));
        mRoutes.add(new Route("GET", "/clubs/(\\d+)/schedule/(\\d+)/shop", call -> {
            long workout = workoutOf(slot(call.id(2)));
            return shop(club(call.id(1)), nomenclature -> contains(nomenclature.getAsJsonArray("workouts"), workout));
        }));
        mRoutes.add(new Route("POST", "/clubs/(\\d+)/shop/skus/(\\d+)/purchase", this::purchaseDetails));
        mRoutes.add(new Route("POST", "/account/balance/debit", this::debit));
    }

    // ---- helpers --------------------------------------------------------------------------------

    static String instant(ZonedDateTime time) {
        return time.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static boolean contains(JsonArray array, long id) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsLong() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static JsonObject without(JsonObject object, String... keys) {
        JsonObject copy = AppServerState.copy(object);
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    private JsonObject club(long id) {
        JsonObject club = mState.clubs.get(id);
        if (club == null) {
            throw new Failure(404, "Клуб не найден");
        }
        return club;
    }

    private Slot slot(long id) {
        Slot slot = mState.slot(id);
        if (slot == null) {
            throw new Failure(404, "Занятие не найдено");
        }
        return slot;
    }

    private Account accountByCard(String card) {
        for (Account account : mState.accounts) {
            if (account.card != null && account.card.equals(card == null ? null : card.trim())) {
                return account;
            }
        }
        return null;
    }

    private long defaultClub(Session session) {
        return session.account != null ? session.account.defaultClubId : session.defaultClubId;
    }

    private String franchiseTitle() {
        return mState.data.getAsJsonObject("settings").getAsJsonObject("franchise").get("title").getAsString();
    }

    private void notify(Account account, String type, String message) {
        JsonObject notification = new JsonObject();
        notification.addProperty("id", mState.nextId());
        notification.addProperty("message", message);
        notification.addProperty("date", instant(mState.now()));
        notification.addProperty("type", type);
        account.notifications.add(notification);
    }

    private void sms(String phone, String text) {
        mState.sms.add(new AppServerState.Sms(phone, text));
        log("SMS на +" + phone + ": " + text);
    }

    // ---- clubs, settings, account ---------------------------------------------------------------

    private Object clubs(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject club : mState.clubs.values()) {
            JsonObject json = without(club, "purchaseSecret", "commissionPercent");
            long id = club.get("id").getAsLong();
            json.addProperty("isDefaultUserClub", mState.clubs.size() == 1 || id == defaultClub(call.session));
            result.add(json);
        }
        return result;
    }

    private Object setDefaultClub(Call call) {
        long id = call.body.get("clubId").getAsLong();
        if (id != 0) {
            club(id);
        }
        call.session.defaultClubId = id;
        if (call.session.account != null) {
            call.session.account.defaultClubId = id;
        }
        return true;
    }

    private Object setPushToken(Call call) {
        call.session.pushToken = call.text("token");
        log("push token " + call.session.pushToken);
        if (call.session.account != null) {
            call.session.account.pushToken = call.session.pushToken;
        }
        return true;
    }

    /** Binds the account to the device: its default club and "my schedule" come along. */
    private void bind(Session session, Account account) {
        String device = AppServerState.owner(session);
        session.account = account;
        if (account.defaultClubId == 0) {
            account.defaultClubId = session.defaultClubId;
        }
        if (session.pushToken != null) {
            account.pushToken = session.pushToken;
        }
        for (Subscription subscription : new ArrayList<>(mState.subscriptions)) {
            if (subscription.owner.equals(device)) {
                mState.subscriptions.remove(subscription);
                mState.subscribe(AppServerState.owner(session), subscription.itemId);
            }
        }
    }

    private Object login(Call call, Account account, String password) {
        if (account == null || password == null || !password.equals(account.password)) {
            throw new Failure(400, "Неверный логин или пароль");
        }
        bind(call.session, account);
        return true;
    }

    private Object logout(Call call) {
        call.session.account = null;
        return true;
    }

    private Object resetPassword(Call call) {
        String phone = AppServerState.digits(call.text("phone"));
        if (phone.isEmpty()) {
            throw new Failure(400, "Введите номер телефона");
        }
        boolean autoCard = flag(mState.data.getAsJsonObject("settings").getAsJsonObject("franchise"), "autoGeneratedCard");
        Account account = null;
        for (Account candidate : mState.accounts) {
            if (candidate.phone.equals(phone)) {
                account = candidate;
            }
        }
        if (account == null) {
            if (!autoCard) {
                throw new Failure(404, "Клиент с таким номером не найден. Зарегистрируйтесь");
            }
            account = mState.newAccount(phone, "");
        }
        if (autoCard && account.card == null) {
            account.card = String.valueOf(900000 + account.id);
        }
        account.password = String.format("%06d", mRandom.nextInt(1000000));
        sms(phone, "Ваш новый пароль в приложении «" + franchiseTitle() + "»: " + account.password);
        JsonObject result = new JsonObject();
        result.addProperty("generatedCard", autoCard ? account.card : null);
        return result;
    }

    private Object recoverAccount(Call call) {
        JsonObject member = mState.member(call.text("phone"));
        String integration = null;
        for (JsonObject club : mState.clubs.values()) {
            if (integration == null && club.has("integration") && !club.get("integration").isJsonNull()) {
                integration = club.get("integration").getAsString();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("externalStatus", member == null ? "not found" : member.get("status").getAsString());
        result.addProperty("integration", integration);
        result.addProperty("card", member == null ? null : member.get("card").getAsString());
        return result;
    }

    private static void mergeCustomer(Account account, JsonElement customer) {
        if (customer == null || !customer.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : customer.getAsJsonObject().entrySet()) {
            if (CUSTOMER_FIELDS.contains(entry.getKey()) && entry.getValue().isJsonPrimitive()
                    && !entry.getValue().getAsString().isEmpty()) {
                account.customer.add(entry.getKey(), entry.getValue());
            }
        }
        JsonElement card = customer.getAsJsonObject().get("card");
        if (account.card == null && card != null && card.isJsonPrimitive() && !card.getAsString().isEmpty()) {
            account.card = card.getAsString();
        }
    }

    private Object register(Call call) {
        String phone = AppServerState.digits(call.text("login"));
        String password = call.text("password");
        if (phone.isEmpty()) {
            throw new Failure(400, "Введите номер телефона");
        }
        if (password == null || password.isEmpty()) {
            throw new Failure(400, "Введите пароль");
        }
        if (mState.account(phone) != null) {
            throw new Failure(409, "Этот номер уже зарегистрирован. Войдите или восстановите пароль");
        }
        Account account = mState.newAccount(phone, password);
        String card = call.text("card");
        if (account.card == null && card != null && !card.isEmpty()) {
            account.card = card;
        }
        mergeCustomer(account, call.body.get("customer"));
        account.statusId = mState.statusFor(0);
        bind(call.session, account);
        notify(account, "message", "Добро пожаловать в «" + franchiseTitle() + "»!");
        log("registered +" + phone);
        return true;
    }

    private Object changePassword(Call call) {
        Account account = call.account();
        String newPassword = call.text("newPassword");
        if (!account.password.equals(call.text("oldPassword"))) {
            throw new Failure(400, "Неверный текущий пароль");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new Failure(400, "Введите новый пароль");
        }
        if (!newPassword.equals(call.text("confirmPassword"))) {
            throw new Failure(400, "Пароли не совпадают");
        }
        account.password = newPassword;
        return true;
    }

    private JsonObject status(String id) {
        for (JsonElement status : mState.data.getAsJsonObject("settings").getAsJsonArray("statuses")) {
            if (status.getAsJsonObject().get("id").getAsString().equals(id)) {
                return status.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject balance(Account account) {
        JsonObject balance = new JsonObject();
        balance.addProperty("credits", account == null ? 0 : account.credits);
        balance.addProperty("totalCredits", account == null ? 0 : account.totalCredits);
        return balance;
    }

    private Object accountSettings(Call call) {
        Account account = call.session.account;
        JsonObject customer = account == null ? new JsonObject() : AppServerState.copy(account.customer);
        customer.addProperty("login", account == null ? "" : account.phone);
        customer.addProperty("externalStatus", account == null ? "not found" : account.externalStatus);
        if (account != null) {
            customer.addProperty("phone", account.phone);
            customer.addProperty("card", account.card);
            customer.addProperty("accountBalance", account.accountBalance);
            customer.addProperty("externalClientID", account.externalClientID);
        }
        JsonObject result = new JsonObject();
        result.add("balance", balance(account));
        result.add("status", account == null || status(account.statusId) == null ? JsonNull.INSTANCE : status(account.statusId));
        result.add("customer", customer);
        result.addProperty("notificationType", account == null ? call.session.notificationType : account.notificationType);
        return result;
    }

    private Object updateAccount(Call call) {
        if (call.session.account == null) {
            return false;
        }
        mergeCustomer(call.session.account, call.body.get("customer"));
        return true;
    }

    private Object setStatus(Call call) {
        Account account = call.account();
        if (status(call.text("statusId")) == null) {
            throw new Failure(404, "Нет такого статуса");
        }
        account.statusId = call.text("statusId");
        return true;
    }

    private Object setNotificationType(Call call) {
        String type = call.text("type");
        if (!NOTIFICATION_TYPES.contains(type)) {
            throw new Failure(400, "Неизвестный тип уведомлений");
        }
        call.session.notificationType = type;
        if (call.session.account != null) {
            call.session.account.notificationType = type;
        }
        return true;
    }

    private Object notifications(Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : mState.data.getAsJsonArray("notifications")) {
            JsonObject notification = without(element.getAsJsonObject(), "daysAgo");
            notification.addProperty("date", instant(mState.daysAgo(element.getAsJsonObject())));
            list.add(notification);
        }
        if (call.session.account != null) {
            list.addAll(call.session.account.notifications);
        }
        list.sort((a, b) -> ZonedDateTime.parse(b.get("date").getAsString()).compareTo(ZonedDateTime.parse(a.get("date").getAsString())));
        return AppServerState.array(list);
    }

    // ---- news, videos, trainers -----------------------------------------------------------------

    /** News or videos for a club (0 or less: all), newest first. */
    private Object feed(String key, long clubId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : mState.data.getAsJsonArray(key)) {
            JsonArray clubs = element.getAsJsonObject().getAsJsonArray("clubs");
            if (clubId <= 0 || clubs.size() == 0 || contains(clubs, clubId)) {
                JsonObject json = without(element.getAsJsonObject(), "clubs", "daysAgo");
                json.addProperty("publishDate", instant(mState.daysAgo(element.getAsJsonObject())));
                list.add(json);
            }
        }
        list.sort((a, b) -> ZonedDateTime.parse(b.get("publishDate").getAsString()).compareTo(ZonedDateTime.parse(a.get("publishDate").getAsString())));
        return AppServerState.array(list);
    }

    private JsonObject trainer(long id) {
        JsonObject trainer = AppServerState.copy(mState.trainers.get(id));
        JsonArray groups = new JsonArray();
        for (JsonElement group : trainer.getAsJsonArray("groups")) {
            groups.add(mState.groups.get(group.getAsLong()));
        }
        trainer.add("groups", groups);
        return trainer;
    }

    private Object trainers(long clubId) {
        if (clubId != 0) {
            club(clubId);
        }
        JsonArray result = new JsonArray();
        for (JsonObject trainer : mState.trainers.values()) {
            if (clubId == 0 || contains(trainer.getAsJsonArray("clubs"), clubId)) {
                result.add(trainer(trainer.get("id").getAsLong()));
            }
        }
        return result;
    }

    // ---- points, prizes, forms ------------------------------------------------------------------

    private Object pointsRules(Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement rule : mState.data.getAsJsonArray("pointsRules")) {
            result.add(without(rule.getAsJsonObject(), "limit"));
        }
        return result;
    }

    private Object pointsHistory(Call call) {
        List<JsonObject> list = new ArrayList<>(call.account().history);
        list.sort((a, b) -> ZonedDateTime.parse(b.get("date").getAsString()).compareTo(ZonedDateTime.parse(a.get("date").getAsString())));
        JsonArray result = new JsonArray();
        for (JsonObject entry : list) {
            result.add(without(entry, "daysAgo"));
        }
        return result;
    }

    private void addHistory(Account account, String direction, int credits, String comment) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", mState.nextId());
        entry.addProperty("date", instant(mState.now()));
        entry.addProperty("direction", direction);
        entry.addProperty("credits", credits);
        entry.addProperty("comment", comment);
        account.history.add(entry);
    }

    /** Gives the credits of the rule with this code, within the rule's limit. */
    private Object award(Account account, String code, String activityId) {
        JsonObject rule = null;
        for (JsonElement candidate : mState.data.getAsJsonArray("pointsRules")) {
            if (candidate.getAsJsonObject().get("code").getAsString().equals(code)) {
                rule = candidate.getAsJsonObject();
            }
        }
        if (rule == null) {
            throw new Failure(404, "За это действие баллы не начисляются");
        }
        String limit = rule.has("limit") ? rule.get("limit").getAsString() : "";
        String key = limit.equals("once") ? code : limit.equals("activity") ? code + ":" + activityId
                : limit.equals("day") ? code + ":" + LocalDate.now() : null;
        if (key != null && !account.awarded.add(key)) {
            throw new Failure(409, "Баллы за это действие уже начислены");
        }
        int credits = rule.get("credits").getAsInt();
        String comment = rule.get("comment").getAsString();
        account.credits += credits;
        account.totalCredits += credits;
        account.statusId = mState.statusFor(account.totalCredits);
        addHistory(account, "in", credits, comment);
        notify(account, "loyalty", "Начислено баллов: " + credits + ". " + comment);
        JsonObject bonus = new JsonObject();
        bonus.addProperty("credits", credits);
        bonus.addProperty("help", rule.get("help").getAsString());
        JsonObject result = new JsonObject();
        result.add("balance", balance(account));
        result.add("bonus", bonus);
        return result;
    }

    private Object sendForm(Call call) {
        String code = call.path.group(1);
        Account account = call.session.account;
        if (code.equals("prize")) {
            account = call.account();
            JsonObject prize = null;
            for (JsonElement candidate : mState.data.getAsJsonObject("settings").getAsJsonArray("prizes")) {
                if (call.body.has("prize") && candidate.getAsJsonObject().get("id").getAsLong() == call.body.get("prize").getAsLong()) {
                    prize = candidate.getAsJsonObject();
                }
            }
            if (prize == null) {
                throw new Failure(404, "Приз не найден");
            }
            int credits = prize.get("credits").getAsInt();
            if (account.credits < credits) {
                throw new Failure(409, "Недостаточно баллов для этого приза");
            }
            account.credits -= credits;
            addHistory(account, "out", credits, "Приз: " + prize.get("title").getAsString());
            notify(account, "loyalty", "Заявка на приз «" + prize.get("title").getAsString() + "» принята");
        } else if (code.equals("change")) {
            // Without prizes the club takes all the points at once.
            account = call.account();
            addHistory(account, "out", account.credits, "Списание всех баллов");
            account.credits = 0;
        }
        mState.forms.add(new AppServerState.Form(code, call.body, account));
        log("форма «" + code + "»" + (account != null ? " от +" + account.phone : "") + ": " + call.body);
        return true;
    }

    // ---- schedule -------------------------------------------------------------------------------

    private long workoutOf(Slot slot) {
        JsonObject change = AppServerState.change(slot);
        return change != null && change.has("workout") ? change.get("workout").getAsLong() : slot.entry.get("workout").getAsLong();
    }

    private JsonObject workout(long id) {
        return without(mState.workouts.get(id), "group");
    }

    private JsonObject group(long workoutId) {
        return mState.groups.get(mState.workouts.get(workoutId).get("group").getAsLong());
    }

    private static String local(LocalDateTime time) {
        return time.format(LOCAL);
    }

    private JsonObject item(Slot slot, Session session) {
        JsonObject entry = slot.entry;
        long workoutId = entry.get("workout").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("id", slot.id);
        item.addProperty("clubId", slot.clubId);
        item.addProperty("date", local(slot.start));
        item.add("note", entry.get("note"));
        item.addProperty("reserved", session.account != null && mState.reservation(slot.id, session.account) != null);
        Subscription subscription = mState.subscription(AppServerState.owner(session), slot.id);
        if (subscription != null) {
            item.addProperty("subscriptionId", subscription.id);
        }
        JsonObject change = AppServerState.change(slot);
        JsonArray trainers = new JsonArray();
        if (change != null && change.has("trainer")) {
            // In the week of a trainer's change the new trainer leads the class.
            trainers.add(trainer(change.get("trainer").getAsLong()));
        } else {
            for (JsonElement trainer : entry.getAsJsonArray("trainers")) {
                trainers.add(trainer(trainer.getAsLong()));
            }
        }
        item.add("trainer", trainers.get(0));
        item.add("trainers", trainers);
        item.add("workout", workout(workoutId));
        item.add("group", group(workoutId));
        item.add("room", mState.rooms.get(entry.get("room").getAsLong()));
        if (change != null) {
            JsonObject json = new JsonObject();
            json.addProperty("id", slot.id);
            json.add("type", change.get("type"));
            json.add("note", change.get("note"));
            json.addProperty("silent", flag(change, "silent"));
            if (change.has("shiftMinutes")) {
                json.addProperty("date", local(AppServerState.realStart(slot)));
            }
            if (change.has("trainer")) {
                json.add("trainer", trainer(change.get("trainer").getAsLong()));
            }
            if (change.has("workout")) {
                json.add("workout", workout(change.get("workout").getAsLong()));
                json.add("group", group(change.get("workout").getAsLong()));
            }
            item.add("change", json);
        }
        for (String key : new String[]{"isNew", "commercial", "preEntry", "firstFree", "popular"}) {
            item.addProperty(key, flag(entry, key));
        }
        item.add("duration", mState.workouts.get(workoutId).get("duration"));
        item.add("cost", entry.get("cost"));
        item.add("age", entry.get("age"));
        item.add("level", entry.get("level"));
        if (flag(entry, "preEntry")) {
            item.addProperty("availableSlots", mState.freePlaces(slot.id));
            item.addProperty("preEntryStartDate", local(slot.start.toLocalDate().minusDays(7).atStartOfDay()));
            item.addProperty("preEntryEndDate", local(AppServerState.realStart(slot).minusMinutes(30)));
        }
        return item;
    }

    private Object clubSchedule(Call call) {
        long clubId = call.id(1);
        club(clubId);
        JsonArray items = new JsonArray();
        for (Slot slot : mState.week(clubId, call.queryInt("year"), call.queryInt("week"))) {
            items.add(item(slot, call.session));
        }
        JsonObject result = new JsonObject();
        result.add("schedule", items);
        return result;
    }

    /** The device's subscribed and reserved classes from the Monday of that week on, by club. */
    private Object userSchedule(Call call) {
        LocalDate from = AppServerState.monday(call.queryInt("year"), call.queryInt("week"));
        TreeSet<Long> ids = new TreeSet<>();
        for (Subscription subscription : mState.subscriptions) {
            if (subscription.owner.equals(AppServerState.owner(call.session))) {
                ids.add(subscription.itemId);
            }
        }
        for (Reservation reservation : mState.reservations) {
            if (reservation.account == call.session.account) {
                ids.add(reservation.itemId);
            }
        }
        Map<Long, JsonArray> byClub = new LinkedHashMap<>();
        for (Long clubId : mState.clubs.keySet()) {
            byClub.put(clubId, new JsonArray());
        }
        for (long id : ids) {
            Slot slot = mState.slot(id);
            if (slot != null && !slot.start.toLocalDate().isBefore(from)) {
                byClub.get(slot.clubId).add(item(slot, call.session));
            }
        }
        JsonArray schedules = new JsonArray();
        for (Map.Entry<Long, JsonArray> entry : byClub.entrySet()) {
            JsonObject club = new JsonObject();
            club.addProperty("id", entry.getKey());
            JsonObject clubSchedule = new JsonObject();
            clubSchedule.add("club", club);
            clubSchedule.add("schedule", entry.getValue());
            schedules.add(clubSchedule);
        }
        JsonObject result = new JsonObject();
        result.add("schedules", schedules);
        return result;
    }

    private Object subscribe(Call call) {
        Slot slot = slot(call.body.get("scheduleId").getAsLong());
        JsonObject result = new JsonObject();
        result.addProperty("subscriptionId", mState.subscribe(AppServerState.owner(call.session), slot.id).id);
        return result;
    }

    private Object unsubscribe(Call call) {
        for (Subscription subscription : mState.subscriptions) {
            if (subscription.id == call.id(1) && subscription.owner.equals(AppServerState.owner(call.session))) {
                mState.subscriptions.remove(subscription);
                return true;
            }
        }
        throw new Failure(404, "Занятие не найдено в вашем расписании");
    }

    private JsonObject service(Account account, String externalId) {
        for (JsonObject service : account.services) {
            if (service.get("externalId").getAsString().equals(externalId)) {
                return service;
            }
        }
        return null;
    }

    private static boolean fits(JsonObject service, long workoutId) {
        JsonArray workouts = service.getAsJsonArray("workouts");
        return workouts == null || workouts.size() == 0 || contains(workouts, workoutId);
    }

    private static boolean hasVisits(JsonObject service) {
        return !service.has("amount") || service.get("amount").isJsonNull() || service.get("amount").getAsInt() > 0;
    }

    private Object servicesForClass(Call call) {
        Slot slot = slot(call.id(1));
        JsonArray result = new JsonArray();
        if (call.session.account != null) {
            for (JsonObject service : call.session.account.services) {
                if (fits(service, workoutOf(slot)) && hasVisits(service)) {
                    result.add(without(service, "workouts"));
                }
            }
        }
        return result;
    }

    private Object reserve(Call call) {
        Account account = call.account();
        Slot slot = slot(call.id(1));
        JsonObject change = AppServerState.change(slot);
        LocalDateTime now = LocalDateTime.now(mState.zone(slot.clubId));
        if (!flag(slot.entry, "preEntry")) {
            throw new Failure(409, "На это занятие не нужна запись");
        }
        if (change != null && change.get("type").getAsString().equals("CANCELED")) {
            throw new Failure(409, "Занятие отменено");
        }
        if (AppServerState.realStart(slot).minusMinutes(30).isBefore(now)) {
            throw new Failure(409, "Запись на это занятие закрыта");
        }
        if (slot.start.toLocalDate().minusDays(7).atStartOfDay().isAfter(now)) {
            throw new Failure(409, "Запись на это занятие ещё не открыта");
        }
        if (mState.reservation(slot.id, account) != null) {
            throw new Failure(409, "Вы уже записаны на это занятие");
        }
        if (mState.freePlaces(slot.id) <= 0) {
            throw new Failure(409, "Свободных мест нет");
        }
        String serviceId = call.text("serviceId");
        if (serviceId != null) {
            JsonObject service = service(account, serviceId);
            if (service == null || !fits(service, workoutOf(slot))) {
                throw new Failure(404, "Услуга не подходит для этого занятия");
            }
            if (!hasVisits(service)) {
                throw new Failure(409, "Посещения по услуге закончились");
            }
            if (service.has("amount") && !service.get("amount").isJsonNull()) {
                service.addProperty("amount", service.get("amount").getAsInt() - 1);
            }
        } else if (slot.entry.has("cost") && slot.entry.get("cost").getAsFloat() > 0 && !flag(slot.entry, "firstFree")) {
            throw new Failure(409, "Для записи на это занятие нужна оплаченная услуга");
        }
        mState.reservations.add(new Reservation(slot.id, account, serviceId));
        mState.subscribe(AppServerState.owner(call.session), slot.id);
        notify(account, "schedule", "Вы записаны на «" + workout(workoutOf(slot)).get("title").getAsString() + "» "
                + AppServerState.realStart(slot).format(SHORT));
        return true;
    }

    private Object cancelReserve(Call call) {
        Account account = call.account();
        Slot slot = slot(call.id(1));
        Reservation reservation = mState.reservation(slot.id, account);
        if (reservation == null) {
            throw new Failure(404, "Вы не записаны на это занятие");
        }
        JsonElement hours = mState.data.getAsJsonObject("settings").getAsJsonObject("franchise").get("reserveCancellation");
        if (hours == null || hours.isJsonNull()
                || AppServerState.realStart(slot).minusHours(hours.getAsInt()).isBefore(LocalDateTime.now(mState.zone(slot.clubId)))) {
            throw new Failure(409, "Отменить запись уже нельзя");
        }
        mState.reservations.remove(reservation);
        JsonObject service = reservation.serviceId == null ? null : service(account, reservation.serviceId);
        if (service != null && service.has("amount") && !service.get("amount").isJsonNull()) {
            service.addProperty("amount", service.get("amount").getAsInt() + 1);
        }
        return true;
    }

    // ---- shop and payments ----------------------------------------------------------------------

    /** The shop of a club, with only the nomenclatures that pass the filter. */
    private Object shop(JsonObject club, Predicate<JsonObject> filter) {
        long clubId = club.get("id").getAsLong();
        JsonArray result = new JsonArray();
        for (JsonElement element : mState.data.getAsJsonArray("shop")) {
            JsonArray nomenclatures = new JsonArray();
            for (JsonElement nomenclature : element.getAsJsonObject().getAsJsonArray("nomenclatures")) {
                if (contains(nomenclature.getAsJsonObject().getAsJsonArray("clubs"), clubId) && filter.test(nomenclature.getAsJsonObject())) {
                    JsonObject json = without(nomenclature.getAsJsonObject(), "clubs", "workouts");
                    JsonArray skus = new JsonArray();
                    for (JsonElement sku : json.getAsJsonArray("skus")) {
                        skus.add(without(sku.getAsJsonObject(), "visits"));
                    }
                    json.add("skus", skus);
                    nomenclatures.add(json);
                }
            }
            if (nomenclatures.size() > 0) {
                JsonObject type = without(element.getAsJsonObject(), "nomenclatures");
                type.add("nomenclatures", nomenclatures);
                result.add(type);
            }
        }
        return result;
    }

    /** The SKU with this id or external id in the club's shop, with its nomenclature; or null. */
    private JsonObject[] sku(long clubId, long id, String externalId) {
        for (JsonElement type : mState.data.getAsJsonArray("shop")) {
            for (JsonElement nomenclature : type.getAsJsonObject().getAsJsonArray("nomenclatures")) {
                for (JsonElement sku : nomenclature.getAsJsonObject().getAsJsonArray("skus")) {
                    JsonObject json = sku.getAsJsonObject();
                    if ((clubId == 0 || contains(nomenclature.getAsJsonObject().getAsJsonArray("clubs"), clubId))
                            && (json.get("id").getAsLong() == id || json.get("externalId").getAsString().equals(externalId))) {
                        return new JsonObject[]{json, nomenclature.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String amountText(float amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    /**
     * Details for the payment screens: sum with the club's commission in hundredths, and the hash
     * they send on, md5("<sum>&<club's secret>"). A top-up (SKU 0) has no commission.
     */
    private Object purchaseDetails(Call call) {
        Account account = call.account();
        JsonObject club = club(call.id(1));
        long skuId = call.id(2);
        JsonObject prepare = call.body.has("prepareData") ? call.body.getAsJsonObject("prepareData") : new JsonObject();
        Purchase purchase = new Purchase();
        String description;
        float percent = 0;
        if (skuId == 0) {
            try {
                purchase.amount = Float.parseFloat(prepare.get("skuSum").getAsString());
            } catch (RuntimeException e) {
                purchase.amount = 0;
            }
            if (purchase.amount <= 0) {
                throw new Failure(400, "Неверная сумма пополнения");
            }
            purchase.title = "Пополнение счёта";
            description = "Пополнение счёта в клубе «" + club.get("title").getAsString() + "»";
        } else {
            JsonObject[] found = sku(club.get("id").getAsLong(), skuId, null);
            if (found == null) {
                throw new Failure(404, "Товар не найден");
            }
            purchase.amount = found[0].get("price").getAsFloat();
            purchase.title = found[1].get("title").getAsString() + ": " + found[0].get("title").getAsString();
            description = club.get("title").getAsString();
            percent = club.get("commissionPercent").getAsFloat();
        }
        purchase.transactionId = "T" + mState.nextId();
        purchase.account = account;
        purchase.clubId = club.get("id").getAsLong();
        purchase.skuId = skuId;
        purchase.sum = String.valueOf(Math.round(purchase.amount * (100 + percent)));
        purchase.hash = md5(purchase.sum + "&" + club.get("purchaseSecret").getAsString());
        mState.purchases.add(purchase);
        log("purchase " + purchase.transactionId + " for +" + account.phone + ": " + purchase.title + ", " + purchase.sum);
        JsonObject result = new JsonObject();
        result.addProperty("title", purchase.title);
        result.addProperty("description", description);
        result.addProperty("sum", purchase.sum);
        result.addProperty("sumNet", amountText(purchase.amount));
        result.addProperty("commission", amountText(percent));
        result.addProperty("transactionId", purchase.transactionId);
        result.addProperty("hash", purchase.hash);
        return result;
    }

    /** What a paid purchase gives: money on the account for a top-up, visits for a class SKU. */
    private void deliver(Account account, long clubId, long skuId, String externalId, float amount) {
        if (skuId == 0 && externalId == null) {
            account.accountBalance += amount;
            return;
        }
        JsonObject[] found = sku(clubId, skuId, externalId);
        if (found != null && found[0].has("visits")) {
            JsonObject service = new JsonObject();
            long id = mState.nextId();
            service.addProperty("id", id);
            service.addProperty("title", found[1].get("title").getAsString());
            service.addProperty("externalId", "SV-" + id);
            service.add("amount", found[0].get("visits"));
            service.add("price", found[0].get("price"));
            service.add("workouts", found[1].get("workouts"));
            account.services.add(service);
        }
    }

    /** Test hook: what the payment gateway would report for a successful payment. */
    public void confirmPayment(String transactionId) {
        synchronized (mState) {
            for (Purchase purchase : mState.purchases) {
                if (purchase.transactionId.equals(transactionId) && !purchase.paid) {
                    purchase.paid = true;
                    deliver(purchase.account, purchase.clubId, purchase.skuId, null, purchase.amount);
                }
            }
        }
    }

    private Object debit(Call call) {
        Account account = call.account();
        float amount = call.body.get("amount").getAsFloat();
        String externalId = call.text("externalId");
        if (amount <= 0) {
            throw new Failure(400, "Неверная сумма");
        }
        if (account.accountBalance < amount) {
            throw new Failure(409, "Недостаточно средств на счёте");
        }
        account.accountBalance -= amount;
        Purchase purchase = new Purchase();
        purchase.transactionId = "D" + mState.nextId();
        purchase.account = account;
        purchase.title = externalId;
        purchase.amount = amount;
        purchase.paid = true;
        purchase.fromBalance = true;
        mState.purchases.add(purchase);
        deliver(account, 0, -1, externalId, amount);
        log("debit " + amountText(amount) + " from +" + account.phone + " for " + externalId);
        return true;
    }
}
