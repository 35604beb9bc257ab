/*
 * Robolectric smoke test. It starts the home screen and checks that start-up set the shared
 * statics of the application and the player library, and that the first child of the button area
 * shows the app name.
 */
package com.callerel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.callerel.videoeditor.activity.HomeActivity;
import com.callerel.videoeditor.application.MyMovieApplication;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndLauncherShows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both statics must hold the very same object, which shows the application gave its own
        // context to the player library.
        assertSame(MyMovieApplication.context, PlayerSettings.context);
        assertNotNull(MyMovieApplication.ThemeFont);
        assertEquals("MyMovie", PlayerSettings.folderName);
        // Assumes the first child of home_buttons is a TextView; any other view type fails the
        // cast.
        TextView title = (TextView) ((android.view.ViewGroup) home.findViewById(R.id.home_buttons)).getChildAt(0);
        assertEquals(home.getString(R.string.app_name), title.getText().toString());
    }
}
