/*
 * The helpers run in a fixed order: serve, then online, then launch, then tap. TranslationTest
 * imports the same static helpers and fields. server outlives every test in the JVM, so the prefix
 * it sets once stays valid. Each launch installs a fresh paused executor, so a click's AsyncTask
 * only runs when tap calls runAll. run asserts nothing and only prints what it saw.
 */
package com.norvelin.malayenglishtranslator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The README's start command: runs the app under Robolectric, its host here, doing the host's and
 * the user's part. It starts the stand-in translator service and points the app at it, launches
 * Translation through the manifest's launcher intent, types -Dtext, taps the button that -Dtap
 * names (english or turk) and prints what tvOutput shows and the latest toast. With -Donline=true
 * the host reports a connected network; else the app is offline. Surefire runs it only when
 * named: mvn -B test -Dtest=Start -Dtext="hello world" -Dtap=turk
 */
@RunWith ( RobolectricTestRunner.class )
public class Start {
	// Created once per JVM by serve; TranslationTest may stop it and put a new one on the same
	// port.
	static TranslatorServer server;
	// Replaced on every launch, so tasks queued by an earlier activity are never run by a later
	// tap.
	static PausedExecutorService background;

	@Test public void run () throws IOException {
		serve ();
		online ( Boolean.getBoolean ( "online" ) );
		Translation activity = launch ();
		// getIdentifier maps the -Dtap name to an id resource and returns 0 when no such id
		// exists.
		int button = activity.getResources ().getIdentifier ( System.getProperty ( "tap", "turk" ), "id", activity.getPackageName () );
		System.out.println ( "tvOutput: " + tap ( activity, button, System.getProperty ( "text", "" ) ) );
		System.out.println ( "toast: " + ShadowToast.getTextOfLatestToast () );
	}

	/** Starts the stand-in once and sets the prefix, before Translation is first loaded. */
	static void serve () throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port; prefix then reads back the one actually
			// bound.
			server = new TranslatorServer ( 0 );
			System.setProperty ( "translator.prefix", server.prefix () );
		}
	}

	/** The host's network: Robolectric's (a connected mobile one, a Wi-Fi one not connected), or none. */
	static void online ( boolean connected ) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication ().getSystemService ( Context.CONNECTIVITY_SERVICE );
		shadowOf ( manager ).setDefaultNetworkActive ( connected );
		if (connected) {
			// Robolectric's NetworkInfo has no type name; a device names each by its type.
			for (NetworkInfo info : manager.getAllNetworkInfo ())
				ReflectionHelpers.setField ( info, "mTypeName", info.getType () == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE" );
		}
	}

	static Translation launch () {
		Context app = RuntimeEnvironment.getApplication ();
		Intent intent = app.getPackageManager ().getLaunchIntentForPackage ( app.getPackageName () );
		// overrideExecutor sends every AsyncTask.execute to this paused executor, so nothing
		// started by a click runs until runAll.
		background = new PausedExecutorService ();
		ShadowPausedAsyncTask.overrideExecutor ( background );
		// setup takes the activity through create, start, postCreate, resume and visible, so its
		// views are ready for findViewById and clicks.
		return Robolectric.buildActivity ( Translation.class, intent ).setup ().get ();
	}

	/** Types text into etInput, taps the view with the given id, lets the background task and the main looper finish and returns tvOutput. */
	static String tap ( Translation activity, int id, String text ) {
		((EditText) activity.findViewById ( R.id.etInput )).setText ( text );
		activity.findViewById ( id ).performClick ();
		// runAll runs the background work, which posts its result step to the main looper, so the
		// idle must come second or tvOutput would still be stale.
		background.runAll ();
		shadowOf ( Looper.getMainLooper () ).idle ();
		return ((TextView) activity.findViewById ( R.id.tvOutput )).getText ().toString ();
	}
}
