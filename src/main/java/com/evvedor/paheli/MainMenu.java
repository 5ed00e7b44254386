/*
 * Hosts the app's main screen: an activity with a toolbar, a navigation drawer and a WebView that
 * shows HTML pages from the app's assets. onCreate wires up the drawer, builds store URIs and ad
 * identifiers from resources, then registers WebAppInterface under the name Android so page script
 * can call back into the activity to load other asset pages, open store or web links, share text
 * and show toasts. Drawer items, options-menu items and bridge calls all lead to the same few
 * helpers, each of which starts an Intent or shows a dialog. The back key is split between
 * onKeyDown and onBackPressed, so it closes an open drawer first and otherwise asks before
 * leaving.
 */
package com.evvedor.paheli;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appbrain.g_2;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.Date;

/**
 * Implements the drawer's item listener itself, so onCreate can pass this activity straight to the
 * NavigationView.
 */
public class MainMenu extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the value is shared by every instance of the activity for the life of the
     * process.
     */
    public static Boolean disclaimerShown = false;
    public Boolean adShown = false;

    /**
     * Set only at the end of onCreate and used only by the Exit button of showExitDialog.
     */
    private g_2 adHelper;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    public int clickCount = 0;
    public int pressCount = 0;
    public int loadCount = 0;

    public Date startTime  = new Date();
    public int index = 0;

    public String appName = "";
    /**
     * Filled in onCreate from the package name; rateApp and the no-argument GotoLink both read it,
     * so they rely on onCreate having run.
     */
    public String rateUrl = "";
    public String websiteUrl = "http://publisher.example";
    public String publisherUrl = "market://search?q=pub:ExamplePublisher";
    public String bannerAdId = "";
    public String interstitialAdId = "";
    public String pendingText = "";
    public String deviceId = "";

    public WebView webView;
    /**
     * Assigned in onCreate; loadMenuPage goes through this bridge, so it must not be called before
     * then.
     */
    public MainMenu.WebAppInterface jsBridge;



    /**
     * Asks before leaving. Exit first passes this activity to adHelper.b and then finishes; Cancel
     * has no listener, so it only dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(MainMenu.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(appName)
            .setMessage(getString(R.string.exit_message))
            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adHelper.b(MainMenu.this);
                    finish();
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Hands any URI string to whatever app handles ACTION_VIEW for its scheme, so a mailto URI
     * goes to a mail app and a market URI goes to the store app.
     */
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    // Called when an item in the navigation menu is selected.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The ids are compared in one else-if chain, so at most one action runs, and an id that
        // matches none of them still closes the drawer below.
        int id = item.getItemId();
        if (id == R.id.navEmail) {
            openUrl("mailto:contact@publisher.example");
        } else if (id == R.id.navHome) {
            openUrl("market://search?q=pub:ExamplePublisher");
        } else if (id == R.id.navShare) {
            shareApp();
        } else if (id == R.id.navRate) {
            rateApp();
        } else if (id == R.id.navDisclaimer) {
            showDisclaimer();
        } else if (id == R.id.navitem01) {
            // Items 01 to 07 each open a URI kept as a string resource, so their targets can
            // change without touching this code.
            openUrl(getString(R.string.menunav01));
        } else if (id == R.id.navitem02) {
            openUrl(getString(R.string.menunav02));
        } else if (id == R.id.navitem03) {
            openUrl(getString(R.string.menunav03));
        } else if (id == R.id.navitem04) {
            openUrl(getString(R.string.menunav04));
        } else if (id == R.id.navitem05) {
            openUrl(getString(R.string.menunav05));
        } else if (id == R.id.navitem06) {
            openUrl(getString(R.string.menunav06));
        } else if (id == R.id.navitem07) {
            openUrl(getString(R.string.menunav07));
        }
        // The drawer closes after every selection, and returning true tells the NavigationView to
        // show the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Used by the page bridge; it sends the URI to ACTION_VIEW the same way openUrl does, so a
     * market URI opens the store app rather than a browser.
     */
    public void openUrlInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Reached from two places: the WebViewClient, when a loaded resource URL contains the marker
     * string, and the page's run_ad call. A subclass can override it; the body here is empty.
     */
    protected void onResumeHook() {
    }

    /**
     * Shows fixed text in a dialog whose single OK button only dismisses it.
     */
    public void showDisclaimer() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Disclaimer")
                .setMessage("Sample Studio does not warrant the accuracy or completeness of the materials or the reliability of any\n" +
                        "advices, opinions, statements or other information as displayed or distributed through the\n" +
                        "Applications/Website or App herein after referred to as \"Applications\". You acknowledge that any\n" +
                        "reliance on any such opinion, advice, statement, memorandum, or information shall be at your\n" +
                        "own/sole risk and consequences attached there to. The information is provided \"as is\" without\n" +
                        "warranty of any kind. Sample Studio does not accept any responsibility or liability for the accuracy,\n" +
                        "content, completeness, legality, or reliability of the information contained on this application.\n\n" +
                        "\nNo warranties, promises and/or representations of any kind, expressed or implied, are given as\n" +
                        "to the nature, standard, accuracy or otherwise of the information provided in this website nor\n" +
                        "to the suitability or otherwise of the information to your particular circumstances.\n\n" +
                        "\nWhilst every effort would be made to ensure accurate functioning of functional modules,\n" +
                        "extensions, code base or integrations as possible; their accuracy can only be as good as the\n" +
                        "information provided by the suppliers of the services, extension, code base or suppliers (in\n" +
                        "case of integrations). The Applications are dependent on many factors to function as depicted or\n" +
                        "illustrated or described and thus Sample Studio cannot and does not ensure any comprehensive cover for\n" +
                        "the functioning.\n\n" +
                        "\n\n\nWe cannot and will not guarantee that this application is free from computer viruses or anything\n" +
                        "else that has destructive properties.\n" +
                        "We shall not be liable for any loss or damage of whatever nature (direct, indirect, consequential,\n" +
                        "or other) whether arising in contract, tort or otherwise, which may arise as a result of your use\n" +
                        "of (or inability to use) this website, or from your use of (or failure to use) the information on\n" +
                        "this application. This application provides links to other websites owned by third parties.\n\n" +
                        "\nThe content of such third party sites is not within our control, and we cannot and will not take\n" +
                        "responsibility for the information or content thereon. Links to such third party sites are not to\n" +
                        "be taken as an endorsement by Sample Studio of the third party site, or any products promoted, offered\n" +
                        "or sold on the third party site, nor that such sites are free from computer viruses or anything\n" +
                        "else that has destructive properties. We cannot and do not take responsibility for the collection\n" +
                        "or use of personal data from any third party site. In addition, we will not accept responsibility\n" +
                        "for the accuracy of third party advertisements. ")
                .setNegativeButton("OK", null)
                .show();

    }

    /**
     * Opens this app's own store details page through rateUrl, the same target as the no-argument
     * GotoLink.
     */
    public void rateApp() {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse(rateUrl));
        startActivity(rateIntent);
    }

    /**
     * Opens the store search for the publisher through publisherUrl.
     */
    public void openPublisherApps() {
        Intent appsIntent = new Intent(Intent.ACTION_VIEW);
        appsIntent.setData(Uri.parse(publisherUrl));
        startActivity(appsIntent);
    }

    // The menu page in the app's assets, loaded the same way the page bridge loads pages.
    public void loadMenuPage() {
        // Because load_page posts its work with runOnUiThread, a call made from the UI thread
        // (onCreate or a menu handler) loads the page at once.
        jsBridge.load_page("menu.html");
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; otherwise the default handling finishes the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState runs after the listener is set, so the toolbar's drawer icon matches the
        // drawer's current state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        appName = getString(R.string.app_name);
        // For a package named com.example.app, this gives the store details URI ending in
        // id=com.example.app.
        rateUrl = "market://details?id=" + getPackageName();
        bannerAdId = getString(R.string.bannerid);
        interstitialAdId = getString(R.string.intersid);
        pendingText = getString(R.string.intersid);
        deviceId = getString(R.string.deviceid);
        // The bridge must exist before addJavascriptInterface and loadMenuPage, which both use it.
        // Page script sees it as the global object Android, and only its methods annotated with
        // @JavascriptInterface can be called.
        jsBridge = new WebAppInterface();
        webView = (WebView) findViewById(R.id.wvMainMenu);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "Android");
        loadMenuPage();

        // onLoadResource fires for every resource a page requests, not only the page itself, and
        // the check is a substring match anywhere in the URL.
        webView.setWebViewClient(new WebViewClient() {
            // Notify the host application that the WebView will load the resource specified by the given url.
            public void onLoadResource(WebView view, String url) {
                if (url.contains("arbadacarba")) {
                    onResumeHook();
                }
            }
        });

        // The ad objects use the ids read above, so these lines must stay after the getString
        // calls.
        interstitialAd = new InterstitialAd(this,interstitialAdId);
        interstitialAd.setAdListener(new AbstractAdListener() {
        });
        adHelper = new g_2();
    }

    /**
     * Builds a plain-text ACTION_SEND whose body holds a store link made from getPackageName, and
     * lets the user pick the app that receives it.
     */
    public void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "I recommend you this app: \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        startActivity(share);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner view, if one is set, before the activity is torn down.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key goes to showExitDialog instead of the default handling, unless the drawer is
        // open: then the default handling calls onBackPressed, which closes the drawer

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // These are separate ifs, not else-if, but the menu ids differ, so at most one branch
        // runs, and the result always comes from the superclass.
        if (id == R.id.menuMenu) {
            loadMenuPage();
        }
        if (id == R.id.menuRate) {
            rateApp();
        }
        if (id == R.id.menuShare) {
            shareApp();
        }
        if (id == R.id.menuExit) {
            showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so every bridge call reaches the enclosing activity's fields and methods.
     */
    public class WebAppInterface {
        WebAppInterface() {}

        // builds a Play Store link for the given package
        @JavascriptInterface
        public void GotoLink(String param) {
            // For a param of com.example.game, this yields the store details URI for that package,
            // which openUrlInBrowser then opens.
            String appLink = "market://details?id=";
            appLink += param;
            openUrlInBrowser(appLink);
        }

        @JavascriptInterface
        public void GotoLink() {
            // With no package given, the link is this app's own store page.
            openUrlInBrowser(rateUrl);
        }

        @JavascriptInterface
        public void showApps() {
            // Delegates to openPublisherApps, so page script and the activity open the same
            // publisher search.
            openPublisherApps();
        }

        @JavascriptInterface
        public void load_page(final String html) {
            // Page script calls this on the bridge thread, and the WebView is only to be used on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The name is appended as a path under the asset root, so menu.html loads
                    // assets/menu.html, and a name such as levels/a.html loads from that
                    // subfolder.
                    webView.loadUrl("file:///android_asset/" + html);
                }
            });
        }

        @JavascriptInterface
        public void share_this(String shareThis) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Only the exact substrings <br> and <b> are removed before websiteUrl is added in
            // parentheses. For example, Hi<br>there<b> becomes Hithere followed by the bracketed
            // site URL.
            shareThis = shareThis.replace("<br>", "").replace("<b>", "");
            shareThis += "(" + websiteUrl + ")";
            share.putExtra(Intent.EXTRA_TEXT, shareThis);
            share.setType("text/plain");
            startActivity(share);
        }

        @JavascriptInterface
        public void showToast(String toastText) {
            // Shows the page's text for a short time, using the activity as the context.
            Toast.makeText(MainMenu.this, toastText, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void run_ad(String placeToShow) {
            // placeToShow is not read; every call goes to onResumeHook.
            onResumeHook();
        }
    }
}
