/*
 * Drives the line-publishing screens under Robolectric against a BackendServer on port 18765, then
 * reads the server's line table to see what was stored. Each test builds activities directly and
 * chains them in a fixed order: click in the parent, take the started Intent with next, build the
 * child from it, act in the child, then pass the child's result back with answer. Skipping a step
 * leaves the parent without the value. The user map from guide supplies the Id that stored rows
 * are compared against, and pickCities, addTag and tagScreen locate the chooser and tag widgets by
 * view id.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineScreens.addPhoto;
import static com.dravodex.bang.activity.index.LineScreens.answer;
import static com.dravodex.bang.activity.index.LineScreens.guide;
import static com.dravodex.bang.activity.index.LineScreens.line;
import static com.dravodex.bang.activity.index.LineScreens.photoAcrossRecreation;
import static com.dravodex.bang.activity.index.LineScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.activity.user.MyLinesActivity;
import com.dravodex.bang.common.cusview.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;
import server.BackendServer;

/** Publishing a line and editing it, against the backend stand-in; the checks of the form. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLineTest {
    /**
     * Started in setUp and stopped in tearDown, so every test begins with empty tables. Every
     * class here uses the same port, so two servers started at once would collide.
     */
    private BackendServer server;
    /**
     * Returned by guide. Its "Id" is the UserId expected on a published line and the owner passed
     * to line when editLine seeds a row.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = guide(server, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the city rows with these names in a city list. */
    private static void pickCities(CityToPlaceChooseActivity chooser, String... names) {
        // For each name, every row is scanned and each match is clicked. A name with no row is
        // skipped without failing, and clicking an already chosen row lets it go, which editLine
        // relies on.
        ListView list = (ListView) chooser.findViewById(R.id.country_lvcountry);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((com.dravodex.bang.common.cusview.sortlistview.SortModel) list.getItemAtPosition(i)).getName())) {
                    list.performItemClick(null, i, i);
                }
            }
        }
    }

    /** Types a tag into the tag screen's input and presses Done. */
    private static void addTag(AddLineTagsActivity screen, String tag) {
        // The input is taken as the FlowLayout's last child, so tags already added sit before it.
        // Pressing Done with IME_ACTION_DONE is what turns the typed text into a tag.
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.fl_add_tags);
        EditText input = (EditText) tags.getChildAt(tags.getChildCount() - 1);
        input.setText(tag);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Hands the started Intent back through request[0] because the caller needs it later for
     * answer, while the return value is the built tag screen. The array needs at least one slot.
     */
    private AddLineTagsActivity tagScreen(ReleaseLineActivity release, Intent[] request) throws Exception {
        click(release, R.id.edt_add_line_tags);
        request[0] = next(release);
        return Robolectric.buildActivity(AddLineTagsActivity.class, request[0]).setup().get();
    }

    @Test
    public void publishLineFromMyLines() throws Exception {
        MyLinesActivity myLines = Robolectric.buildActivity(MyLinesActivity.class).setup().get();
        // Waits for the empty-state view, which means the empty list has come back from the
        // server, before the apply link is clicked.
        until(() -> myLines.findViewById(R.id.ly_none_show).getVisibility() == View.VISIBLE);
        click(myLines, R.id.tv_to_apply);
        ReleaseLineActivity release = Robolectric.buildActivity(ReleaseLineActivity.class, next(myLines)).setup().get();
        // A new line's submit button reads 发表. editLine expects 保存 when an existing line is
        // opened.
        assertEquals("发表", ((TextView) release.findViewById(R.id.tv_unload_problem)).getText().toString());
        type(release, R.id.edt_add_line_title, "川藏线自驾");

        click(release, R.id.edt_add_line_place);
        Intent request = next(release);
        CityChooseActivity from = Robolectric.buildActivity(CityChooseActivity.class, request).setup().get();
        // The search "cheng" is expected to leave 成都 as row 0, which the click below takes.
        type(from, R.id.edt_country_choose_search, "cheng");
        ((ListView) from.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
        answer(release, request, from);
        assertEquals("成都", ((TextView) release.findViewById(R.id.edt_add_line_place)).getText().toString());

        click(release, R.id.edt_add_line_to_place);
        request = next(release);
        CityToPlaceChooseActivity to = Robolectric.buildActivity(CityToPlaceChooseActivity.class, request).setup().get();
        // The rows are picked as 拉萨 then 昆明, yet the field shows 昆明,拉萨, so the chooser orders its
        // output itself rather than keeping the click order.
        pickCities(to, "拉萨", "昆明");
        click(to, R.id.tv_unload_problem);
        answer(release, request, to);
        assertEquals("昆明,拉萨", ((TextView) release.findViewById(R.id.edt_add_line_to_place)).getText().toString());

        Intent[] tagRequest = new Intent[1];
        AddLineTagsActivity tags = tagScreen(release, tagRequest);
        addTag(tags, "雪山");
        addTag(tags, "自驾");
        click(tags, R.id.tv_unload_problem);
        answer(release, tagRequest[0], tags);

        type(release, R.id.edt_add_line_person_number, "2");
        type(release, R.id.edt_add_line_days, "7");
        type(release, R.id.edt_add_line_price, "3999.5");
        ((Spinner) release.findViewById(R.id.tv_add_line_screen)).setSelection(2);
        // addPhoto returns the photo's URL. It is embedded in an img tag so that the stored ImgUrl
        // can be compared with it.
        String photo = addPhoto(release);
        String html = "<p>一路向西</p><img src=\"" + photo + "\" alt=\"twitter\">";
        write(release, html);
        click(release, R.id.tv_unload_problem);
        // Publishing completes asynchronously. until polls until the activity finishes, and only
        // then are the toast and the server row read.
        until(release::isFinishing);
        assertEquals("发布线路成功!", ShadowToast.getTextOfLatestToast());

        // get(0) is the only line row, because the server starts empty for each test.
        Map<String, Object> row = server.table("line").get(0);
        assertEquals("川藏线自驾", row.get("Title"));
        assertEquals("成都", row.get("CityId"));
        assertEquals("昆明,拉萨", row.get("Destination"));
        assertEquals("3", row.get("FilterType"));
        assertEquals("3999.5", row.get("Price"));
        assertEquals(Arrays.asList("雪山", "自驾"), row.get("Tags"));
        assertEquals(photo, row.get("ImgUrl"));
        assertTrue(photo.startsWith(release.getString(R.string.img_url)));
        assertEquals(user.get("Id"), row.get("UserId"));

        // in my lines, with its two tags
        MyLinesActivity again = Robolectric.buildActivity(MyLinesActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.pullListView);
        until(() -> list.getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("川藏线自驾", ((TextView) item.findViewById(R.id.tv_my_line_name)).getText().toString());
        // Unlike the tag screen, a list item's FlowLayout holds only the tags, so there are 2
        // children for the 2 tags.
        assertEquals(2, ((FlowLayout) item.findViewById(R.id.fl_my_line_tags)).getChildCount());

        // in the search list
        Intent search = new Intent().putExtra("from", 3).putExtra("fromType", "search").putExtra("title", "拉萨").putExtra("city", "拉萨");
        MuDiDiChooseActivity lines = Robolectric.buildActivity(MuDiDiChooseActivity.class, search).setup().get();
        // The null check lets polling start before the list view exists.
        until(() -> lines.findViewById(R.id.pullConsultationListView) != null
                && ((ListView) lines.findViewById(R.id.pullConsultationListView)).getCount() == 1);
        ListView found = (ListView) lines.findViewById(R.id.pullConsultationListView);
        View line = found.getAdapter().getView(0, null, found);
        assertEquals("川藏线自驾", ((TextView) line.findViewById(R.id.tv_person_recommend_line_name)).getText().toString());
    }

    @Test
    public void editLine() throws Exception {
        // The assertions after saving read this same map, so the test relies on the server
        // updating the map that line returned. Destination is set on it directly to give the line
        // two places.
        Map<String, Object> row = line(server, user.get("Id"), "拉萨七日", "雪山", "徒步");
        row.put("Destination", "大理,丽江");
        // A "from" of "0" together with the line's pid makes the screen load that line, as the
        // awaited title shows.
        Intent intent = new Intent().putExtra("from", "0").putExtra("pid", String.valueOf(row.get("Id")));
        ReleaseLineActivity release = Robolectric.buildActivity(ReleaseLineActivity.class, intent).setup().get();
        until(() -> "拉萨七日".equals(((TextView) release.findViewById(R.id.edt_add_line_title)).getText().toString()));
        assertEquals("保存", ((TextView) release.findViewById(R.id.tv_unload_problem)).getText().toString());
        assertEquals("<p>雪山</p>", ((RichEditor) release.findViewById(R.id.web_editor)).getHtml());

        // the tag screen opens with the line's tags
        Intent[] tagRequest = new Intent[1];
        AddLineTagsActivity tags = tagScreen(release, tagRequest);
        // 3 children: the line's two tags, 雪山 and 徒步, plus the trailing input that addTag types
        // into.
        assertEquals(3, ((FlowLayout) tags.findViewById(R.id.fl_add_tags)).getChildCount());
        addTag(tags, "美食");
        click(tags, R.id.tv_unload_problem);
        answer(release, tagRequest[0], tags);

        // the chooser opens with the line's places chosen, and counts them towards five
        click(release, R.id.edt_add_line_to_place);
        Intent request = next(release);
        CityToPlaceChooseActivity to = Robolectric.buildActivity(CityToPlaceChooseActivity.class, request).setup().get();
        // The line starts with 大理 and 丽江. 昆明, 拉萨 and 成都 bring the count to 5, so 西安 is refused
        // with the five-city toast.
        pickCities(to, "昆明", "拉萨", "成都", "西安");
        assertEquals("最多可选择5个城市哦!", ShadowToast.getTextOfLatestToast());
        // 昆明 is clicked again and drops the count to 4, then 西安 brings it back to 5.
        pickCities(to, "昆明", "西安"); // at five, one is let go and another taken
        click(to, R.id.tv_unload_problem);
        answer(release, request, to);
        // The result is 成都, 大理, 拉萨, 丽江, 西安, in the chooser's own order and not in the order of
        // picking.
        assertEquals("成都,大理,拉萨,丽江,西安", ((TextView) release.findViewById(R.id.edt_add_line_to_place)).getText().toString());

        type(release, R.id.edt_add_line_title, "拉萨八日");
        type(release, R.id.edt_add_line_price, "1500");
        click(release, R.id.tv_unload_problem);
        until(release::isFinishing);
        assertEquals("修改线路成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("拉萨八日", row.get("Title"));
        assertEquals("1500", row.get("Price"));
        assertEquals("成都,大理,拉萨,丽江,西安", row.get("Destination"));
        // The existing tags keep their order, and the new one is appended.
        assertEquals(Arrays.asList("雪山", "徒步", "美食"), row.get("Tags"));
        // The stored Content is the escaped form of the editor's <p>雪山</p>.
        assertEquals("&lt;p&gt;雪山&lt;/p&gt;", row.get("Content"));
        // There is still one row: saving an edit changes the existing line and adds none.
        assertEquals(1, server.table("line").size());
    }

    @Test
    public void formChecks() throws Exception {
        // No pid is given, so there is no line to load and the form starts empty.
        ReleaseLineActivity release = Robolectric.buildActivity(ReleaseLineActivity.class, new Intent().putExtra("from", "1")).setup().get();
        // This title is 23 characters, over the 20-character limit named in the toast.
        type(release, R.id.edt_add_line_title, "这是一个超过二十个字的线路标题这是一个超过二十");
        click(release, R.id.tv_unload_problem);
        assertEquals("线路标题20个字以内！", ShadowToast.getTextOfLatestToast());

        // Each click fails on the first unmet check, so each round fills one more field and the
        // next click fails one step further on. The place is typed straight into its field here,
        // bypassing the chooser.
        type(release, R.id.edt_add_line_title, "大理");
        type(release, R.id.edt_add_line_place, "昆明");
        click(release, R.id.tv_unload_problem);
        assertEquals("请选择目的地！", ShadowToast.getTextOfLatestToast());

        type(release, R.id.edt_add_line_to_place, "大理");
        type(release, R.id.edt_add_line_person_number, "1");
        type(release, R.id.edt_add_line_days, "1");
        // 0.009 is below the 0.01 minimum named in the toast.
        type(release, R.id.edt_add_line_price, "0.009");
        click(release, R.id.tv_unload_problem);
        assertEquals("输入的价格最低为0.01元！", ShadowToast.getTextOfLatestToast());
        type(release, R.id.edt_add_line_price, "100");
        write(release, "<p>洱海</p>");
        write(release, ""); // all of it deleted again
        click(release, R.id.tv_unload_problem);
        assertEquals("请输入线路详情！", ShadowToast.getTextOfLatestToast());
        // Since every check failed, the screen stays open and the server has no line.
        assertFalse(release.isFinishing());
        assertTrue(server.table("line").isEmpty());

        Intent[] tagRequest = new Intent[1];
        AddLineTagsActivity tags = tagScreen(release, tagRequest);
        // Five tags fill the screen, so the sixth is refused.
        for (String tag : new String[]{"一", "二", "三", "四", "五"}) addTag(tags, tag);
        addTag(tags, "六");
        assertEquals("至多可添加5个标签!", ShadowToast.getTextOfLatestToast());
        click(tags, R.id.tv_unload_problem);
        // The result joins the kept tags with commas, and the refused sixth tag is not among them.
        assertEquals("一,二,三,四,五", shadowOf(tags).getResultIntent().getStringExtra("tag"));
    }

    @Test
    public void editDescriptionWithPhoto() throws Exception {
        Intent intent = new Intent().putExtra("content", "<p>古城</p>").putExtra("imgUrl", "");
        LineDetailEditActivity edit = Robolectric.buildActivity(LineDetailEditActivity.class, intent).setup().get();
        assertEquals("<p>古城</p>", ((RichEditor) edit.findViewById(R.id.web_editor)).getHtml());
        String photo = addPhoto(edit);
        String html = "<p>古城</p><img src=\"" + photo + "\" alt=\"twitter\">";
        write(edit, html);
        // Pressing back is what returns the result; the edited HTML and the photo URL come back as
        // the content and imgUrl extras.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(10001, shadowOf(edit).getResultCode());
        assertEquals(html, shadowOf(edit).getResultIntent().getStringExtra("content"));
        assertEquals(photo, shadowOf(edit).getResultIntent().getStringExtra("imgUrl"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsInserted() throws Exception {
        // The same check runs on both screens. Each opens with the extras it reads and has the
        // add-image button and the web_editor.
        Intent[] opens = {new Intent().putExtra("content", "<p>古城</p>").putExtra("imgUrl", ""), new Intent().putExtra("from", "1")};
        Class<?>[] screens = {LineDetailEditActivity.class, ReleaseLineActivity.class};
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opens[i]).setup();
            // screen.get() is called inside the lambda and again afterwards, so each call reaches
            // whichever activity instance the controller holds at that moment.
            photoAcrossRecreation(screen, () -> screen.get().findViewById(R.id.tv_add_line_add_image).performClick());
            RichEditor editor = (RichEditor) screen.get().findViewById(R.id.web_editor);
            // Robolectric's WebView does not run the page, so onPageFinished is called by hand.
            // The image insertion is only expected once the editor reports its page ready.
            shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
            until(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("insertImage"));
        }
    }
}
