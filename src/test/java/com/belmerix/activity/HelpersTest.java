/*
 * Checks, without starting FnuoServer, the helpers that the screens depend on. UpdateBean and
 * GetTopBean turn unparsable text and error objects into fixed point_out words. The page parsers
 * give no rows for empty, unparsable or error replies. HttpConn.dopost returns null when the
 * connection fails. CommentListAtivity.showDate turns a Unix time in seconds into words relative
 * to the clock.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.fnuo123.bean.GetTopBean;
import com.fnuo123.bean.ItemConn;
import com.fnuo123.bean.PingConn;
import com.fnuo123.bean.UpdateBean;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.GetTopPidModel;
import com.fnuo123.model.PingItemModel;
import com.fnuo123.model.UpdateModel;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the screens rest on: the reply parsers, the POST helper and showDate. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void updateAndTopParsersGiveTheWordsTheScreensBranchOn() {
        UpdateBean update = new UpdateBean();
        GetTopBean top = new GetTopBean();
        // Text that is not JSON gives errorToJson, while valid JSON with an error key gives
        // errorJson, so a screen can tell an unreadable reply from a refusal.
        assertEquals("errorToJson", update.update("<html>").getPoint_out());
        assertEquals("errorToJson", top.getPid("<html>").getPoint_out());
        assertEquals("errorJson", update.update("{\"error\":\"bad key\"}").getPoint_out());
        assertEquals("errorJson", top.getPid("{\"error\":\"bad key\"}").getPoint_out());
        assertEquals("noUpdate", update.update("{\"point_out\":\"noUpdate\"}").getPoint_out());
        UpdateModel newer = update.update("{\"point_out\":\"update\",\"url\":\"http://h/a.apk\",\"version\":\"2.0\",\"content\":\"新\"}");
        assertEquals("update|http://h/a.apk|2.0|新",
                String.join("|", newer.getPoint_out(), newer.getUrl(), newer.getVersion(), newer.getContent()));
        GetTopPidModel pid = top.getPid("{\"point_out\":\"toptype\",\"flag\":\"1\",\"pid\":\"7\"}");
        assertEquals("toptype|1|7", String.join("|", pid.getPoint_out(), pid.getFlag(), pid.getPid()));
    }

    @Test
    public void pageParsersGiveNoRowsForEmptyOrUnreadableReplies() {
        PingConn ping = new PingConn();
        ItemConn item = new ItemConn();
        for (String reply : new String[] {"[]", "oops", "{\"error\":\"x\"}"}) {
            // PingConn reports no rows as null and ItemConn as an empty list, so the two results
            // are checked in different ways.
            assertNull(ping.getItems(reply));
            assertTrue(item.getComment(reply).isEmpty());
        }
        assertTrue(item.getComment(null).isEmpty());
        PingItemModel row = ping.getItems("[{\"num_iid\":\"1\",\"title\":\"裙\",\"promotion_price\":null}]")[0];
        // A JSON null comes back as the text null, and a missing intro comes back as an empty
        // string.
        assertEquals("1|裙|null|", String.join("|", row.getNum_iid(), row.getTitle(), row.getPromotion_price(), row.getIntro()));
        assertEquals("好", item.getComment("[{\"user_nick\":\"a\",\"context\":\"好\",\"date\":\"1\"}]").get(0).getContext());
    }

    @Test
    public void dopostGivesNullWhenNothingListens() throws Exception {
        int port;
        // The socket is closed before the request is sent, so nothing listens on the port and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(new HttpConn().dopost("http://127.0.0.1:" + port + "/", new ArrayList<NameValuePair>()));
    }

    @Test
    @Config(instrumentedPackages = "com.belmerix.activity")
    public void showDateWordsTheTimeSinceAComment() {
        // With UTC as the default zone, day boundaries and printed dates are the same on every
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long now = 1781526600L; // 2026-06-15 12:30:00 UTC
        // showDate takes seconds, while the clock is set in milliseconds, hence the factor of
        // 1000.
        SystemClock.setCurrentTimeMillis(now * 1000);
        CommentListAtivity comments = new CommentListAtivity();
        // Each pair gives seconds before now and the expected words. 300 s gives five minutes and
        // 10800 s gives three hours. 86400 s and 172800 s give the words for one and two days ago.
        // 864000 s (10 days) gives a month-day date and 2332800 s (27 days) gives one month.
        // 20000000 s gives a full year-month-day date.
        String[][] cases = {
            {"30", "刚刚"}, {"300", "5分钟前"}, {"10800", "3小时前"}, {"86400", "昨天"}, {"172800", "前天"},
            {"864000", "06-05"}, {"2332800", "1月前"}, {"20000000", "2025-10-27"}};
        for (String[] c : cases) {
            assertEquals(c[1], comments.showDate(String.valueOf(now - Long.parseLong(c[0]))));
        }
    }
}
