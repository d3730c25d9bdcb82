/*
 * Lists the device's non-system apps by label and launches apps by voice. Turning the phone upside
 * down starts speech recognition. The spoken text is lowercased and stripped of whitespace, then
 * matched as a substring against package names, and each matching package that has a launch intent
 * is started. getPackages fills the three lists together, so packageNames and unsortedAppNames
 * share indices while appNames is sorted only for display.
 */
package com.ag.aiapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    TextView textView1;
    TextView textView2;

    /**
     * Keeps insertion order so index i pairs with packageNames.get(i); appNames loses that pairing
     * once sorted.
     */
    List<String> unsortedAppNames = new ArrayList<String>( );
    List<String> appNames = new ArrayList<String>( );
    List<String> packageNames = new ArrayList<String>( );

    private final int REQ_CODE_SPEECH_INPUT = 100;
    final int ORIENTATION_180 = Surface.ROTATION_180;

    /**
     * Both flags are set when a prompt starts and cleared together when the device is upright
     * again; the listener prompts only while both are false.
     */
    Boolean stop = false;
    Boolean past = false;
    OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getRotation returns one of the Surface.ROTATION_ constants, and only the 180-degree case
        // shows a toast.
        int screenOrientation = getWindowManager( )
                .getDefaultDisplay( ).getRotation( );

        switch (screenOrientation) {
            case (ORIENTATION_180):
                Toast.makeText(this, "2", Toast.LENGTH_SHORT).show( );
                break;
        }

        textView1 = findViewById(R.id.textview1);
        textView2 = findViewById(R.id.textview2);
        getPackages( );
    }

    public void getPackages() {
        // Flags of 0 request no extra package details, since only applicationInfo and packageName
        // are read.
        List<PackageInfo> packList = getPackageManager( ).getInstalledPackages(0);
        int i;

        for (i = 0; i < packList.size( ); i++) {
            PackageInfo packInfo = packList.get(i);
            // A clear FLAG_SYSTEM bit keeps apps outside the system image, so flags of 0 pass and
            // system packages are skipped.
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appName = packInfo.applicationInfo.loadLabel(getPackageManager( )).toString( ); // gets app name
                packageNames.add(packInfo.packageName);
                appNames.add(appName);
                unsortedAppNames.add(appName);
            }
        }
        // Uses String natural order, which is case-sensitive, so "Zoo" sorts before "apple".
        Collections.sort(appNames);
        // Cleared first so each name is appended on its own line to an empty view.
        textView1.setText("");
        for (i = 0; i < appNames.size( ); i++) {
            textView1.append(appNames.get(i) + "\n");
        }
    }

    private void promptSpeechInput() {
        // Set before launching so orientation events that are still upside down do not start a
        // second prompt.
        stop = true;
        past = true;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault( ));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // The recognizer's answer comes back to onActivityResult under request code 100.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext( ),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show( );
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first hypothesis is used, so "My Maps" becomes "mymaps".
                    textView2.setText(result.get(0).toLowerCase( ).replaceAll("\\s", ""));
                    for (int i = 0; i < appNames.size( ); i++) {
                        // Matches package names, not labels, so "maps" matches "com.example.maps".
                        // An empty spoken string would match every package.
                        if (packageNames.get(i).toLowerCase( ).contains(textView2.getText( ).toString( ).toLowerCase( ).replaceAll("\\s", ""))) {

                            Toast.makeText(this, "Launching " + unsortedAppNames.get(i), Toast.LENGTH_SHORT).show( );
                            Intent intent = getPackageManager( ).getLaunchIntentForPackage(packageNames.get(i));
                            // packages without a launcher activity have no launch intent
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause( );

        // turning the device upside down starts speech input; holding it upright again re-arms it
        disableOrientationListener( );
        // The listener uses the application context, so it keeps receiving orientation events
        // after the activity leaves the foreground.
        mOrientationListener = new OrientationEventListener(getApplicationContext( )) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The band from 141 to 209 degrees around 180 counts as upside down. Flat readings
                // of -1 fall into the reset branch below.
                if (orientation < 210 && orientation > 140 && stop != true && past != true) {
                    promptSpeechInput( );
                }
                // A reading above 300 or below 60 counts as upright and re-arms prompting, so each
                // upside-down turn prompts only once.
                if (orientation > 300 || orientation < 60) {
                    stop = false;
                    past = false;
                }
            }
        };
        // Without an orientation sensor the listener is never enabled, and voice prompting never
        // starts.
        if (mOrientationListener.canDetectOrientation( )) {
            mOrientationListener.enable( );
        }
    }

    @Override
    protected void onStop() {
        super.onStop( );

        // Replaces the listener built in onPause, disabling the old one first so only one listener
        // is active.
        disableOrientationListener( );
        mOrientationListener = new OrientationEventListener(getApplicationContext( )) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation < 210 && orientation > 140 && stop != true && past != true) {
                    promptSpeechInput( );
                }
                if (orientation > 300 || orientation < 60) {
                    stop = false;
                    past = false;
                }
            }
        };
        if (mOrientationListener.canDetectOrientation( )) {
            mOrientationListener.enable( );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy( );
        // Stops the listener so it no longer calls promptSpeechInput after the activity is
        // destroyed.
        disableOrientationListener( );
    }

    private void disableOrientationListener() {
        // The null check covers the first onPause, when no listener has been created yet.
        if (mOrientationListener != null) {
            mOrientationListener.disable( );
        }
    }
}
