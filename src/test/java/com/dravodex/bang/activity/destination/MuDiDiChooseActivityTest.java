package com.dravodex.bang.activity.destination;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.fragments.HomeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

/** The lines and people of a place, a search word or a home tile; filtered by a hot word, sorted. */
@RunWith(RobolectricTestRunner.class)
public class MuDiDiChooseActivityTest {
    private BackendServer server;
    private String wang, li;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        wang = HomeData.user("小王", "1");
        li = HomeData.user("小李", "2");
        HomeData.line(wang, "古城慢游", "昆明", "大理,丽江", 3, "古镇");
        HomeData.line(li, "洱海骑行", "昆明", "大理", 5, "骑行");
        HomeData.line(li, "外滩夜景", "上海", "上海", 3, "夜景");
        Map<String, Object> hot = new LinkedHashMap<String, Object>();
        hot.put("Title", "古镇");
        server.insert("keyword", hot);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MuDiDiChooseActivity open(String fromType, int from, String city, String title) {
        Intent intent = new Intent().putExtra("fromType", fromType).putExtra("from", from).putExtra("city", city).putExtra("title", title);
        return Robolectric.buildActivity(MuDiDiChooseActivity.class, intent).setup().get();
    }

    /** The list of the tab shown now, once it shows these names (line titles or people), in order. */
    private static ListView shows(MuDiDiChooseActivity screen, int nameId, String names) throws Exception {
        ListView[] shown = new ListView[1];
        until(() -> names.equals(names(screen, nameId, shown)));
        return shown[0];
    }

    private static String names(MuDiDiChooseActivity screen, int nameId, ListView[] shown) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isHidden() || f.getView() == null) continue;
            ListView list = (ListView) f.getView().findViewById(R.id.pullConsultationListView);
            shown[0] = list;
            if (list.getAdapter() == null) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                out.append(out.length() > 0 ? "," : "").append(((TextView) row.findViewById(nameId)).getText());
            }
            return out.toString();
        }
        return null;
    }

    @Test
    public void searchWordFindsLinesAndPeople() throws Exception {
        MuDiDiChooseActivity screen = open("search", 3, "大理", "");
        assertEquals("搜索", ((TextView) screen.findViewById(R.id.tv_cancel)).getText().toString());
        ListView lines = shows(screen, R.id.tv_person_recommend_line_name, "洱海骑行,古城慢游");
        lines.performItemClick(null, 1, 1);
        Intent detail = next(screen);
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wang, detail.getStringExtra("sendId"));

        click(screen, R.id.rb_choose_person);
        ListView people = shows(screen, R.id.tv_mudidi_person_name, "小李,小王");
        people.performItemClick(null, 0, 0);
        Intent center = next(screen);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(li, center.getStringExtra("userId"));

        // a hot word on the people tab keeps those whose lines have it
        click(screen, R.id.tv_mudidi_screening);
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.fl_show_tags);
        until(() -> tags.getChildCount() == 1);
        tags.getChildAt(0).performClick();
        shows(screen, R.id.tv_mudidi_person_name, "小王");
    }

    @Test
    public void placeListsFilterAndSort() throws Exception {
        server.table("line").get(0).put("BuyNum", 7);
        MuDiDiChooseActivity screen = open("mudidiCIty", 3, null, "大理");
        assertEquals("大理", ((TextView) screen.findViewById(R.id.tv_title_name)).getText().toString());
        shows(screen, R.id.tv_person_recommend_line_name, "洱海骑行,古城慢游");

        click(screen, R.id.tv_mudidi_sort);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_bottom_ly_sort).getVisibility());
        click(screen, R.id.tv_sort_3);
        assertEquals(View.GONE, screen.findViewById(R.id.show_bottom_ly_sort).getVisibility());
        shows(screen, R.id.tv_person_recommend_line_name, "古城慢游,洱海骑行");

        click(screen, R.id.tv_mudidi_screening);
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.fl_show_tags);
        until(() -> tags.getChildCount() == 1);
        tags.getChildAt(0).performClick();
        shows(screen, R.id.tv_person_recommend_line_name, "古城慢游");
        click(screen, R.id.tv_mudidi_screening);
        tags.getChildAt(0).performClick();
        shows(screen, R.id.tv_person_recommend_line_name, "古城慢游,洱海骑行");
    }

    @Test
    public void homeTileOpensPeopleOfTheCityOrTheEmptyView() throws Exception {
        MuDiDiChooseActivity people = open("index", 4, "上海", "选达人");
        assertEquals("首页", ((TextView) people.findViewById(R.id.tv_cancel)).getText().toString());
        shows(people, R.id.tv_mudidi_person_name, "小李");

        MuDiDiChooseActivity none = open("index", 3, "拉萨", "选目的地");
        View empty = none.findViewById(R.id.ly_none_show);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.pullConsultationLayout).getVisibility());
    }
}
