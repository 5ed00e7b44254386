package com.evvedor.paheli;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainMenu as Android would, with Robolectric as its host, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMainMenu {
    /**
     * This asserts nothing: it passes whenever the menu starts, and prints the title and page for
     * reading.
     */
    @Test
    public void start() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        System.out.println("Toolbar: " + menu.getSupportActionBar().getTitle());
        System.out.println("Page: " + shadowOf(menu.webView).getLastLoadedUrl());
    }
}
