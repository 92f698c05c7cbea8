/*
 * Tests IndexSearchActivity against a local BackendServer whose hot words come from keyword rows
 * inserted through the back office. A hot word or a typed word must open MuDiDiChooseActivity with
 * the same search extras, which assertSearch checks. Blank input is refused, and cancel finishes
 * the screen.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.fragments.HomeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The search screen: a typed word or a hot word opens the lists that match it. */
@RunWith(RobolectricTestRunner.class)
public class IndexSearchActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Fixed port, freed again by tearDown.
        server = BackendServer.start(18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void assertSearch(Intent intent, String word) {
        // Every search, whether from a hot word or typed, opens the destination list with the word
        // as "city", fromType "search" and from 3.
        assertEquals(MuDiDiChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(word, intent.getStringExtra("city"));
        assertEquals("search", intent.getStringExtra("fromType"));
        assertEquals(3, intent.getIntExtra("from", -1));
    }

    @Test
    public void typedOrHotWordsOpenTheirResults() throws Exception {
        HomeData.backOffice(server, "keyword", "Title", "雪山");
        HomeData.backOffice(server, "keyword", "Title", "古镇");
        IndexSearchActivity search = Robolectric.buildActivity(IndexSearchActivity.class).setup().get();
        FlowLayout hot = (FlowLayout) search.findViewById(R.id.fl_hot_search);
        // Hot words are laid out in insertion order: the second child is the second keyword.
        until(() -> hot.getChildCount() == 2);
        assertEquals("古镇", ((TextView) hot.getChildAt(1)).getText().toString());
        hot.getChildAt(1).performClick();
        assertSearch(next(search), "古镇");

        EditText box = (EditText) search.findViewById(R.id.edt_search);
        box.setText("   ");
        // A whitespace-only word gives a toast and starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索关键字不能为空或空格!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        box.setText("大理");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch(next(search), "大理");

        // Cancel only finishes the search screen.
        search.findViewById(R.id.tv_search_activity_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
