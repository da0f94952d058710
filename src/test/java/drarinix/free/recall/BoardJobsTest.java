/*
 * Robolectric tests that drive the main board for account "anna" through its toolbar home button
 * and navigation drawer. They check the drawer's count and welcome text, switching between
 * screens, the ad flags read from a JSON file named by a system property, the broadcasts sent when
 * the board opens, and the about, imprint and help pages. Each test stores its board in the shared
 * field. The helpers tapHome, tapItem, container and assertScreen all work on that board, so a
 * test must open it before calling them. The default locale is set to German before each test; it
 * is restored afterwards, and the flags property is cleared.
 */
package drarinix.free.recall;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import drarinix.free.recall.agb.activityDatenschutz;
import drarinix.free.recall.agb.activityHaftungsausschluss;
import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.meldeservice.UpdateAlarm;
import drarinix.free.recall.meldeservice.wiederholungen.SetRepeatingAlarms;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.startuproutine.BootReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main board: drawer, navigation, ad flags, start-up broadcasts, about, imprint and help.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    /** A view of each menu item's fragment layout, in menu order. */
    private static final int[] SCREENS = {R.id.listViewTodoListe, R.id.textViewMontag, R.id.textViewAusgewahlterTag,
            R.id.buttonOptionenMainAccount, R.id.buttonHilfeKeineErinnerungen, R.id.textViewHaftung, R.id.impressumWebView};
    /**
     * Parallel to SCREENS by index. assertScreen uses one index for SCREENS, TITLES and the
     * navigation menu item, so both arrays must stay in menu order and have the same length.
     */
    private static final int[] TITLES = {R.string.txt_opt_erinnerungen, R.string.txt_woechentlich, R.string.txt_archiv_heute,
            R.string.txts_Einstellungen, R.string.txts_Hilfe, R.string.txts_About, R.string.txt_impressum};

    /**
     * Gives each test a fresh directory for flags.json, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before setUp changes it, so tearDown can restore
     * the locale the test run started with.
     */
    private final Locale locale = Locale.getDefault();
    private HauptBoard board;

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.awayFromMidnight();
        // The expected texts, such as "Willkommen anna" and "Anzeige", are German, and the locale
        // also decides which asset page the about links open.
        Locale.setDefault(Locale.GERMANY);
        TestSupport.account("anna", "geheim1");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // flags() points this property at a file in the temporary folder, which is gone after the
        // test; clearing it keeps later tests from reading a stale path.
        System.clearProperty("recall.flags");
    }

    @Test
    public void homeButtonOpensDrawerWithCountAndWelcomeRefreshedOnReopen() {
        assertTrue(TestSupport.saveOneOff("Zahnarzt", "", false, 2359));
        board = TestSupport.openBoard("anna");
        DrawerLayout drawer = board.findViewById(R.id.main_content);
        tapHome();
        assertTrue(drawer.isDrawerOpen());
        TextView count = board.findViewById(R.id.textViewSwipBigNumber);
        assertEquals("1", count.getText().toString());
        assertEquals("Willkommen anna", ((TextView) board.findViewById(R.id.textViewUsername)).getText().toString());

        // The second reminder is saved while the drawer is open. The count still reads 1 after the
        // tap that closes the drawer, and reads 2 only after the tap that opens it again. This
        // shows the count is refreshed on opening, not live.
        assertTrue(TestSupport.saveOneOff("Zahnarzt", "", false, 2359));
        tapHome();
        assertFalse(drawer.isDrawerOpen());
        assertEquals("1", count.getText().toString());
        tapHome();
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void eachMenuItemShowsItsScreenTitleAndCheck() throws Exception {
        board = TestSupport.openBoard("anna");
        assertScreen(0);
        // Starts at 1 because a freshly opened board already shows screen 0; screen 0 is checked
        // again at the end to prove switching back works.
        for (int i = 1; i < SCREENS.length; i++) {
            tapItem(i);
            assertScreen(i);
            // Choosing a different item closes the drawer again.
            assertFalse(((DrawerLayout) board.findViewById(R.id.main_content)).isDrawerOpen());
        }
        tapItem(0);
        assertScreen(0);
    }

    @Test
    public void tappingTheCheckedItemLeavesTheScreen() throws Exception {
        board = TestSupport.openBoard("anna");
        tapItem(3);
        View shown = container().getChildAt(0);
        // The second tap hits the item that is already checked. The child view must be the same
        // instance, and the drawer stays open because nothing was switched.
        tapItem(3);
        assertSame(shown, container().getChildAt(0));
        assertTrue(((DrawerLayout) board.findViewById(R.id.main_content)).isDrawerOpen());
        assertScreen(3);
    }

    @Test
    public void bannerFlagOneShowsThePlaceholderAndVideoFlagIsRead() throws Exception {
        // Written before openBoard, because the board reads the flags file when it opens.
        flags("1", "1");
        board = TestSupport.openBoard("anna");
        TextView ad = board.findViewById(R.id.adViewMain);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Anzeige", ad.getText().toString());
        // With banner "1" the ad area wraps its content, so after layout it has a positive height.
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, board.findViewById(R.id.relativeLayoutAdView).getLayoutParams().height);
        assertTrue(board.findViewById(R.id.relativeLayoutAdView).getHeight() > 0);
        assertTrue(board.isVideoAdsEnabled());
    }

    @Test
    public void bannerFlagZeroHidesTheBannerWithNoHeight() throws Exception {
        flags("0", "0");
        board = TestSupport.openBoard("anna");
        View area = board.findViewById(R.id.relativeLayoutAdView);
        assertEquals(View.INVISIBLE, board.findViewById(R.id.adViewMain).getVisibility());
        // Hiding uses INVISIBLE plus a layout height of 0, so the area takes no space even though
        // the view is not GONE.
        assertEquals(0, area.getLayoutParams().height);
        assertEquals(0, area.getHeight());
        assertFalse(board.isVideoAdsEnabled());
    }

    @Test
    public void openingTheBoardRefreshesTheWidgetAndRunsTheSetup() {
        board = TestSupport.openBoard("anna");
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records every broadcast the application sent, including explicit ones to the
        // widget and to BootReceiver.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent(sent, RecallTodoList.class, "drarinix.widget.update"));
        assertTrue(sent(sent, BootReceiver.class, "drarinix.free.recall.action.setup"));
        // BootReceiver took the setup broadcast: it starts the repeating and the update alarm services.
        boolean repeating = false, update = false;
        // Drains the queue of started services. The order is not assumed, so each flag is OR-ed in
        // until the queue returns null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            repeating |= started.getComponent().getClassName().equals(SetRepeatingAlarms.class.getName());
            update |= started.getComponent().getClassName().equals(UpdateAlarm.class.getName());
        }
        assertTrue(repeating && update);
    }

    @Test
    public void aboutTextsOpenDisclaimerAndPrivacyPagesByLocale() throws Exception {
        board = TestSupport.openBoard("anna");
        tapItem(5);
        // The click starts a separate activity; page() checks the intent and builds that activity
        // to read its web view.
        board.findViewById(R.id.textViewHaftung).performClick();
        assertEquals("file:///android_asset/Haftungsausschluss.html",
                page(activityHaftungsausschluss.class, R.id.webViewHaftung));
        // The locale is switched after the disclaimer check and before the privacy click. So the
        // privacy page is chosen under English, while the disclaimer was loaded under German.
        Locale.setDefault(Locale.ENGLISH);
        board.findViewById(R.id.textViewDatenschutz).performClick();
        assertEquals("file:///android_asset/DatenschutzEnglisch.html",
                page(activityDatenschutz.class, R.id.webViewDatenschutz));
    }

    @Test
    public void impressumLoadsItsPage() throws Exception {
        board = TestSupport.openBoard("anna");
        tapItem(6);
        assertEquals("file:///android_asset/ImpressumFileRecall.html", loaded(board.findViewById(R.id.impressumWebView)));
    }

    @Test
    public void helpEntriesShowTheirPagesAndBackReturnsToTheMenu() throws Exception {
        board = TestSupport.openBoard("anna");
        tapItem(4);
        checkHelp();
    }

    @Test
    public void helpFromSettingsWorksTheSame() throws Exception {
        board = TestSupport.openBoard("anna");
        tapItem(3);
        // The settings screen has its own help button; after the switch, checkHelp finds the same
        // help menu in the container.
        board.findViewById(R.id.buttonOptionenMainOverHelp).performClick();
        TestSupport.idle();
        checkHelp();
    }

    /**
     * Opens each of the three help entries in turn. It checks that the menu is gone, using the
     * first entry's id as a marker, and that the first text in the container equals the button's
     * title. Then back must bring the menu with that entry again. Only the container is inspected,
     * so the check is the same whichever screen opened help.
     */
    private void checkHelp() {
        int[] entries = {R.id.buttonHilfeKeineErinnerungen, R.id.buttonHilfeErinnerungErstellen, R.id.buttonHilfeWiederholungErstellen};
        for (int entry : entries) {
            TextView button = container().findViewById(entry);
            String title = button.getText().toString();
            button.performClick();
            TestSupport.idle();
            assertNull(container().findViewById(R.id.buttonHilfeKeineErinnerungen));
            assertEquals(title, firstText(container()));
            board.onBackPressed();
            TestSupport.idle();
            assertNotNull(container().findViewById(entry));
        }
    }

    /**
     * Takes the next activity the board started and checks its target class. It builds that
     * activity from the same intent through setup(), which runs create, start and resume, and
     * returns the URL its web view loaded.
     */
    private String page(Class<?> screen, int webViewId) throws Exception {
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), next).setup().get().findViewById(webViewId));
    }

    /** The page a web view loaded, after checking the assets hold it. */
    private String loaded(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    /**
     * A screen counts as shown when the container has exactly one child holding the screen's
     * marker view, the toolbar title is the matching string, and exactly the item at index is
     * checked in the menu.
     */
    private void assertScreen(int index) {
        NavigationView nav = board.findViewById(R.id.nvView);
        assertEquals(1, container().getChildCount());
        assertNotNull(container().findViewById(SCREENS[index]));
        assertEquals(board.getString(TITLES[index]), board.getToolbar().getTitle().toString());
        for (int i = 0; i < SCREENS.length; i++) {
            assertEquals(i == index, nav.getMenu().getItem(i).isChecked());
        }
    }

    private void tapHome() {
        ViewGroup toolbar = board.getToolbar();
        // Clicks every ImageButton among the toolbar's direct children; the toggle is found by
        // type rather than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }

    /** Opens the drawer, taps the item's row and waits for the delayed switch. */
    private void tapItem(int index) throws InterruptedException {
        DrawerLayout drawer = board.findViewById(R.id.main_content);
        if (!drawer.isDrawerOpen()) {
            tapHome();
        }
        NavigationView nav = board.findViewById(R.id.nvView);
        View before = container().getChildAt(0);
        // The row for menu item index is taken as the NavigationView child at index + 1.
        nav.getChildAt(1 + index).performClick();
        // Polls in 50 ms steps, for at most 2000 ms, until the container's first child changes.
        // When the tapped item is already checked nothing changes, so the loop runs its full 2 s
        // and then returns.
        for (int waited = 0; waited < 2000 && container().getChildAt(0) == before; waited += 50) {
            Thread.sleep(50);
            TestSupport.idle();
        }
    }

    private ViewGroup container() {
        return board.findViewById(R.id.container);
    }

    /**
     * Writes {"RecallFreeUser":{"Werbung":{"Banner":banner,"Video":video}}}, so flags("0", "0")
     * gives a Banner of "0". It then points the recall.flags property at the file.
     */
    private void flags(String banner, String video) throws Exception {
        File file = folder.newFile("flags.json");
        Files.write(file.toPath(), ("{\"RecallFreeUser\":{\"Werbung\":{\"Banner\":\"" + banner
                + "\",\"Video\":\"" + video + "\"}}}").getBytes("UTF-8"));
        System.setProperty("recall.flags", file.getPath());
    }

    /**
     * True when any intent is addressed explicitly to the given class with the given action.
     * Intents without a component are skipped, so implicit broadcasts never match.
     */
    private static boolean sent(List<Intent> intents, Class<?> receiver, String action) {
        for (Intent intent : intents) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(receiver.getName()) && action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search in child order that returns the text of the first TextView it meets,
     * buttons included, or null when the tree holds none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
