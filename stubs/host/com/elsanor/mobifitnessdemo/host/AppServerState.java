package com.elsanor.mobifitnessdemo.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in (test scope): the state kept by {@link AppServer}, the stand-in for the app's own
 * server. Holds the franchise's demo data (franchise.json beside this class) and what the app's
 * calls change: accounts, device sessions, subscriptions, reservations, forms, purchases, SMS.
 * Tests read and change it through the public fields; lock on this object while doing so.
 */
public class AppServerState {

    /** Weeks before and after the current one that have classes. */
    static final int WEEKS_BEFORE = 2;
    static final int WEEKS_AFTER = 6;

    public final JsonObject data;
    public final Map<Long, JsonObject> clubs = new LinkedHashMap<>();
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
    public final Map<Long, JsonObject> workouts = new LinkedHashMap<>();
    public final Map<Long, JsonObject> trainers = new LinkedHashMap<>();
    public final Map<Long, JsonObject> timetable = new LinkedHashMap<>();

    public final List<Account> accounts = new ArrayList<>();
    /** Devices by the access token their requests carry. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final List<Subscription> subscriptions = new ArrayList<>();
    public final List<Reservation> reservations = new ArrayList<>();
    public final List<Form> forms = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Sms> sms = new ArrayList<>();

    private long mNextId = 1000;

    public static class Account {
        public long id;
        /** Digits only, e.g. "79990000001"; also the login. */
        public String phone;
        public String password;
        public String card;
        public String externalClientID;
        /** "active", "not active" or "not found". */
        public String externalStatus = "not found";
        /** Names, e-mail, birthday, gender, passport data as the app's customer keys them. */
        public JsonObject customer = new JsonObject();
        public int credits;
        public int totalCredits;
        public String statusId;
        /** Money on the customer's account in the club, in currency units. */
        public float accountBalance;
        public long defaultClubId;
        public String notificationType = "all";
        public String pushToken;
        public final List<JsonObject> history = new ArrayList<>();
        public final List<JsonObject> notifications = new ArrayList<>();
        /** Paid services (ActiveServiceJson plus "workouts" they fit; empty = any). */
        public final List<JsonObject> services = new ArrayList<>();
        /** Keys of limited point rules already given ("code", "code:activity", "code:day"). */
        public final Set<String> awarded = new HashSet<>();
    }

    public static class Session {
        public final String token;
        public Account account;
        public long defaultClubId;
        public String notificationType = "all";
        public String pushToken;

        Session(String token) {
            this.token = token;
        }
    }

    public static class Subscription {
        public final long id;
        /** "account:<id>" or "device:<token>". */
        public final String owner;
        public final long itemId;

        Subscription(long id, String owner, long itemId) {
            this.id = id;
            this.owner = owner;
            this.itemId = itemId;
        }
    }

    public static class Reservation {
        public final long itemId;
        public final Account account;
        /** External id of the service that paid it, or null. */
        public final String serviceId;

        Reservation(long itemId, Account account, String serviceId) {
            this.itemId = itemId;
            this.account = account;
            this.serviceId = serviceId;
        }
    }

    public static class Form {
        public final String code;
        public final JsonObject body;
        public final Account account;

        Form(String code, JsonObject body, Account account) {
            this.code = code;
            this.body = body;
            this.account = account;
        }
    }

    public static class Purchase {
        public String transactionId;
        public Account account;
        public long clubId;
        /** 0 for a top-up of the account balance. */
        public long skuId;
        public String title;
        public float amount;
        /** Amount with commission, in hundredths, as sent to the payment screens. */
        public String sum;
        public String hash;
        public boolean paid;
        public boolean fromBalance;
    }

    public static class Sms {
        public final String phone;
        public final String text;

        Sms(String phone, String text) {
            this.phone = phone;
            this.text = text;
        }
    }

    /** One class of the timetable on one day. */
    public static class Slot {
        public final long id;
        public final JsonObject entry;
        public final long clubId;
        public final LocalDateTime start;
        /** Weeks from the current week (0 = this week). */
        public final int weekOffset;

        Slot(long id, JsonObject entry, LocalDateTime start, int weekOffset) {
            this.id = id;
            this.entry = entry;
            this.clubId = entry.get("club").getAsLong();
            this.start = start;
            this.weekOffset = weekOffset;
        }
    }

    public AppServerState(JsonObject data) {
        this.data = data;
        index(clubs, "clubs");
        index(groups, "groups");
        index(rooms, "rooms");
        index(workouts, "workouts");
        index(trainers, "trainers");
        index(timetable, "timetable");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject json = element.getAsJsonObject();
            Account account = newAccount(json.get("phone").getAsString(), json.get("password").getAsString());
            account.credits = json.get("credits").getAsInt();
            account.totalCredits = json.get("totalCredits").getAsInt();
            account.defaultClubId = json.get("defaultClubId").getAsLong();
            account.statusId = statusFor(account.totalCredits);
            for (JsonElement service : json.getAsJsonArray("services")) {
                JsonObject copy = copy(service.getAsJsonObject());
                copy.addProperty("id", nextId());
                account.services.add(copy);
            }
            for (JsonElement entry : json.getAsJsonArray("history")) {
                JsonObject copy = copy(entry.getAsJsonObject());
                copy.addProperty("id", nextId());
                copy.addProperty("date", AppServer.instant(daysAgo(copy)));
                account.history.add(copy);
            }
        }
    }

    /** The demo franchise of franchise.json, read from the test class path. */
    public static AppServerState loadDemo() {
        try (InputStream in = AppServerState.class.getResourceAsStream("franchise.json")) {
            if (in == null) {
                throw new IllegalStateException("franchise.json is not on the class path");
            }
            return new AppServerState(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void index(Map<Long, JsonObject> map, String key) {
        for (JsonElement element : data.getAsJsonArray(key)) {
            map.put(element.getAsJsonObject().get("id").getAsLong(), element.getAsJsonObject());
        }
    }

    long nextId() {
        return mNextId++;
    }

    static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    /** Now in the zone of the franchise's first club. */
    ZonedDateTime now() {
        return ZonedDateTime.now(zone(clubs.keySet().iterator().next())).truncatedTo(ChronoUnit.SECONDS);
    }

    ZonedDateTime daysAgo(JsonObject json) {
        return now().minusDays(json.has("daysAgo") ? json.get("daysAgo").getAsInt() : 0);
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    // ---- accounts -------------------------------------------------------------------------------

    /** A new account for this phone, with what the clubs' system knows of it. */
    Account newAccount(String phone, String password) {
        Account account = new Account();
        account.id = nextId();
        account.phone = digits(phone);
        account.password = password;
        JsonObject member = member(account.phone);
        if (member != null) {
            account.card = member.get("card").getAsString();
            account.externalClientID = member.get("externalClientID").getAsString();
            account.externalStatus = member.get("status").getAsString();
            account.accountBalance = member.get("accountBalance").getAsFloat();
            account.customer = copy(member.getAsJsonObject("customer"));
        }
        accounts.add(account);
        return account;
    }

    /** The customer of the clubs' own system with this phone, or null. */
    JsonObject member(String phone) {
        for (JsonElement element : data.getAsJsonArray("members")) {
            if (element.getAsJsonObject().get("phone").getAsString().equals(digits(phone))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account whose phone (digits) or card is this login, or null. */
    public synchronized Account account(String login) {
        String trimmed = login == null ? "" : login.trim();
        for (Account account : accounts) {
            if ((!digits(trimmed).isEmpty() && digits(trimmed).equals(account.phone))
                    || (account.card != null && account.card.equals(trimmed))) {
                return account;
            }
        }
        return null;
    }

    public synchronized Session session(String token) {
        return sessions.computeIfAbsent(token, Session::new);
    }

    /** The id of the highest loyalty status these total credits reach, or null. */
    String statusFor(int totalCredits) {
        String result = null;
        for (JsonElement element : data.getAsJsonObject("settings").getAsJsonArray("statuses")) {
            if (totalCredits >= element.getAsJsonObject().get("totalCredits").getAsInt()) {
                result = element.getAsJsonObject().get("id").getAsString();
            }
        }
        return result;
    }

    /** The last SMS sent to this phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).phone.equals(digits(phone))) {
                return sms.get(i).text;
            }
        }
        return null;
    }

    // ---- schedule -------------------------------------------------------------------------------

    static LocalDate monday(int year, int week) {
        return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
    }

    ZoneId zone(long clubId) {
        return ZoneId.of(clubs.get(clubId).get("timeZone").getAsString());
    }

    /** Item ids: the Monday's day number, the timetable entry and the day of week. */
    static long slotId(LocalDate monday, long entryId, int dayOfWeek) {
        return (monday.toEpochDay() * 100 + entryId) * 10 + dayOfWeek;
    }

    /** The class with this id, or null when there is none. */
    public synchronized Slot slot(long id) {
        int dayOfWeek = (int) (id % 10);
        JsonObject entry = timetable.get((id / 10) % 100);
        LocalDate monday = LocalDate.ofEpochDay(id / 1000);
        if (entry == null || monday.getDayOfWeek() != DayOfWeek.MONDAY || !hasDay(entry, dayOfWeek)) {
            return null;
        }
        LocalDate thisMonday = LocalDate.now(zone(entry.get("club").getAsLong())).with(DayOfWeek.MONDAY);
        int offset = (int) ChronoUnit.WEEKS.between(thisMonday, monday);
        if (offset < -WEEKS_BEFORE || offset > WEEKS_AFTER) {
            return null;
        }
        LocalTime time = LocalTime.parse(entry.get("time").getAsString());
        return new Slot(id, entry, monday.plusDays(dayOfWeek - 1).atTime(time), offset);
    }

    private static boolean hasDay(JsonObject entry, int dayOfWeek) {
        for (JsonElement day : entry.getAsJsonArray("days")) {
            if (day.getAsInt() == dayOfWeek) {
                return true;
            }
        }
        return false;
    }

    /** The classes of a club in an ISO week, in time order. */
    public synchronized List<Slot> week(long clubId, int year, int week) {
        LocalDate monday = monday(year, week);
        List<Slot> result = new ArrayList<>();
        for (JsonObject entry : timetable.values()) {
            if (entry.get("club").getAsLong() != clubId) {
                continue;
            }
            for (JsonElement day : entry.getAsJsonArray("days")) {
                Slot slot = slot(slotId(monday, entry.get("id").getAsLong(), day.getAsInt()));
                if (slot != null) {
                    result.add(slot);
                }
            }
        }
        result.sort((a, b) -> a.start.compareTo(b.start));
        return result;
    }

    /** The classes of a club on one day. */
    public synchronized List<Slot> day(long clubId, LocalDate day) {
        List<Slot> result = new ArrayList<>();
        for (Slot slot : week(clubId, day.get(IsoFields.WEEK_BASED_YEAR), day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))) {
            if (slot.start.toLocalDate().equals(day)) {
                result.add(slot);
            }
        }
        return result;
    }

    /** The change that applies to this class, or null. */
    static JsonObject change(Slot slot) {
        JsonObject change = slot.entry.getAsJsonObject("change");
        return change != null && change.get("week").getAsInt() == slot.weekOffset ? change : null;
    }

    /** When the class really starts, after a rescheduling. */
    static LocalDateTime realStart(Slot slot) {
        JsonObject change = change(slot);
        return change != null && change.has("shiftMinutes") ? slot.start.plusMinutes(change.get("shiftMinutes").getAsLong()) : slot.start;
    }

    public synchronized int freePlaces(long itemId) {
        Slot slot = slot(itemId);
        int free = slot.entry.get("places").getAsInt() - slot.entry.get("taken").getAsInt();
        for (Reservation reservation : reservations) {
            if (reservation.itemId == itemId) {
                free--;
            }
        }
        return Math.max(free, 0);
    }

    public synchronized Reservation reservation(long itemId, Account account) {
        for (Reservation reservation : reservations) {
            if (reservation.itemId == itemId && reservation.account == account) {
                return reservation;
            }
        }
        return null;
    }

    public synchronized Subscription subscription(String owner, long itemId) {
        for (Subscription subscription : subscriptions) {
            if (subscription.owner.equals(owner) && subscription.itemId == itemId) {
                return subscription;
            }
        }
        return null;
    }

    Subscription subscribe(String owner, long itemId) {
        Subscription subscription = subscription(owner, itemId);
        if (subscription == null) {
            subscription = new Subscription(nextId(), owner, itemId);
            subscriptions.add(subscription);
        }
        return subscription;
    }

    static String owner(Session session) {
        return session.account != null ? "account:" + session.account.id : "device:" + session.token;
    }

    static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }
}
