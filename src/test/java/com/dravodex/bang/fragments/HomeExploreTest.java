package com.dravodex.bang.fragments;

import static com.dravodex.bang.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeExploreTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/home").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void explore() throws Exception {
        BackendServer server = BackendServer.start(18765);
        try {
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            System.out.println("GPS enabled: " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
            String g = HomeData.user("小王", "1");
            String g2 = HomeData.user("小李", "2");
            for (int i = 0; i < 3; i++) HomeData.line(g, "上海一日游" + i, "上海", "上海,苏州", 1, "美食,亲子");
            HomeData.line(g2, "外滩夜景", "上海", "上海", 3, "夜景");
            for (String t : new String[]{"选目的地", "选达人", "选玩法", "选特色"}) {
                Map<String, Object> a = new LinkedHashMap<>(); a.put("Title", t); server.insert("advert", a);
            }
            Map<String, Object> b = new LinkedHashMap<>(); b.put("Imgurl", "b.jpg"); b.put("type", "2"); b.put("Title", "春游"); server.insert("banner", b);
            SPUtil.put(RuntimeEnvironment.getApplication(), "locationCity", "上海");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            until(() -> ((TextView) main.findViewById(R.id.tv_person_recommend_line_name)).getText().length() > 0);
            System.out.println("next: " + shadowOf(main).peekNextStartedActivity());
            shot(main, "home");
            View content = ((android.view.ViewGroup) main.findViewById(R.id.RefreshLayout_scrollview)).getChildAt(0);
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home/home-all.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ((android.widget.RadioGroup) main.findViewById(R.id.rg_main_tabs)).check(R.id.rb_main_mudidi);
            until(() -> ((android.widget.GridView) main.findViewById(R.id.gv_mudidi_index)).getChildCount() > 0);
            shot(main, "mudidi");
        } finally {
            server.stop();
        }
    }
}
