/*
 * Robolectric tests for the screen that lists the questions the signed-in user asked and the ones
 * they offered to guide, run against a local BackendServer on port 18765. setUp seeds two users
 * through the HelpBoardTest helpers and logs in "me", so rows owned by "other" must not appear
 * among my questions. The tests delete rows through each row's "more" menu, check the empty state
 * and its link to the ask screen, end a failed pull and load-more, and answer an offered question
 * through the comment box. A test that stops the server starts a fresh one and seeds the same
 * users and questions again, because tearDown stops the field's server.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.HelpBoardTest.LONG;
import static com.dravodex.bang.activity.index.HelpBoardTest.logIn;
import static com.dravodex.bang.activity.index.HelpBoardTest.more;
import static com.dravodex.bang.activity.index.HelpBoardTest.question;
import static com.dravodex.bang.activity.index.HelpBoardTest.readInFull;
import static com.dravodex.bang.activity.index.HelpBoardTest.row;
import static com.dravodex.bang.activity.index.HelpBoardTest.send;
import static com.dravodex.bang.activity.index.HelpBoardTest.tap;
import static com.dravodex.bang.activity.index.HelpBoardTest.text;
import static com.dravodex.bang.activity.index.HelpBoardTest.user;
import static com.dravodex.bang.activity.user.MyLinesTest.head;
import static com.dravodex.bang.activity.user.MyLinesTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.UpLoadProblemActivity;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** My questions and the ones I offered to guide, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionActivityTest {
    private BackendServer server;
    private Map<String, Object> me, other;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        // Two accounts, so each test can mix my questions with someone else's.
        me = user(server, "me");
        other = user(server, "other");
        logIn(me, "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deleteQuestionRemovesTheTappedRow() throws Exception {
        // Two questions of mine and one of the other user's; the screen lists only mine, newest
        // first, so "older" is row 1 of 2.
        question(server, me, "older");
        question(server, me, "newer");
        question(server, other, "not mine");
        MyQuestionActivity screen = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        assertEquals("older", text(row(screen, 2, 1), R.id.tv_assistance_title));
        more(row(screen, 2, 1), R.id.tv_goto_let_me_show);
        // The table falls from three questions to two, so only the tapped row was deleted and the
        // other user's question stays.
        until(() -> server.table("assistance").size() == 2);
        assertEquals("newer", text(row(screen, 1, 0), R.id.tv_assistance_title));

        // Deleting the last of my questions leaves the list empty and shows the empty-state view.
        more(row(screen, 1, 0), R.id.tv_goto_let_me_show);
        until(() -> screen.findViewById(R.id.ly_none_show).getVisibility() == View.VISIBLE);
        click(screen, R.id.tv_to_apply);
        Intent ask = next(screen);
        assertEquals(UpLoadProblemActivity.class.getName(), ask.getComponent().getClassName());
        // Added before the canceled result arrives; seeing it at row 0 shows the screen reloads
        // even when the ask screen returns RESULT_CANCELED.
        question(server, me, "asked again");
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("asked again", text(row(screen, 1, 0), R.id.tv_assistance_title));
    }

    @Test
    public void aFailedPullEndsAndTheSamePageIsAskedForAgain() throws Exception {
        // Eleven questions: the first page shows 10, leaving 问题1 for page 2.
        for (int i = 1; i <= 11; i++) question(server, me, "问题" + i);
        MyQuestionActivity screen = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.pullListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.pullLayout);
        // With the server stopped, the pull-down and the load-more below both fail; each wait also
        // needs the progress dialog hidden.
        server.stop();
        pull(layout, true);
        until(() -> "刷新失败".equals(head(layout)) && !ShadowDialog.getLatestDialog().isShowing());
        screen.onLoadMore(layout);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the stand-in is back with the same questions: the next pull-up asks for page 2 again
        server = BackendServer.start(18765);
        // The restarted server starts empty, so both users and all eleven questions are seeded
        // again in the same order.
        me = user(server, "me");
        other = user(server, "other");
        for (int i = 1; i <= 11; i++) question(server, me, "问题" + i);
        screen.onLoadMore(layout);
        until(() -> list.getAdapter().getCount() == 11);
        // Row 10 being 问题1, the oldest, shows the failed load-more did not advance the page: page
        // 2 was asked for again.
        assertEquals("问题1", text(list.getAdapter().getView(10, null, list), R.id.tv_assistance_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is broken into lines
    public void questionIOfferedToGuideIsListedAndAnswered() throws Exception {
        // The question belongs to the other user; the assisguide row names me as its guide, which
        // is what puts it on my list.
        Map<String, Object> q = question(server, other, LONG);
        Map<String, Object> offer = new HashMap<String, Object>();
        offer.put("AssisId", q.get("Id"));
        offer.put("UserId", me.get("Id"));
        server.insert("assisguide", offer);
        MyQuestionActivity screen = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        readInFull(screen, 1);
        View row = row(screen, 1, 0);
        assertEquals("other", text(row, R.id.tv_assistance_person_name));
        // One guide icon: the single offer inserted above.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.fl_guide_icons)).getChildCount());

        more(row, R.id.tv_goto_comments);
        send("我来带");
        // The comment count label reads "评论  1", with two spaces, once the reply is saved.
        until(() -> "评论  1".equals(text(row(screen, 1, 0), R.id.tv_assistance_comment_number)));
        tap(row(screen, 1, 0), R.id.tv_assistance_open_reply);
        ViewGroup replies = (ViewGroup) row(screen, 1, 0).findViewById(R.id.ly_assistance_reply);
        // Each reply line is written as the commenter's name, a colon and a space, then the text.
        assertEquals("me: 我来带", text(replies.getChildAt(0), R.id.comment_tv_reply));
    }
}
