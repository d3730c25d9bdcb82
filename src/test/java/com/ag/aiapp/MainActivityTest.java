/*
 * Drives MainActivity under Robolectric against a faked package list and one accelerometer.
 * installApps seeds four packages and the sensor before each test, orient and flip push readings
 * to the activity's sensor listener, and speak answers the recognizer intent that a flip started.
 * Tests check the sorted app list, that turning upside down prompts for speech once until the
 * device is upright again, how spoken words pick an app, and when the listener is removed.
 */
package com.ag.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.RecognizerIntent;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication( );
    /**
     * The shadow package manager lets install() register packages that the activity's
     * PackageManager queries will then see.
     */
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager( ));
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void installApps() {
        // The four packages cover the filters: one is flagged as a system app, one has no launcher
        // activity, and two plain apps are added out of alphabetical order so that sorting shows.
        install("com.example.zeta", "Zeta", 0, true);
        install("com.example.myapp", "My App", 0, true);
        install("com.example.myappwidget", "Widget", 0, false);
        install("com.example.systemmyapp", "System", ApplicationInfo.FLAG_SYSTEM, true);
        // Without an accelerometer the activity would have nothing to listen to;
        // flipStartsSpeechRecognizer counts the listener on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private void install(String packageName, String label, int flags, boolean launcher) {
        PackageInfo info = new PackageInfo( );
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo( );
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
        // Only launcher packages get a MAIN/LAUNCHER activity named packageName.Main, so a launch
        // intent resolves only for them.
        if (launcher) {
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Sends one reading with z at 0 and returns the activity it started, or null; reading it also
     * clears it from the queue.
     */
    private Intent orient(MainActivity activity, float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder( )
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, 0}).build( ));
        return shadowOf(activity).getNextStartedActivity( );
    }

    private Intent flip(MainActivity activity) {
        return orient(activity, 0, -9.8f);
    }

    private void speak(MainActivity activity, int resultCode, String words) {
        Intent data = new Intent( ).putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(words)));
        // receiveResult answers the recognizer intent that flip just started, so the activity must
        // still be armed for a flip.
        shadowOf(activity).receiveResult(flip(activity), resultCode, data);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup( ).get( );
    }

    private MainActivity paused() {
        return Robolectric.buildActivity(MainActivity.class).setup( ).pause( ).get( );
    }

    @Test
    public void startListsUserAppsSortedWithoutSystemApps() {
        // System is left out by its FLAG_SYSTEM, Widget stays although it has no launcher, and AI
        // App is not added by installApps.
        assertEquals("AI App\nMy App\nWidget\nZeta\n", start( ).textView1.getText( ).toString( ));
    }

    @Test
    public void flipStartsSpeechRecognizer() {
        // Pause, resume, pause and stop run before the count, so the listener is neither dropped
        // nor doubled by them; only destroy removes it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup( ).pause( ).resume( ).pause( ).stop( );
        MainActivity activity = controller.get( );
        assertEquals(1, shadowOf(sensors).getListeners( ).size( ));
        Intent intent = flip(activity);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction( ));
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(activity.getString(R.string.speech_prompt), intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        controller.destroy( );
        assertTrue(shadowOf(sensors).getListeners( ).isEmpty( ));
    }

    @Test
    public void speakLaunchesMatchingApps() {
        MainActivity activity = paused( );
        speak(activity, Activity.RESULT_OK, "My App");
        // The words appear lowercased with the space removed, and only com.example.myapp starts
        // although two other package names contain myapp.
        assertEquals("myapp", activity.textView2.getText( ).toString( ));
        assertTrue(ShadowToast.showedToast("Launching My App"));
        assertEquals("com.example.myapp", shadowOf(activity).getNextStartedActivity( ).getComponent( ).getPackageName( ));
    }

    @Test
    public void startUpsideDownToasts() {
        shadowOf(ShadowDisplay.getDefaultDisplay( )).setRotation(Surface.ROTATION_180);
        start( );
        // The toast shows the rotation number; Surface.ROTATION_180 is 2.
        assertEquals("2", ShadowToast.getTextOfLatestToast( ));
    }

    @Test
    public void flipPromptsAgainOnlyAfterUprightAndToastsWithoutRecognizer() {
        MainActivity activity = paused( );
        assertNotNull(flip(activity));
        // Still inverted with x at 1, so there is no second prompt; the upright reading that
        // follows re-arms the flip without starting anything.
        assertNull(orient(activity, 1, -9.8f));
        assertNull(orient(activity, 0, 9.8f));
        // With checkActivities on, the recognizer intent no longer resolves, so the re-armed flip
        // starts nothing and toasts the not-supported text.
        shadowOf(RuntimeEnvironment.getApplication( )).checkActivities(true);
        assertNull(flip(activity));
        assertEquals(activity.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast( ));
    }

    @Test
    public void speakSkipsAppsWithoutLaunchIntentAndIgnoresCancel() {
        MainActivity activity = paused( );
        speak(activity, Activity.RESULT_OK, "widget");
        assertEquals("Launching Widget", ShadowToast.getTextOfLatestToast( ));
        // Widget has no launcher activity, so it is announced but nothing starts.
        assertNull(shadowOf(activity).getNextStartedActivity( ));
        // The upright reading re-arms the flip that speak needs.
        orient(activity, 0, 9.8f);
        speak(activity, Activity.RESULT_CANCELED, "zeta");
        // The canceled result leaves the previous words and launches nothing, although zeta would
        // match.
        assertEquals("widget", activity.textView2.getText( ).toString( ));
        assertNull(shadowOf(activity).getNextStartedActivity( ));
    }
}
