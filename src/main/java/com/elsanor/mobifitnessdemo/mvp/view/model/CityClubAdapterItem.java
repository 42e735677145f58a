/*
 * Flattens a club list into adapter rows, where each row is either a club (city null) or a city
 * header (club null). When the clubs span more than one non-null city, they are grouped under
 * sorted city headers; otherwise they are kept as given, with no headers.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.database.Club;

import java.util.ArrayList;
import java.util.List;

public class CityClubAdapterItem {

    public final String city;
    public final Club club;

    private CityClubAdapterItem(Club club, String city) {
        this.club = club;
        this.city = city;
    }

    public static List<CityClubAdapterItem> transformItems(List<Club> clubs) {
        List<CityClubAdapterItem> result;
        if (clubs.isEmpty()) {
            result = new ArrayList<>();
        } else {
            // Distinct non-null cities in natural string order, e.g. clubs in B, A, B and null
            // give [A, B].
            List<String> cities = Stream.of(clubs)
                    .map(Club::getCity)
                    .filter(c -> c != null)
                    .distinct()
                    .sorted()
                    .collect(Collectors.toList());
            result = new ArrayList<>();
            // With zero or one city, headers would add nothing. With [A, B], clubs X(B), Y(A),
            // Z(null) become Z, header A, Y, header B, X, and clubs under a header keep their
            // input order.
            if (cities.size() > 1) {
                // Clubs whose city is null match no header, so they come first, before the
                // headers.
                Stream.of(clubs)
                        .filter(c -> c.getCity() == null)
                        .forEach(c -> result.add(new CityClubAdapterItem(c, null)));
                for (String city : cities) {
                    result.add(new CityClubAdapterItem(null, city));
                    Stream.of(clubs)
                            .filter(c -> TextUtils.equals(c.getCity(), city))
                            .forEach(c -> result.add(new CityClubAdapterItem(c, null)));
                }
            } else {
                for (Club club : clubs) {
                    result.add(new CityClubAdapterItem(club, null));
                }
            }
        }
        return result;
    }

}
