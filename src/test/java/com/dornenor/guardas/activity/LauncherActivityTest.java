/*
 * Tests the splash screen, which plays a sound and then opens the main screen when a user token is
 * stored, or the login screen when the token is empty. The raw sound is registered with
 * Robolectric's media player with a 200 ms duration, so playback completes quickly. The test also
 * recreates the splash during the sound and checks that the next screen starts only once.
 */
package com.dornenor.guardas.activity;

import android.content.Context;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /**
     * Waits until the next start has been recorded and the splash is finishing, then returns the
     * started class name, which consumes the intent.
     */
    private static String tras(LauncherActivity act) throws Exception {
        // The splash's thread finishes just after it starts the next screen.
        esperar(() -> shadowOf(act).peekNextStartedActivity() != null && act.isFinishing());
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void trasElSonidoAbreLaPantallaPrincipalConTokenYElLoginSinElUnaVezAunqueSeGire() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // MediaInfo(200, 0) gives a 200 ms duration and no preparation delay for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.sonido),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // This first run expects a non-empty token to be stored already when the test starts.
        assertEquals(MainActivity.class.getName(), tras(Robolectric.setupActivity(LauncherActivity.class)));

        ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("userToken", "").commit();
        assertEquals(LoginActivity.class.getName(), tras(Robolectric.setupActivity(LauncherActivity.class)));

        // Turning the phone during the sound recreates the splash; the next screen still opens once.
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.recreate();
        assertEquals(LoginActivity.class.getName(), tras(splash.get()));
        // Half a second is longer than the 200 ms sound, so a second start would have appeared by
        // now; the null check shows none followed.
        Thread.sleep(500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
