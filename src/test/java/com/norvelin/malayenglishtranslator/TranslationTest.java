package com.norvelin.malayenglishtranslator;

import static com.norvelin.malayenglishtranslator.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith ( RobolectricTestRunner.class )
public class TranslationTest {
	@Before public void setUp () throws Exception {
		// serve starts the server only on its first call, so later tests reuse the same one.
		serve ();
		online ( false );
	}

	// Reads only the first line of the app's private turktrans_count file, which these tests
	// expect to hold the launch count as text.
	private static String count ( Activity activity ) throws Exception {
		return new BufferedReader ( new InputStreamReader ( activity.openFileInput ( "turktrans_count" ) ) ).readLine ();
	}

	@Test public void launchShowsTheScreenAndCountsLaunches () throws Exception {
		Translation first = launch ();
		for (int id : new int[] { R.id.etInput, R.id.english, R.id.turk, R.id.tvOutput, R.id.ivMic, R.id.ivShare, R.id.llSpeak, R.id.tvSpeakResult })
			assertNotNull ( first.findViewById ( id ) );
		assertEquals ( "1", count ( first ) );
		// A second launch in the same test reads 2, so the count survives from one activity to the
		// next.
		assertEquals ( "2", count ( launch () ) );
	}

	@Test public void emptyInputStartsNoTranslation () {
		Translation activity = launch ();
		for (int id : new int[] { R.id.english, R.id.turk }) {
			ShadowToast.reset ();
			activity.findViewById ( id ).performClick ();
			assertEquals ( activity.getString ( R.string.empty_msg ), ShadowToast.getTextOfLatestToast () );
			// An empty paused executor proves the click started no AsyncTask, not just that
			// tvOutput stayed empty.
			assertFalse ( background.hasQueuedTasks () );
		}
	}

	@Test public void shareSendsTheOutput () {
		Translation activity = launch ();
		activity.findViewById ( R.id.ivShare ).performClick ();
		assertEquals ( "Translate your Words First then You can Share It", ShadowToast.getTextOfLatestToast () );
		// With nothing translated, share starts no activity at all.
		assertNull ( shadowOf ( activity ).getNextStartedActivity () );

		// tap returns the translated text, which the share intent must carry unchanged.
		String output = tap ( activity, R.id.english, "saya makan nasi" );
		activity.findViewById ( R.id.ivShare ).performClick ();
		Intent chooser = shadowOf ( activity ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_CHOOSER, chooser.getAction () );
		// The chooser wraps the real send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra ( Intent.EXTRA_INTENT );
		assertEquals ( Intent.ACTION_SEND, send.getAction () );
		assertEquals ( "text/plain", send.getType () );
		assertEquals ( output, send.getStringExtra ( Intent.EXTRA_TEXT ) );
	}

	@Test public void voiceInputFillsTheField () {
		Translation activity = launch ();
		activity.findViewById ( R.id.ivMic ).performClick ();
		ShadowActivity.IntentForResult asked = shadowOf ( activity ).getNextStartedActivityForResult ();
		assertEquals ( RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction () );
		assertEquals ( 100, asked.requestCode );
		Intent result = new Intent ().putStringArrayListExtra ( RecognizerIntent.EXTRA_RESULTS, new ArrayList<> ( Arrays.asList ( "apa khabar", "apa kabar" ) ) );
		// receiveResult delivers the result to the activity's onActivityResult; of the two
		// recognised phrases only the first ends up in etInput.
		shadowOf ( activity ).receiveResult ( asked.intent, Activity.RESULT_OK, result );
		assertEquals ( "apa khabar", ((EditText) activity.findViewById ( R.id.etInput )).getText ().toString () );
	}

	@Test public void firstBackAsksForARating () {
		Translation activity = launch ();
		activity.onBackPressed ();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ( "Please rate this App!", shadowOf ( rate ).getTitle () );
		// The flag is already stored when the dialog appears, before any button is tapped.
		assertTrue ( PreferenceManager.getDefaultSharedPreferences ( activity ).getBoolean ( "TinyDbValue", false ) );

		rate.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		// Dialog button clicks are handled through a message on the main looper, so idle is needed
		// before the started intent shows up.
		shadowOf ( Looper.getMainLooper () ).idle ();
		assertEquals ( "market://details?id=com.norvelin.malayenglishtranslator", shadowOf ( activity ).getNextStartedActivity ().getDataString () );

		// From here startActivity throws when no activity resolves the intent, as on a device with
		// no store app, and the app answers with the connection-error dialog.
		shadowOf ( RuntimeEnvironment.getApplication () ).checkActivities ( true );
		rate.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		shadowOf ( Looper.getMainLooper () ).idle ();
		assertEquals ( "You need an internet connection!", shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).getMessage () );

		assertFalse ( activity.isFinishing () );
		// Neither positive tap finished the activity; only the negative button does.
		rate.getButton ( DialogInterface.BUTTON_NEGATIVE ).performClick ();
		shadowOf ( Looper.getMainLooper () ).idle ();
		assertTrue ( activity.isFinishing () );
	}

	@Test public void laterBackPostsANotificationAndFinishes () {
		// This first back press stores the rating flag, so the second activity's back press
		// finishes at once with no dialog.
		launch ().onBackPressed ();
		Translation activity = launch ();
		activity.onBackPressed ();
		assertTrue ( activity.isFinishing () );
		NotificationManager manager = (NotificationManager) activity.getSystemService ( Context.NOTIFICATION_SERVICE );
		Notification notification = shadowOf ( manager ).getNotification ( 0 );
		assertEquals ( "Push to Start Again", notification.extras.getString ( Notification.EXTRA_TEXT ) );
		// The notification's PendingIntent must target Translation, so tapping it reopens the app.
		assertEquals ( Translation.class.getName (), shadowOf ( notification.contentIntent ).getSavedIntent ().getComponent ().getClassName () );
	}

	@Test public void offlineTranslatesBothWays () {
		Translation activity = launch ();
		// Offline, the expected Malay output is lower case even when the English input starts with
		// a capital.
		assertEquals ( "I eat rice.", tap ( activity, R.id.english, "Saya makan nasi." ) );
		assertEquals ( "saya makan nasi.", tap ( activity, R.id.turk, "I eat rice." ) );
	}

	@Test public void offlineWordRules () {
		Translation activity = launch ();
		// Unknown words pass through, punctuation stays on its word, case does not matter, and a
		// known last word does not cut the output.
		assertEquals ( "I like xyz,friend!", tap ( activity, R.id.english, "SAYA suka xyz, Kawan!" ) );
		// The space after a question mark or comma is dropped, so "Who? This book." becomes
		// "siapa?ini buku.".
		assertEquals ( "siapa?ini buku.", tap ( activity, R.id.turk, "Who? This book." ) );
	}

	@Test public void onlineTranslatesThroughTheService () {
		online ( true );
		Translation activity = launch ();
		assertEquals ( "[en] apa khabar", tap ( activity, R.id.english, "apa khabar" ) );
		assertEquals ( "[ms] 1+1", tap ( activity, R.id.turk, "1+1" ) );
	}

	@Test public void onlineCacheDictionaryAndRefusal () throws Exception {
		online ( true );
		Translation activity = launch ();
		assertEquals ( "[ms] good night", tap ( activity, R.id.turk, "good night" ) );
		// Kept so the replacement server listens where the prefix set by serve already points.
		int port = server.port ();
		server.stop ();
		try {
			// With the server stopped, a text asked before still comes back, so the app must reuse
			// its earlier answer.
			assertEquals ( "[ms] good night", tap ( activity, R.id.turk, "good night" ) );
			// A new English text still translates word by word while the service is down.
			assertEquals ( "halo", tap ( activity, R.id.turk, "Hello" ) );
			// Malay to English has no such fallback: the output is empty.
			assertEquals ( "", tap ( activity, R.id.english, "selamat pagi" ) );
			assertEquals ( "", Translation.translateText ( "pagi", "ms", "en" ) );
		} finally {
			// Restarted in finally so later tests still find the service even when an assertion
			// above fails.
			server = new TranslatorServer ( port );
		}
	}

	@Test public void speakSaysTheOutputInMalay () {
		Translation activity = launch ();
		activity.findViewById ( R.id.llSpeak ).performClick ();
		assertEquals ( "Please Translate Somwthing than try Speaking Up", ShadowToast.getTextOfLatestToast () );
		// No TextToSpeech is created while there is nothing to speak.
		assertNull ( ShadowTextToSpeech.getLastTextToSpeechInstance () );

		String output = tap ( activity, R.id.turk, "I eat rice" );
		// Registers Malay with the shadow's available languages before the app asks for it.
		ShadowTextToSpeech.addLanguageAvailability ( new Locale ( "ms" ) );
		activity.findViewById ( R.id.llSpeak ).performClick ();
		ShadowTextToSpeech tts = shadowOf ( ShadowTextToSpeech.getLastTextToSpeechInstance () );
		// Fires the engine's init callback by hand; the asserts show the app sets Malay and speaks
		// only after it.
		tts.getOnInitListener ().onInit ( TextToSpeech.SUCCESS );
		assertEquals ( "ms", tts.getCurrentLanguage ().getLanguage () );
		assertEquals ( output, tts.getLastSpokenText () );
	}

	@Test public void adsKeepTheirGap () {
		launch ();
		// A launch straight after another leaves interstitialAd null; the field is read by
		// reflection.
		assertNull ( ReflectionHelpers.getField ( launch (), "interstitialAd" ) );
	}
}
