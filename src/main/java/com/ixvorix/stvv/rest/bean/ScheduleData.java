/*
 * Parses one schedule item in the constructor into final strings and a ticketing flag, so each
 * getter just returns a stored value. getDateMonth derives a year-month key from the stored Unix
 * seconds through FormatUtils, formatted in the club's time zone.
 */
package com.ixvorix.stvv.rest.bean;

import android.content.Context;

import com.ixvorix.stvv.utils.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game of the schedule, read from one item of the server's "schedule" answer. A game that is
 * not played yet has an empty score.
 */
public class ScheduleData {
    private final String matchId;
    private final String homeName;
    private final String guestName;
    private final String homeLogo;
    private final String guestLogo;
    private final String gameType;
    private final String unixtime;
    private final String dateTime;
    private final String venue;
    private final String venue_city;
    private final String score;
    private final String ht_score_home;
    private final String ht_score_away;
    private final String ft_score_home;
    private final String ft_score_away;
    private final boolean ticketingAvailable;

    public ScheduleData(JSONObject item, Context context) throws JSONException {
        // match_id is required: getString throws JSONException when the key is missing, and that
        // aborts the whole constructor. The optString reads below fall back to an empty string
        // instead.
        matchId = item.getString("match_id");
        homeName = item.optString("home_name");
        guestName = item.optString("guest_name");
        homeLogo = item.optString("home_logo");
        guestLogo = item.optString("guest_logo");
        // Unlike the other fields, a missing game_type gives null rather than an empty string.
        gameType = item.optString("game_type", null);
        unixtime = item.optString("unixtime");
        dateTime = item.optString("datetime");
        venue = item.optString("venue");
        venue_city = item.optString("venue_city");
        score = item.optString("score");
        ht_score_home = item.optString("ht_score_home");
        ht_score_away = item.optString("ht_score_away");
        ft_score_home = item.optString("ft_score_home");
        ft_score_away = item.optString("ft_score_away");
        // Only "Y", in any letter case, marks ticketing as available. A missing key gives "" and
        // so false.
        ticketingAvailable = "Y".equalsIgnoreCase(item.optString("ticketing"));
    }

    /** The month of the game, e.g. "2026-09", which groups the schedule. */
    public String getDateMonth() {
        // Seconds become milliseconds, e.g. "60" gives 60000. An empty unixtime from a missing key
        // makes Long.parseLong throw NumberFormatException. Because the time zone is the club's, a
        // game near midnight can fall in a different month than in UTC.
        return FormatUtils.getDateLocal(Long.parseLong(unixtime) * 1000, "yyyy-MM");
    }

    public String getMatchId() {
        return matchId;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getGuestName() {
        return guestName;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public String getGuestLogo() {
        return guestLogo;
    }

    public String getGameType() {
        return gameType;
    }

    public String getUnixtime() {
        return unixtime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getVenue() {
        return venue;
    }

    public String getVenue_city() {
        return venue_city;
    }

    public String getScore() {
        return score;
    }

    public String getHt_score_home() {
        return ht_score_home;
    }

    public String getHt_score_away() {
        return ht_score_away;
    }

    public String getFt_score_home() {
        return ft_score_home;
    }

    public String getFt_score_away() {
        return ft_score_away;
    }

    public boolean isTicketingAvailable() {
        return ticketingAvailable;
    }
}
