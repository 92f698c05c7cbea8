/*
 * Robolectric tests of the destination screen, which lists lines and people for a place, a search
 * word or a home tile, against a local backend. setUp inserts two users, three lines and a single
 * hot word. open() and screen() build the screen from four intent extras. shows() polls until the
 * visible fragment's list shows given names in order. listOf() finds a list by fragment type, and
 * pickHotWord() taps the only tag in the filter panel. Tests check the names in the rows and the
 * extras of the intents that taps start.
 */
package com.dravodex.bang.activity.destination;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.fragments.HomeData.line;
import static com.dravodex.bang.fragments.HomeData.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.fragments.HomeData;
import com.dravodex.bang.fragments.LineListFrag;
import com.dravodex.bang.fragments.MenberListFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** The lines and people of a place, a search word or a home tile; filtered by a hot word, sorted. */
@RunWith(RobolectricTestRunner.class)
public class MuDiDiChooseActivityTest {
    /**
     * The name views of a line row and a person row; shows() and HomeData.names read them.
     */
    private static final int LINE = R.id.tv_person_recommend_line_name, PERSON = R.id.tv_mudidi_person_name;
    private BackendServer server;
    private String wang, li;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        wang = user("小王", "1");
        li = user("小李", "2");
        // Two lines mention 大理 and one only 上海; the expected lists depend on this split.
        line(wang, "古城慢游", "昆明", "大理,丽江", 3, "古镇");
        line(li, "洱海骑行", "昆明", "大理", 5, "骑行");
        line(li, "外滩夜景", "上海", "上海", 3, "夜景");
        // A single hot word, so the filter panel holds exactly one tag.
        HomeData.backOffice(server, "keyword", "Title", "古镇");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MuDiDiChooseActivity open(String fromType, int from, String city, String title) {
        // setup() has already run create, start and resume, so the screen is live.
        return screen(fromType, from, city, title).get();
    }

    private static ActivityController<MuDiDiChooseActivity> screen(String fromType, int from, String city, String title) {
        Intent intent = new Intent().putExtra("fromType", fromType).putExtra("from", from).putExtra("city", city).putExtra("title", title);
        return Robolectric.buildActivity(MuDiDiChooseActivity.class, intent).setup();
    }

    /** The list of the screen's fragment of this type. */
    private static ListView listOf(MuDiDiChooseActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.pullConsultationListView);
        }
        // Fails the test instead of returning null when no such fragment exists.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown tab's list, once its rows show these names in this order. */
    private static ListView shows(MuDiDiChooseActivity screen, int nameId, String names) throws Exception {
        // The lambda can't assign a local, so the one-slot array carries the list out. Each poll
        // keeps the last fragment that is not hidden and has a view.
        ListView[] shown = new ListView[1];
        until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden() && f.getView() != null) shown[0] = (ListView) f.getView().findViewById(R.id.pullConsultationListView);
            }
            return names.equals(HomeData.names(shown[0], nameId));
        });
        return shown[0];
    }

    private static void pickHotWord(MuDiDiChooseActivity screen) throws Exception {
        click(screen, R.id.tv_mudidi_screening);
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.fl_show_tags);
        // Tags come from the backend, so the test waits for the one tag before tapping it.
        until(() -> tags.getChildCount() == 1);
        tags.getChildAt(0).performClick();
    }

    @Test
    public void searchWordFindsLinesAndPeople() throws Exception {
        MuDiDiChooseActivity screen = open("search", 3, "大理", "");
        assertEquals("搜索", ((TextView) screen.findViewById(R.id.tv_cancel)).getText().toString());
        // Position 1 is the second row, 古城慢游 by 小王; its id and title must reach the detail intent.
        shows(screen, LINE, "洱海骑行,古城慢游").performItemClick(null, 1, 1);
        Intent detail = next(screen);
        assertEquals(wang, detail.getStringExtra("sendId"));
        assertEquals("古城慢游", detail.getStringExtra("title"));

        click(screen, R.id.rb_choose_person);
        shows(screen, PERSON, "小李,小王").performItemClick(null, 0, 0);
        assertEquals(li, next(screen).getStringExtra("userId"));
        pickHotWord(screen);
        // The hot word narrows the people to 小王, whose line carries that word.
        shows(screen, PERSON, "小王");
    }

    @Test
    public void recreatedScreenListsAgainAndAFailedRefreshEnds() throws Exception {
        ActivityController<MuDiDiChooseActivity> controller = screen("search", 3, "大理", "");
        click(controller.get(), R.id.rb_choose_person);
        shows(controller.get(), PERSON, "小李,小王");
        // Recreation replaces the fragments, so both lists are found again by type.
        MuDiDiChooseActivity screen = controller.recreate().get();
        ListView lines = listOf(screen, LineListFrag.class), people = listOf(screen, MenberListFrag.class);
        until(() -> "洱海骑行,古城慢游".equals(HomeData.names(lines, LINE)) && "小李,小王".equals(HomeData.names(people, PERSON)));

        // With the server down, both pull-downs must end with the failure text; the restart gives
        // tearDown a server to stop.
        server.stop();
        View linesPull = (View) lines.getParent(), peoplePull = (View) people.getParent();
        HomeData.pullDown(linesPull);
        HomeData.pullDown(peoplePull);
        until(() -> HomeData.barSays(linesPull, "刷新失败") && HomeData.barSays(peoplePull, "刷新失败"));
        server = BackendServer.start(18765);
    }

    @Test
    public void placeListsFilterAndSort() throws Exception {
        server.table("line").get(0).put("BuyNum", 7);
        MuDiDiChooseActivity screen = open("mudidiCIty", 3, null, "大理");
        assertEquals("目的地", ((TextView) screen.findViewById(R.id.tv_cancel)).getText().toString());
        shows(screen, LINE, "洱海骑行,古城慢游");

        click(screen, R.id.tv_mudidi_sort);
        click(screen, R.id.tv_sort_3);
        // Choosing a sort closes the sort panel.
        assertEquals(View.GONE, screen.findViewById(R.id.show_bottom_ly_sort).getVisibility());
        shows(screen, LINE, "古城慢游,洱海骑行");
        pickHotWord(screen);
        shows(screen, LINE, "古城慢游");
        // Tapping the tag again clears the filter, and a third tap sets it again.
        pickHotWord(screen);
        shows(screen, LINE, "古城慢游,洱海骑行");
        pickHotWord(screen);
        shows(screen, LINE, "古城慢游");
    }

    @Test
    public void homeTileOpensPeopleOfTheCityOrTheEmptyView() throws Exception {
        // The home tile with from 4 lists the people of 上海.
        shows(open("index", 4, "上海", "选达人"), PERSON, "小李");
        MuDiDiChooseActivity none = open("index", 3, "拉萨", "选目的地");
        View empty = none.findViewById(R.id.ly_none_show);
        // No line matches 拉萨, so the empty view appears and the list is hidden.
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.pullConsultationLayout).getVisibility());
    }
}
