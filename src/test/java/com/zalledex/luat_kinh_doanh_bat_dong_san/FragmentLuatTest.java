/*
 * Robolectric tests that start MainActivity the way a process start does and check what
 * Fragment_luat shows and does: the title and details panel, the chapter list, the delayed search,
 * taps that open Noi_dung_luat, and the greeting and advert read from the database. Each start
 * points the system property firebase.database.file at a temporary JSON file, or at an absent file
 * so that the database reports cancellation. It then creates Picasso's provider and builds, sets
 * up and idles the activity. startWith swaps in assets from a temporary zip through WithAssets,
 * and the field started keeps the latest controller so tests can destroy that activity mid-action.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The law screen: MainActivity as the app starts it, showing Fragment_luat. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLuatTest {
    /**
     * Authority of Picasso's content provider under this app's package; start acquires it so the
     * provider exists before any activity, as on a device.
     */
    private static final String PICASSO = "com.zalledex.luat_kinh_doanh_bat_dong_san.com.squareup.picasso";
    /**
     * Exactly seven lines, each ending in a newline, so whatever a test appends begins at the
     * eighth line, which the tests expect to show as the consolidation note.
     */
    private static final String INFO = "Luật\nĐất đai\nSố 1\nNgày 1\nNgày 2\nNgày 3\nQuốc hội\n";

    /**
     * Each test gets a fresh folder, deleted afterwards, so file names such as quangcao.png never
     * clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by every start, so it always refers to the most recent activity; tests destroy it while
     * a search or a link click is still pending.
     */
    private ActivityController<? extends Activity> started;

    /** MainActivity reading the assets that a test supplies. */
    public static class WithAssets extends MainActivity {
        /**
         * Static because Robolectric constructs WithAssets itself and no instance can be handed
         * the manager; each startWith overwrites it before building the activity.
         */
        static AssetManager assets;

        /**
         * Asset reads that go through this activity see the zip's thongtin.txt and menu.txt
         * instead of the app's own assets.
         */
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /** Starts the app as Android does: Picasso's provider first; data null makes the database refuse. */
    private <T extends Activity> T start(Class<T> type, String data) throws IOException {
        // The fresh temporary folder never holds this name, so reading it throws IOException and
        // DatabaseReference calls onCancelled on every listener.
        File file = new File(tmp.getRoot(), "absent.json");
        if (data != null) {
            // Written as UTF-8 because DatabaseReference decodes the file as UTF-8 before parsing
            // it as a JSON object.
            file = tmp.newFile();
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
        // Must be set before the activity is built: the database reads this property each time a
        // listener is added, not once.
        System.setProperty("firebase.database.file", file.getPath());
        // Acquiring a client makes Robolectric instantiate the provider; closing it right away
        // releases the client while the provider stays created.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(PICASSO).close();
        // setup runs create, start, post-create, resume and visible, so the fragment's views exist
        // when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started = controller;
        // Runs the work posted to the main looper, including the database value or cancellation
        // that DatabaseReference posts, so tests see the data already applied.
        idle();
        return controller.get();
    }

    private MainActivity start(String data) throws IOException {
        return start(MainActivity.class, data);
    }

    /**
     * Builds a zip with assets/ entries, the layout an APK uses, and loads it into a new
     * AssetManager; the database file is absent, so greeting and advert stay hidden.
     */
    private WithAssets startWith(String thongtin, String menu) throws IOException {
        File apk = tmp.newFile();
        // Closing the stream writes the zip's central directory, which must exist before
        // addAssetPath opens the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/thongtin.txt"));
            out.write(thongtin.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("assets/menu.txt"));
            out.write(menu.getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's constructor and addAssetPath are hidden from the public SDK, hence the
        // reflective calls.
        WithAssets.assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(WithAssets.assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        return start(WithAssets.class, null);
    }

    private static void idle() {
        // Runs only tasks already due on the paused main looper and does not advance its clock; a
        // delay kept on another thread passes only by real sleeping, as search does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns the adapter itself, so tests can use assertSame to tell whether a search replaced
     * the list.
     */
    private static ExpandableListAdapter list(Activity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.ListView_luat)).getExpandableListAdapter();
    }

    /**
     * Takes the next recorded start from the application's shadow and removes it; null when
     * nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsLawScreen() throws IOException {
        MainActivity activity = start(null);
        assertEquals("LUẬT", text(activity, R.id.Txt_luat_luat));
        assertEquals("KINH DOANH BẤT ĐỘNG SẢN", text(activity, R.id.Txt_tenluat_luat));
        ExpandableListAdapter list = list(activity);
        // With the app's own menu asset the table of contents has three chapter groups.
        assertEquals(3, list.getGroupCount());
        assertEquals("Chương I. NHỮNG QUY ĐỊNH CHUNG", list.getGroup(0));
        assertEquals("Chương III. ĐIỀU KHOẢN THI HÀNH", list.getGroup(2));
    }

    @Test
    public void detailsFillThePanel() throws IOException {
        MainActivity activity = start(null);
        assertEquals("Số hiệu: 29/2023/QH15", text(activity, R.id.Txt_sohieu));
        assertEquals("Ngày ban hành: 28/11/2023", text(activity, R.id.Txt_ngaybanhanh));
        assertEquals("Ngày công báo: Đang cập nhật", text(activity, R.id.Txt_ngaycongbao));
        assertEquals("Ngày hiệu lực: 01/08/2024", text(activity, R.id.Txt_ngayhieuluc));
        assertEquals("Cơ quan ban hành: Quốc hội", text(activity, R.id.Txt_coquanbanhanh));
        assertEquals("LUẬT KINH DOANH BẤT ĐỘNG SẢN", text(activity, R.id.Txt_tenluat_thongtin_title));
        // The app's own details asset carries no consolidation note, so the view is GONE rather
        // than visible and empty.
        assertEquals(View.GONE, visibility(activity, R.id.Txt_thongtinhopnhat));
    }

    @Test
    public void consolidationNoteKeepsOneLineAndPutsSeveralOnLines() throws IOException {
        // A blank eighth line and then one note line: the note is shown alone, with neither the
        // blank line nor a trailing newline.
        WithAssets one = startWith(INFO + "\nHợp nhất 1\n", "");
        assertEquals("Hợp nhất 1", text(one, R.id.Txt_thongtinhopnhat));
        assertEquals(View.VISIBLE, visibility(one, R.id.Txt_thongtinhopnhat));
        // Two note lines directly after the details are shown as given, each still ending in its
        // newline.
        WithAssets several = startWith(INFO + "Hợp nhất 1\nHợp nhất 2\n", "");
        assertEquals("Hợp nhất 1\nHợp nhất 2\n", text(several, R.id.Txt_thongtinhopnhat));
    }

    @Test
    public void detailsButtonShowsPanelAndTapHidesIt() throws IOException {
        MainActivity activity = start(null);
        assertEquals(View.GONE, visibility(activity, R.id.Constran_thongtin));
        // Btn_timkiem_luat is the control that shows the details panel; a click on the panel
        // itself hides it again.
        activity.findViewById(R.id.Btn_timkiem_luat).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.Constran_thongtin));
        activity.findViewById(R.id.Constran_thongtin).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.Constran_thongtin));
    }

    @Test
    public void chaptersHoldTheirOwnArticles() throws IOException {
        // Traced: the line before the first heading and the blank line get no entry, "Phần 1. A"
        // opens group 0 with two articles, and "chapter 2" opens group 1 with the third.
        ExpandableListAdapter list = list(startWith(INFO,
                "Lời nói đầu\nPhần 1. A\nĐiều 1. B\n\nĐiều 2. C\nchapter 2\nĐiều 3. D\n"));
        assertEquals(2, list.getGroupCount());
        assertEquals(2, list.getChildrenCount(0));
        assertEquals("Điều 1. B", list.getChild(0, 0));
        assertEquals("Điều 2. C", list.getChild(0, 1));
        assertEquals(1, list.getChildrenCount(1));
        assertEquals("Điều 3. D", list.getChild(1, 0));
    }

    @Test
    public void fewerThanTwoHeadingsMakeOneOpenGroup() throws IOException {
        // Only one heading line here, so everything goes into a single "Mục lục" group whose three
        // children include the heading itself, and that group starts expanded.
        WithAssets activity = startWith(INFO, "Chương I. A\nĐiều 1. B\n\nĐiều 2. C\n");
        ExpandableListAdapter list = list(activity);
        assertEquals(1, list.getGroupCount());
        assertEquals("Mục lục", list.getGroup(0));
        assertEquals(3, list.getChildrenCount(0));
        assertEquals("Chương I. A", list.getChild(0, 0));
        assertTrue(((ExpandableListView) activity.findViewById(R.id.ListView_luat)).isGroupExpanded(0));
    }

    /**
     * Sleeps 1.5 s of real time, past the one-second delay after typing, then idles so the posted
     * result replaces the adapter.
     */
    private static void search(Activity activity, String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.Edt_timkiem_luat)).setText(query);
        Thread.sleep(1500);
        idle();
    }

    @Test
    public void searchKeepsMatchingArticlesOneSecondAfterTyping() throws Exception {
        MainActivity activity = start(null);
        ExpandableListAdapter full = list(activity);
        ((EditText) activity.findViewById(R.id.Edt_timkiem_luat)).setText("PHẠM VI");
        // Idling right after typing changes nothing: the same adapter object is still set, because
        // the filter waits for the delay.
        idle();
        assertSame(full, list(activity));
        Thread.sleep(1500);
        idle();
        ExpandableListAdapter found = list(activity);
        assertEquals("Chương I. NHỮNG QUY ĐỊNH CHUNG", found.getGroup(0));
        // The matched text keeps the case of the query and is wrapped in a span with a yellow
        // background.
        assertEquals("Điều 1. <span style='background-color:yellow'>PHẠM VI</span> điều chỉnh", found.getChild(0, 0));
        assertEquals("xxx", found.getChild(0, 1));
        assertEquals("1", found.getGroup(1));

        // A lone opening parenthesis must still produce a list instead of a crash; its first group
        // reads "0".
        search(activity, "(");
        assertEquals("0", list(activity).getGroup(0));
        // An empty query restores the very same full adapter rather than building a new one.
        search(activity, "");
        assertSame(full, list(activity));

        // Any exception from the pending search thread reaches the default handler and is
        // collected here instead of being lost.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ((EditText) activity.findViewById(R.id.Edt_timkiem_luat)).setText("thi hành");
        // Destroys the activity while the "thi hành" search is still waiting, so the delayed work
        // runs against a destroyed screen.
        started.destroy();
        Thread.sleep(1500);
        // The original handler is restored before asserting, so a failing assertion cannot leave
        // the collecting handler installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    private static void tapArticle(Activity activity, int group, int child) {
        ExpandableListView view = activity.findViewById(R.id.ListView_luat);
        // A child has a flat list position only while its group is expanded; for a collapsed
        // group, getFlatListPosition would give -1.
        view.expandGroup(group);
        // A null view is enough: ExpandableListView maps the flat position back to the group and
        // child and calls the child-click listener.
        view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void tappingAnArticleOpensItsText() throws Exception {
        MainActivity activity = start(null);
        tapArticle(activity, 0, 0);
        Intent opened = nextStarted();
        assertEquals(Noi_dung_luat.class.getName(), opened.getComponent().getClassName());
        // The extra holds the first twelve characters of the title: "Điều" (4), a space, "1." (2),
        // a space and "Phạm" (4) make 12.
        assertEquals("Điều 1. Phạm", opened.getStringExtra("dieuluat"));

        search(activity, "thi hành");
        // The tap goes through the filtered list, so group 2 is the third chapter's matches; "Điều
        // 82. Hiệ" is again 4+1+3+1+3 = 12 characters.
        tapArticle(activity, 2, 0);
        assertEquals("Điều 82. Hiệ", nextStarted().getStringExtra("dieuluat"));
    }

    @Test
    public void greetingShowsWhenLongerThanTwoCharacters() throws IOException {
        MainActivity activity = start("{\"Gioi_thieu\": \"Xin chào\"}");
        assertEquals(View.VISIBLE, visibility(activity, R.id.Txt_loichao_luat));
        assertEquals("Xin chào", text(activity, R.id.Txt_loichao_luat));
        // "ab" is exactly two characters, so it is not longer than two and the greeting stays
        // GONE.
        assertEquals(View.GONE, visibility(start("{\"Gioi_thieu\": \"ab\"}"), R.id.Txt_loichao_luat));
        // An empty object gives a null value for the key, and a null data file makes the database
        // cancel; the greeting stays GONE in both cases.
        assertEquals(View.GONE, visibility(start("{}"), R.id.Txt_loichao_luat));
        assertEquals(View.GONE, visibility(start(null), R.id.Txt_loichao_luat));
    }

    @Test
    public void greetingOpensItsLinkOnlyWithHttp() throws IOException {
        MainActivity activity = start("{\"Gioi_thieu\": \"Xin chào\", \"Gioi_thieu_link\": \"https://luat.test/\"}");
        activity.findViewById(R.id.Txt_loichao_luat).performClick();
        idle();
        // The browser opens only after idling, so the click's work is posted to the main looper
        // rather than done inside performClick.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://luat.test/"), browser.getData());

        // A link without an http prefix starts nothing.
        start("{\"Gioi_thieu\": \"Xin chào\", \"Gioi_thieu_link\": \"luat.test\"}")
                .findViewById(R.id.Txt_loichao_luat).performClick();
        idle();
        assertNull(nextStarted());

        start("{\"Gioi_thieu\": \"Xin chào\", \"Gioi_thieu_link\": \"https://luat.test/\"}")
                .findViewById(R.id.Txt_loichao_luat).performClick();
        // Destroys the third activity before its posted click work runs; after idling nothing may
        // be started.
        started.destroy();
        idle();
        assertNull(nextStarted());
    }

    /**
     * newFile with a fixed name throws if the file exists, so this is called at most once per
     * test; the 7×5 size lets a test prove that this very image was loaded.
     */
    private String advert() throws IOException {
        File image = tmp.newFile("quangcao.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", image);
        return "{\"quangcao\": \"" + Uri.fromFile(image) + "\", \"quangcaolink\": \"https://quangcao.test/\"}";
    }

    @Test
    public void advertShowsItsImageOncePerHour() throws Exception {
        String data = advert();
        MainActivity activity = start(data);
        assertEquals(View.VISIBLE, visibility(activity, R.id.Constran_quangcao_luat));
        ImageView image = activity.findViewById(R.id.Img_quangcaoluat);
        // Picasso decodes off the main thread, so the loop polls up to 100 times, sleeping 20 ms
        // of real time and running 50 ms of looper time each round.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Width 7 shows the bitmap came from the advert file, not from another drawable.
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        activity.findViewById(R.id.Btn_dongquangcao_luat).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.Constran_quangcao_luat));

        // A new start with the same data keeps the advert hidden, because closing it was
        // remembered.
        assertEquals(View.INVISIBLE, visibility(start(data), R.id.Constran_quangcao_luat));
    }

    @Test
    public void advertTapsHideItAndImageOpensItsLink() throws Exception {
        String data = advert();
        MainActivity activity = start(data);
        activity.findViewById(R.id.Constran_quangcao_luat).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.Constran_quangcao_luat));

        // Clearing the default shared preferences forgets the earlier hide, so the next start
        // shows the advert again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        activity = start(data);
        assertEquals(View.VISIBLE, visibility(activity, R.id.Constran_quangcao_luat));
        activity.findViewById(R.id.Img_quangcaoluat).performClick();
        idle();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.Constran_quangcao_luat));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://quangcao.test/"), browser.getData());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // isShown is false when the view or any ancestor is not visible, so this accepts either
        // GONE or INVISIBLE for a "KHONG" value.
        assertFalse(start("{\"quangcao\": \"KHONG\"}").findViewById(R.id.Constran_quangcao_luat).isShown());
    }
}
