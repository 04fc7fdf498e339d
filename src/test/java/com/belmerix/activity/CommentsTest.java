/*
 * Tests the comments screen for items 1001 and 1002 against FnuoServer's data. It covers row
 * order, paging by pull, the empty-state message, the login prompt when no user is stored, and the
 * result that SubmitCommentActivity sends back. Robolectric records started activities without
 * running them, so LoginDailoActivity and SubmitCommentActivity are started here directly, from
 * intents built here or taken from the recorded start.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmerix.host.Host;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Comments, logging in and writing a comment. */
public class CommentsTest extends AppCase {
    /**
     * Sets the field's text directly, without any key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void commentsShowNewestFirstAndMoreOnPull() {
        CommentListAtivity comments = start(CommentListAtivity.class, "num_iid", "1001", "shoptype", "0");
        ListView list = rows(comments, R.id.comment_listview, 3);
        View first = row(list, 0);
        assertEquals("小雨", text(first, R.id.comment_user_nick));
        assertEquals("物流很快，包装完好。", text(first, R.id.comment_context));
        // The expected date is formatted in the local time zone in the same way, so this check
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1761500000000L)), text(first, R.id.submit_time));
        // A pull up of 200 pixels at the end loads the next page, taking the list from 3 rows to
        // 4. A pull down at the start reloads the first page, bringing it back to 3.
        pull(comments, list, true, -200);
        rows(comments, R.id.comment_listview, 4);
        assertEquals("买了两条，都很满意。", text(row(list, 3), R.id.comment_context));
        pull(comments, list, false, 200);
        rows(comments, R.id.comment_listview, 3);

        CommentListAtivity none = start(CommentListAtivity.class, "num_iid", "1002", "shoptype", "0");
        // Item 1002 has no comments, so the screen's empty-state view shows its message in place
        // of rows.
        Host.waitFor(() -> text(none.getWindow().getDecorView(), R.id.comment_null).startsWith("亲！还木有人"));
    }

    @Test
    public void writingAsksToLogInThenPutsTheSentCommentOnTop() {
        CommentListAtivity comments = start(CommentListAtivity.class, "num_iid", "1001", "shoptype", "0");
        ListView list = rows(comments, R.id.comment_listview, 3);
        comments.findViewById(R.id.comment_to_coemment).performClick();
        AlertDialog login = dialog();
        assertEquals("亲，您还未登陆，是否登录？", message(login));
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric records the login screen's intent without running it, so only the class name
        // is checked.
        assertEquals(LoginDailoActivity.class.getName(), next(comments).getComponent().getClassName());

        // With a user name and password stored under the app's keys, the second click starts the
        // writing screen for a result instead of asking the user to log in.
        prefs().edit().putString(KEYS.returnUsername(), "test").putString(KEYS.returnPwd(), "123456").commit();
        comments.findViewById(R.id.comment_to_coemment).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        // The writing screen is started with the exact intent the comments screen asked for, so it
        // receives the item's extras.
        SubmitCommentActivity submit = start(SubmitCommentActivity.class, asked.intent);
        type(submit, R.id.submit_context, "颜色很正");
        submit.findViewById(R.id.submit_btn).performClick();
        Host.waitFor(submit::isFinishing);
        assertEquals(100, shadowOf(submit).getResultCode());
        Intent result = shadowOf(submit).getResultIntent();
        assertEquals("小明", result.getStringExtra("user_nick"));
        // receiveResult delivers this code and intent to the comments screen as if the writing
        // screen had returned. That puts the new comment at row 0 and brings the count to 4.
        shadowOf(comments).receiveResult(asked.intent, 100, result);
        assertEquals(4, list.getCount());
        assertEquals("颜色很正", text(row(list, 0), R.id.comment_context));
        assertEquals("刚刚", text(row(list, 0), R.id.submit_time));
    }

    @Test
    public void loginRefusesEmptyAndWrongThenStoresTheUser() {
        LoginDailoActivity login = start(LoginDailoActivity.class);
        login.findViewById(R.id.login_btn).performClick();
        // Empty fields are refused on the device with the login_null toast, before any request is
        // made.
        toast(text(R.string.login_null));
        type(login, R.id.login_username, "test");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password ends in a toast and leaves the screen open. Only the right password
        // makes it finish and store both values.
        toast("用户名或密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        Host.waitFor(login::isFinishing);
        assertEquals("test", prefs().getString(KEYS.returnUsername(), null));
        assertEquals("123456", prefs().getString(KEYS.returnPwd(), null));
    }

    @Test
    public void submitRefusesEmptyTextAndShowsServerRefusal() {
        // No user is stored in this test, so even after the text check passes, the click ends in a
        // toast and the screen stays open.
        SubmitCommentActivity submit = start(SubmitCommentActivity.class, "num_iid", "1001", "shopytype", "0");
        submit.findViewById(R.id.submit_btn).performClick();
        toast(text(R.string.submit_null));
        type(submit, R.id.submit_context, "不错");
        submit.findViewById(R.id.submit_btn).performClick();
        toast("请先登录");
        assertFalse(submit.isFinishing());
    }
}
