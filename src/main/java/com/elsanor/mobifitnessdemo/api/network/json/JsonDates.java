package com.elsanor.mobifitnessdemo.api.network.json;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Date texts of the server. An instant is ISO-8601 with an offset ("2016-03-14T10:00:00+03:00")
 * and becomes epoch millis. A club-local time has no offset ("2016-03-14T10:00:00") and becomes
 * the millis of the same clock fields in UTC; the club's zone is applied later.
 */
final class JsonDates {

    private JsonDates() {
    }

    static long instant(String text) {
        return text == null ? 0 : ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseMillis(text);
    }

    static Long clubLocal(String text) {
        return text == null ? null : LocalDateTime.parse(text).toDateTime(DateTimeZone.UTC).getMillis();
    }
}
