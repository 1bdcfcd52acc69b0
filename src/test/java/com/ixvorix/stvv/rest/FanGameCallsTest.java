/*
 * Exercises the man-of-the-match calls and the ad event calls against the test server; each task
 * posts its result on the bus, and the BusRecorder rule keeps them so bus.last returns the latest
 * of a type. On the server, match m3 accepts votes and m1 is closed with a winner. The vote test
 * reads an empty vote, votes, reads the vote back, then checks that a second vote is refused and
 * the first one kept. The history tests read the shared StadiaCacheMain.motmHistory list. One of
 * them points the static MAN_OF_THE_MATCH_URL at a local HttpServer that answers with an
 * unparsable past match.
 */
package com.ixvorix.stvv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.BusRecorder;
import com.ixvorix.stvv.custom.MOTMGetVoteData;
import com.ixvorix.stvv.custom.MOTMHistoryData;
import com.ixvorix.stvv.custom.MOTMOpenData;
import com.ixvorix.stvv.custom.MOTMVoteData;
import com.ixvorix.stvv.custom.MOTMVoteWinnerData;
import com.ixvorix.stvv.rest.bean.AdvertScreenBean;
import com.ixvorix.stvv.rest.bean.MotmMatch;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FanGameCallsTest extends AppTestCase {
    @Rule
    public final BusRecorder bus = new BusRecorder();

    /**
     * Turns the progress dialog off and waits up to ten seconds for the vote to finish.
     */
    private void vote(String matchId, String playerId) throws Exception {
        RestDataMOTMVoteAsync vote = new RestDataMOTMVoteAsync(null, app(), matchId, playerId);
        vote.setShowDialog(false);
        vote.execute("").get(10, TimeUnit.SECONDS);
    }

    @Test
    public void voteIsRecordedReadBackAndNotTakenTwice() throws Exception {
        new RestDataMOTMOpenAsync(app(), "m3").execute("").get(10, TimeUnit.SECONDS);
        assertTrue(bus.last(MOTMOpenData.class).isOpen());
        // The same task reports m1 as closed.
        new RestDataMOTMOpenAsync(app(), "m1").execute("").get(10, TimeUnit.SECONDS);
        assertFalse(bus.last(MOTMOpenData.class).isOpen());

        new RestDataMOTMGetVoteAsync(app(), "m3").execute("").get(10, TimeUnit.SECONDS);
        assertNull(bus.last(MOTMGetVoteData.class).getVote());
        vote("m3", "p9");
        assertTrue(bus.last(MOTMVoteData.class).isVoted());
        new RestDataMOTMGetVoteAsync(app(), "m3").execute("").get(10, TimeUnit.SECONDS);
        assertEquals("p9", bus.last(MOTMGetVoteData.class).getVote().getPlayer_id());
        // A second vote for m3 is refused, and the server still holds p9 under the key "-1".
        vote("m3", "p1");
        assertFalse(bus.last(MOTMVoteData.class).isVoted());
        assertEquals("p9", server.match("m3").getJSONObject("motm_votes").getString("-1"));
    }

    @Test
    public void historyListsCurrentAndPastMatchesWithTheWinner() throws Exception {
        vote("m3", "p5");
        RestMOTMHistoryAsync history = new RestMOTMHistoryAsync(null, app());
        history.execute("").get(10, TimeUnit.SECONDS);
        assertTrue(bus.last(MOTMHistoryData.class).isResult());
        // Index 0 holds the current match, and the past matches follow from index 1.
        MotmMatch current = StadiaCacheMain.motmHistory.get(0);
        assertEquals("m3", current.getMatch().getId());
        // After the vote, the current entry is neither past nor open to voting, and it carries the
        // p5 vote.
        assertFalse(current.isPast() || current.isAllowMotmVote());
        assertEquals("p5", current.getVote().getPlayer_id());
        MotmMatch firstPast = StadiaCacheMain.motmHistory.get(1);
        assertTrue(firstPast.isPast());
        assertEquals("Sam Striker", firstPast.getMotm().getPlayer_name());
        // Dates come out as four-digit year, month, day, hour and minute, such as 2026-12-17
        // 10:00.
        assertTrue(firstPast.getMatch().getDatetime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        RestDataMOTMVoteHistoryAsync winner = new RestDataMOTMVoteHistoryAsync(null, app(), "m1");
        winner.setShowDialog(false);
        winner.execute("").get(10, TimeUnit.SECONDS);
        assertEquals("Sam Striker", bus.last(MOTMVoteWinnerData.class).getVoteWinner().getMotm().getPlayer_name());
        // The winner of m1 is present, but this user has no vote for that match.
        assertNull(bus.last(MOTMVoteWinnerData.class).getVoteWinner().getVote());
    }

    @Test
    public void historyWithAMatchThatFailsToParseKeepsTheListShown() throws Exception {
        // A normal load first fills motmHistory; the list object and its size are kept so the
        // failed load can be compared against them.
        new RestMOTMHistoryAsync(null, app()).execute("").get(10, TimeUnit.SECONDS);
        List<MotmMatch> shown = StadiaCacheMain.motmHistory;
        int matches = shown.size();
        // A server whose history holds a past match without its match body.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the request body before sending the fixed reply, whose only past entry has an
        // empty match object.
        broken.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "{\"success\":true,\"matches\":{\"current\":[],\"past\":[{\"match\":{}}]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        broken.start();
        try {
            HttpUtilsLinks.MAN_OF_THE_MATCH_URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/motm";
            new RestMOTMHistoryAsync(null, app()).execute("").get(10, TimeUnit.SECONDS);
        } finally {
            // Stopping in finally frees the port even if the task fails or times out.
            broken.stop(0);
        }
        // The failed parse posts a false result and leaves the same list object, with its old
        // size, in place.
        assertFalse(bus.last(MOTMHistoryData.class).isResult());
        assertSame(shown, StadiaCacheMain.motmHistory);
        assertEquals(matches, shown.size());
    }

    @Test
    public void adEventsAreCountedPerAdAndEvent() throws Exception {
        AdvertScreenBean ad = new AdvertScreenBean("ad-3");
        new RestSendAdDisplayAsync(null, app(), ad).execute("").get(10, TimeUnit.SECONDS);
        new RestSendAdDisplayAsync(null, app(), ad).execute("").get(10, TimeUnit.SECONDS);
        new RestSendAdCloseAsync(null, app(), ad).execute("").get(10, TimeUnit.SECONDS);
        new RestSendAdEndAsync(null, app(), new AdvertScreenBean("ad-4")).execute("").get(10, TimeUnit.SECONDS);
        JSONObject counted = server.state.getJSONObject("ad_events");
        // Events are counted under "adId:event" keys: two displays of ad-3 give show 2, and with
        // one close and one end there are three keys in all.
        assertEquals(2, counted.getInt("ad-3:show"));
        assertEquals(1, counted.getInt("ad-3:close"));
        assertEquals(1, counted.getInt("ad-4:end"));
        assertEquals(3, counted.length());
    }
}
