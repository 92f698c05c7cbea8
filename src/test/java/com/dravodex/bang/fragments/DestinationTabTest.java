package com.dravodex.bang.fragments;

import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.activity.index.IndexSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The destinations tab (MainActivity's second tab): the places guides' lines go to. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTabTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void placesOfPublishedLinesOpenTheirLists() throws Exception {
        String guide = HomeData.user("小王", "1");
        HomeData.line(guide, "古城慢游", "昆明", "大理,丽江", 3, "");
        HomeData.line(guide, "洱海骑行", "昆明", "大理", 5, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_main_tabs)).check(R.id.rb_main_mudidi);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.gv_mudidi_index);
        until(() -> grid.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大理", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_city_name)).getText().toString());
        assertEquals("丽江", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_city_name)).getText().toString());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent place = next(main);
        assertEquals(MuDiDiChooseActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("丽江", place.getStringExtra("title"));
        assertEquals("mudidiCIty", place.getStringExtra("fromType"));
        assertEquals(3, place.getIntExtra("from", -1));

        main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.rl_index_search).performClick();
        assertEquals(IndexSearchActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
