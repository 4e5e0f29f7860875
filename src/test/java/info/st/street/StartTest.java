/*
 * Drives the Splash activity under Robolectric through its start paths. With network and location
 * it opens MainActivity, stores the geocoded locality in the myLocation preferences and subscribes
 * a push channel, while a failing geocoder leaves Notfound in both. Without network or without
 * location, Splash starts DialogActivity for a result; answer plays that dialog through and feeds
 * its result back. Each test sets the geocoder, network or location state before building Splash.
 */
package info.st.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import info.st.street.activity.DialogActivity;
import info.st.street.activity.MainActivity;
import info.st.street.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The splash screen's checks and the push channel of the first run. */
public class StartTest extends AppTest {

    @Test
    public void withInternetAndLocationOpensMainAndSubscribesTheLocalityChannel() throws Exception {
        // The stored location keeps the space, "San Jose", while the awaited channel is "SanJose"
        // without it.
        LocalityGeocoder.locality = "San Jose";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // idleFor advances the main looper's clock by one second and runs whatever Splash
        // scheduled within it, so a delayed step has fired before the next started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("San Jose", app.getSharedPreferences("myLocation", Context.MODE_PRIVATE).getString("location", null));
        waitForChannel("SanJose");
    }

    @Test
    public void aFailingGeocoderLeavesTheNotfoundChannelAndLocation() throws Exception {
        // The failing flag takes the place of a locality, so the stored value and channel both
        // fall back to "Notfound".
        LocalityGeocoder.failing = true;
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Notfound", app.getSharedPreferences("myLocation", Context.MODE_PRIVATE).getString("location", null));
        waitForChannel("Notfound");
    }

    @Test
    public void withoutInternetTheDialogAsksForItAndOkFinishes() {
        // With no active network info, Splash takes the dialog path instead of opening
        // MainActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // The expected text must match exactly.
        DialogActivity dialog = answer(splash, "Please enable internet & location Services");
        assertTrue(splash.isFinishing());
        assertEquals("ok", shadowOf(dialog).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutLocationTheDialogOpensTheLocationSettings() {
        locationOff();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // The trailing space is part of the expected text, since assertEquals compares strings
        // exactly.
        answer(splash, "For better experience, Please enable the Location ");
        // Here OK leads on to the system location settings rather than just finishing.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    /** Runs the dialog Splash started, checks its text, presses OK and hands its result back. */
    private DialogActivity answer(Splash splash, String text) {
        // The dialog is built from the very intent Splash started, so whatever extras Splash put
        // on it reach the dialog.
        Intent started = shadowOf(splash).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.textId)).getText().toString());
        // The click must come before the result is read, because the dialog sets its result code
        // and intent when OK is pressed.
        dialog.findViewById(R.id.exitBtn).performClick();
        assertTrue(dialog.isFinishing());
        // receiveResult hands the dialog's code and intent to Splash's onActivityResult, which is
        // what finishes Splash in the callers.
        shadowOf(splash).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }
}
