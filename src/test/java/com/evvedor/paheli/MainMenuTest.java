/*
 * Drives the MainMenu activity under Robolectric and checks what its screen, drawer, options menu,
 * back key and JavaScript bridge do. Each test gets a fresh activity from start(). It then acts
 * through the toolbar, the NavigationView, menu clicks, key events or the object registered under
 * the name "Android". It reads the outcome from Robolectric shadows: started intents, the last
 * loaded URL, the latest dialog or toast. Drawer actions go through choose(), which opens the
 * drawer without animation and relies on settle() to finish the close before checking it, and
 * private fields with no accessor are read or replaced by reflection.
 */
package com.evvedor.paheli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.appbrain.g_2;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String MENU_PAGE = "file:///android_asset/menu.html";

    private ActivityController<MainMenu> controller;
    private MainMenu menu;
    private DrawerLayout drawer;

    @Before
    public void start() {
        // setup() carries the activity through create, start, resume and visible, so its page,
        // bridge and ads are in place before each test acts.
        controller = Robolectric.buildActivity(MainMenu.class).setup();
        menu = controller.get();
        drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
    }

    @Test
    public void startsWithToolbarDrawerToggleMenuPageAndAdThenCloses() throws Exception {
        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar);
        assertEquals("Paheli", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(menu.webView.getSettings().getJavaScriptEnabled());
        // assertSame checks that the instance registered as "Android" is the very bridge the field
        // exposes, so calls made through jsBridge match what the pages reach.
        assertSame(menu.jsBridge, shadowOf(menu.webView).getJavascriptInterface("Android"));
        assertEquals(MENU_PAGE, shadowOf(menu.webView).getLastLoadedUrl());
        // Opening the asset throws IOException if menu.html is absent, so this fails the test when
        // the loaded URL names no real file.
        menu.getAssets().open("menu.html").close();
        InterstitialAd interstitial = ReflectionHelpers.getField(menu, "interstitialAd");
        assertEquals(menu.getString(R.string.intersid), interstitial.getPlacementId());

        // A one-element array lets the anonymous AdView record the destroy() call, because a
        // captured local must stay effectively final.
        boolean[] released = {false};
        // The banner is swapped in before destruction so the test can see the activity release
        // whatever banner it holds when it is destroyed.
        ReflectionHelpers.setField(menu, "bannerAd", new AdView(menu, "banner", AdSize.BANNER_HEIGHT_50) {
            @Override
            public void destroy() {
                released[0] = true;
            }
        });
        controller.pause().stop().destroy();
        assertTrue(released[0]);
    }

    @Test
    public void closingWithoutBannerAdStillCloses() {
        // bannerAd is left as setup made it here, so destruction must complete with that value.
        controller.pause().stop().destroy();
        assertTrue(menu.isDestroyed());
    }

    @Test
    public void drawerChoicesOpenTheirTargetsAndCloseTheDrawer() {
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        assertEquals("market://search?q=pub:ExamplePublisher", viewedAfter(nav, R.id.navHome));
        assertEquals("mailto:contact@publisher.example", viewedAfter(nav, R.id.navEmail));
        assertEquals("market://details?id=com.evvedor.paheli", viewedAfter(nav, R.id.navRate));
        // items and uris are parallel arrays, where index i pairs a drawer entry with the string
        // resource holding the URI it must open, so both need the same length and order.
        int[] items = {R.id.navitem01, R.id.navitem02, R.id.navitem03, R.id.navitem04,
            R.id.navitem05, R.id.navitem06, R.id.navitem07};
        int[] uris = {R.string.menunav01, R.string.menunav02, R.string.menunav03,
            R.string.menunav04, R.string.menunav05, R.string.menunav06, R.string.menunav07};
        for (int i = 0; i < items.length; i++) {
            assertEquals(menu.getString(uris[i]), viewedAfter(nav, items[i]));
        }

        choose(nav, R.id.navShare);
        assertShared("http://play.google.com/store/apps/details?id=com.evvedor.paheli");

        choose(nav, R.id.navDisclaimer);
        assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Exit is called directly rather than through choose(); it must still report handled,
        // close the drawer and start no activity.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(menu.onNavigationItemSelected(new RoboMenuItem(R.id.menuExit)));
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void optionsMenuReloadsRatesSharesAndAsksToExit() {
        // Another page is loaded first so the reload back to MENU_PAGE is a visible change, not
        // the URL left over from setup.
        menu.jsBridge.load_page("riddle.html");
        shadowOf(menu).clickMenuItem(R.id.menuMenu);
        assertEquals(MENU_PAGE, shadowOf(menu.webView).getLastLoadedUrl());

        shadowOf(menu).clickMenuItem(R.id.menuRate);
        assertEquals("market://details?id=com.evvedor.paheli", viewed());

        shadowOf(menu).clickMenuItem(R.id.menuShare);
        assertShared("details?id=com.evvedor.paheli");

        shadowOf(menu).clickMenuItem(R.id.menuExit);
        assertEquals("Paheli", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backKeyAsksToExitAndOtherKeysGoOn() {
        assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Paheli", shadowOf(dialog).getTitle());
        assertEquals(menu.getString(R.string.exit_message), shadowOf(dialog).getMessage());
        // The negative button dismisses the dialog, and idling the looper lets the dismissal run
        // before isShowing and isFinishing are checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        // Any other key returns false and opens nothing new, so the latest dialog is still the
        // same instance.
        assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // g_2 sets exitActivity only in b(), so finding menu there shows that confirming exit
        // handed the activity to b().
        g_2 exitAd = ReflectionHelpers.getField(menu, "adHelper");
        assertSame(menu, exitAd.exitActivity);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerBeforeTheScreen() {
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and keeps the activity alive.
        menu.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(menu.isFinishing());

        // With the drawer closed, onBackPressed finishes straight away with no dialog, unlike the
        // back key sent through dispatchKeyEvent.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pageBridgeOpensLoadsSharesAndToasts() throws Exception {
        MainMenu.WebAppInterface bridge =
            (MainMenu.WebAppInterface) shadowOf(menu.webView).getJavascriptInterface("Android");
        bridge.GotoLink("com.example.riddles");
        assertEquals("market://details?id=com.example.riddles", viewed());
        bridge.GotoLink();
        assertEquals("market://details?id=com.evvedor.paheli", viewed());
        bridge.showApps();
        assertEquals("market://search?q=pub:ExamplePublisher", viewed());
        bridge.load_page("riddle.html");
        assertEquals("file:///android_asset/riddle.html", shadowOf(menu.webView).getLastLoadedUrl());
        // Called off the main thread, load_page must not load at once. The URL stays riddle.html
        // until the main looper idles, and join makes sure the call has returned before that
        // check.
        Thread bridgeThread = new Thread(() -> bridge.load_page("menu.html"));
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("file:///android_asset/riddle.html", shadowOf(menu.webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertEquals(MENU_PAGE, shadowOf(menu.webView).getLastLoadedUrl());
        bridge.share_this("Riddle:<br><b>Keys</b>");
        // The expected tail shows that the shared text loses "<br>" and "<b>", keeps "</b>" and
        // gains a link in parentheses.
        assertShared("Riddle:Keys</b>(http://publisher.example)");
        bridge.showToast("A piano");
        assertEquals("A piano", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesCallOnlyBridgeMethodsAndPagesThatExist() throws Exception {
        // Group 1 is the method name, group 2 an optional quoted first argument and group 3 its
        // content. For example, "Android.load_page('riddle.html')" gives load_page, 'riddle.html'
        // and riddle.html, while "Android.showApps()" leaves group 2 null.
        Pattern call = Pattern.compile("Android\\.(\\w+)\\(('([^']*)')?");
        for (String page : new String[] {"menu.html", "riddle.html"}) {
            Matcher m = call.matcher(asset(page));
            while (m.find()) {
                // Arity is inferred from whether a quoted string follows, so getMethod throws
                // NoSuchMethodException and fails the test for a name with no matching zero- or
                // one-String method.
                Class<?>[] params = m.group(2) == null ? new Class<?>[0] : new Class<?>[] {String.class};
                assertNotNull(MainMenu.WebAppInterface.class.getMethod(m.group(1), params)
                    .getAnnotation(JavascriptInterface.class));
                if (m.group(1).equals("load_page")) {
                    // asset() throws if the page a link loads is not among the assets.
                    asset(m.group(3));
                }
            }
        }
    }

    /**
     * Counts each call of onResumeHook so a test can see when MainMenu invokes it.
     */
    public static class HookedMenu extends MainMenu {
        int hooks;

        @Override
        protected void onResumeHook() {
            hooks++;
        }
    }

    @Test
    public void adPlacesAndMarkedResourcesCallTheHook() {
        HookedMenu hooked = Robolectric.buildActivity(HookedMenu.class).setup().get();
        hooked.jsBridge.run_ad("menu");
        WebView view = hooked.webView;
        // The three triggers must give exactly two hook calls in total; the count alone does not
        // say which trigger made which call.
        shadowOf(view).getWebViewClient().onLoadResource(view, "file:///android_asset/arbadacarba.js");
        shadowOf(view).getWebViewClient().onLoadResource(view, "file:///android_asset/style.css");
        assertEquals(2, hooked.hooks);
    }

    private String viewedAfter(NavigationView nav, int id) {
        choose(nav, id);
        return viewed();
    }

    /**
     * getNextStartedActivity removes the intent it returns, and if nothing was started the null
     * makes this throw NullPointerException rather than fail an assertion.
     */
    private String viewed() {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void choose(NavigationView nav, int id) {
        drawer.openDrawer(GravityCompat.START, false);
        // performIdentifierAction returns true only when an item with that id exists and its
        // selection was handled.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Only the end of the text is compared, so any prefix the activity adds is allowed.
     */
    private void assertShared(String endOfText) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(endOfText));
    }

    private void settle() {
        // Three rounds of advancing the main looper a second and letting the drawer scroll give a
        // close that runs over time the chance to finish before isDrawerOpen is read.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            drawer.computeScroll();
        }
    }

    private String asset(String name) throws Exception {
        try (InputStream in = menu.getAssets().open(name)) {
            // The "\A" delimiter makes the whole stream one token, so next() returns the entire
            // file, and an empty asset throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
