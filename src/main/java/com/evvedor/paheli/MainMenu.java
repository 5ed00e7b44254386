package com.evvedor.paheli;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.appbrain.g_2;
import com.facebook.ads.c;
import com.facebook.ads.d;

import java.util.Date;

public class MainMenu extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the flag is shared by every MainMenu instance and lasts as long as the process,
     * not just this screen.
     */
    public static Boolean disclaimerShown = false;
    public Boolean adShown = false;

    private g_2 adHelper;
    private c bannerAd;
    private d bannerAd2;

    public int clickCount = 0;
    public int pressCount = 0;
    public int loadCount = 0;

    /**
     * Set when the activity object is constructed, not when it is shown.
     */
    public Date startTime  = new Date();
    public int index = 0;

    public String appName = "";
    public String rateUrl = "";
    public String websiteUrl = "http://publisher.example";
    public String publisherUrl = "market://search?q=pub:ExamplePublisher";
    public String bannerAdId = "";
    public String interstitialAdId = "";
    public String pendingText = "";
    public String deviceId = "";

    public WebView webView;
    public MainMenu.WebAppInterface jsBridge;



    /**
     * A null listener on Cancel just dismisses the dialog and keeps the activity open.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(MainMenu.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(appName)
            .setMessage(getString(R.string.exit_message))
            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs with this activity before finish(), so the call still gets a live,
                    // unfinished activity.
                    adHelper.b(MainMenu.this);
                    finish();
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * The string must parse as a URI that some installed app handles (market:, mailto:, http:).
     * Otherwise startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    // Called when an item in the navigation menu is selected.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An id that matches none of the branches does nothing, but still closes the drawer and
        // returns true.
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
        // The drawer closes after every selection, even when another app is launched.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same behavior as openUrl, so the text must be a full URI.
     */
    public void openUrlInBrowser(String text) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(text));
        startActivity(browserIntent);
    }

    /**
     * Empty by default. Subclasses may override it.
     */
    protected void onResumeHook() {
    }
}
