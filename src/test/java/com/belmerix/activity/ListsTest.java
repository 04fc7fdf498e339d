/*
 * Tests the review lists against FnuoServer's data. The category screen shows rows with price,
 * like count, source and a placeholder image; it appends pages on a pull up and reloads on a pull
 * down. The search screen pages the same way and shows a dialog when nothing matches, even if the
 * reply arrives after the screen is gone. A row opens the details screen, which in turn opens the
 * comments. assertTitles and placeholder read rows as the adapter draws them.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.Test;

/** Category reviews, review search and the details of a row. */
public class ListsTest extends AppCase {
    private static void assertTitles(ListView list, String... titles) {
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(list, i), R.id.ping_titile));
        }
    }

    private static int placeholder(View row) {
        // getCreatedFromResId gives the drawable resource the background was made from, which
        // shows whether the image view still holds a placeholder.
        return shadowOf(((ImageView) row.findViewById(R.id.ping_img_item)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void categoryPagesAppendInOrderAndReload() {
        DianpingActivity page = start(DianpingActivity.class, "cid", "108", "name", "半身裙", "shoptype", "0");
        ListView list = rows(page, R.id.ping_mylist, 3);
        // The title is the name from the extras followed by a fixed suffix.
        assertEquals("半身裙.评", text(page.getWindow().getDecorView(), R.id.login_title));
        View first = row(list, 0), second = row(list, 1), third = row(list, 2);
        assertEquals("35", text(first, R.id.ping_num_like));
        assertEquals("￥89.00", text(first, R.id.ping_num_price));
        assertEquals("商品来自：天猫", text(first, R.id.ping_comment));
        assertEquals("轻薄透气，垂感好。", text(first, R.id.ping_intro));
        assertEquals("商品来自：淘宝", text(second, R.id.ping_comment));
        assertEquals(R.drawable.error_items, placeholder(second));
        assertEquals("", text(third, R.id.ping_num_price));

        // Each pull up at the end loads the next page: 3 rows, then 5, then a toast once no pages
        // are left. A pull down at the start brings the list back to 3 rows.
        pull(page, list, true, -200);
        rows(page, R.id.ping_mylist, 5);
        assertTitles(list, "雪纺半身裙 夏季新款", "高腰A字半身裙", "牛仔半身裙 中长款", "百褶半身裙 学院风", "蕾丝半身裙");
        pull(page, list, true, -200);
        toast("没有更多了哦亲~");
        pull(page, list, false, 200);
        rows(page, R.id.ping_mylist, 3);
    }

    @Test
    public void emptyCategoryShowsNoData() {
        start(DianpingActivity.class, "cid", "134", "name", "T恤", "shoptype", "0");
        // Category 134 has no rows, so the screen shows a dialog in place of a list.
        assertEquals("该栏目还没有数据！", message(dialog()));
    }

    @Test
    public void searchShowsMatchesAndMoreOrAsksForAnotherKeyword() throws Exception {
        PingSearchActivity search = start(PingSearchActivity.class, "keyword", "半身裙", "name", "点评搜索", "shoptype", "0");
        ListView list = rows(search, R.id.ping_mylist, 3);
        pull(search, list, true, -200);
        rows(search, R.id.ping_mylist, 5);
        assertTitles(list, "雪纺半身裙 夏季新款", "高腰A字半身裙", "牛仔半身裙 中长款", "百褶半身裙 学院风", "蕾丝半身裙");
        pull(search, list, false, 200);
        rows(search, R.id.ping_mylist, 3);

        start(PingSearchActivity.class, "keyword", "手机壳", "name", "点评搜索", "shoptype", "0");
        AlertDialog none = dialog();
        assertEquals("搜索不到商品！换个关键词试试吧！", message(none));
        none.dismiss();

        // From here the app talks to the held socket, so the next search's request gets no reply
        // until answer runs.
        ServerSocket held = held();
        // finish acts as Back while the request is still open.
        start(PingSearchActivity.class, "keyword", "手机壳", "name", "点评搜索", "shoptype", "0").finish(); // Back
        // The late empty reply would bring up the no-match dialog. answer waits for LoadPage's
        // thread to end and runs what it posted, and a null from shown means the finished screen
        // showed nothing.
        answer(held, "[]", PingSearchActivity.LoadPage.class);
        assertNull(shown());
    }

    @Test
    public void rowOpensDetailsThatOpenComments() {
        DianpingActivity page = start(DianpingActivity.class, "cid", "111", "name", "打底裤", "shoptype", "0");
        ListView list = rows(page, R.id.ping_mylist, 2);
        // Clicking position 1 opens the second row's item, whose id 1102 later reaches the
        // comments intent.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The details screen is started with the intent the list screen tried to start, which
        // carries the row's data.
        DianpingXiangqingActivity details = start(DianpingXiangqingActivity.class, next(page));
        View screen = details.getWindow().getDecorView();
        assertEquals("九分打底裤 薄款", text(screen, R.id.xiangqing_name));
        assertEquals("￥29.00", text(screen, R.id.xiangqing_price));
        assertEquals("喜欢 16", text(screen, R.id.xiangqing_like));
        assertEquals("评论 0", text(screen, R.id.xiangqing_comment_num));
        assertEquals("弹力好。", text(screen, R.id.xiangqing_intro));
        assertEquals("不起球。", text(screen, R.id.xiangqing_comment));
        assertEquals(R.drawable.error_items,
                shadowOf(((ImageView) details.findViewById(R.id.xiangqing_pic)).getBackground()).getCreatedFromResId());

        details.findViewById(R.id.xiangqing_comments).performClick();
        Intent comments = next(details);
        assertEquals(CommentListAtivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1102", comments.getStringExtra("num_iid"));
        assertEquals("0", comments.getStringExtra("shoptype"));
        details.findViewById(R.id.xiangqing_btn_back).performClick();
        assertTrue(details.isFinishing());
    }
}
