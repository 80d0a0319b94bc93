/*
 * Runs a two-way Malay and English translator screen. onCreate builds the views, updates a launch
 * counter, loads two offline CSV dictionaries, wires the buttons and may request an interstitial
 * ad. Each translate button starts an AsyncTask whose background thread calls malay_translate or
 * english_translate. Each method reads etInput and picks word-by-word offline lookup when there is
 * no Wi-Fi or mobile connection, a per-session cache, or an online request through translateText
 * after getAuth fetches a token. The result goes into the shared translatedTXT field, which the
 * task copies into tvOutput for the share and speech actions. Back shows a rate prompt once, then
 * posts a relaunch notification and finishes.
 */
package com.norvelin.malayenglishtranslator;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Translation extends AppCompatActivity implements InterstitialAdListener {
	private EditText etInput;
	private TextView tvOutput;
	/**
	 * The same object as this, set in init. The tasks, dialogs and speech callbacks reach the
	 * activity's fields and resources through it.
	 */
	private Translation ctx;
	/**
	 * Wall-clock time in milliseconds of the latest translate click, written by both button
	 * listeners.
	 */
	private long startTranslate = 0;
	private long endTranslate;
	/**
	 * Session cache of online results for malay_translate, keyed by the exact input text as typed.
	 */
	HashMap<String,String> transMapEnglish;
	/**
	 * Result slot shared by both translate methods. Each resets it to "" first and then builds or
	 * assigns the translation, and the calling task reads it straight after the method returns.
	 */
	private String translatedTXT = "";
	/**
	 * Records the path that produced the last result: 0 after offline lookup or the retried
	 * request, 5 when the first short-input request succeeds, 4 for a cache hit.
	 */
	private int typ = 0;
	private Button malay;
	private Button eng;
	private Boolean rate = false;
	private Boolean backClick = false;
	/**
	 * Static, so the ten-second spacing in loadAds holds across new instances of this activity in
	 * the same process. It is set when a loaded ad is shown.
	 */
	private static long lastAdTime;
	private int translateCount = 0;
	/**
	 * Filled only by loadTurkishLetters through start. isProbablyTurkishString checks each
	 * character against it.
	 */
	private ArrayList<String> turkishLetters;
	/**
	 * Lower-cased first CSV column mapped to the second column, from the to_malay.csv asset. It is
	 * used by malay_translate.
	 */
	private HashMap<String,String> offlineMapToMalay;
	/**
	 * Same layout as offlineMapToMalay, from to_english.csv, and used by english_translate.
	 */
	HashMap<String,String> offlineMapToEnglish;
	/**
	 * Session cache of online results for english_translate, keyed by the exact input text.
	 */
	HashMap<String,String> transMapMalay;
	/**
	 * Becomes true once a non-empty result is produced or served from a cache. Nothing shown here
	 * sets it back to false.
	 */
	private Boolean translated;
	private String access = "";
	/**
	 * Read once at class load and put in front of both service URLs in translateText and getAuth.
	 */
	private static final String URL_PREFIX_DEFAULT = System.getProperty ( "translator.prefix", "" );
	private ImageView ivMic;
	private ImageView ivShare;
	private LinearLayout llSpeakResult;
	private TextView tvSpeakResult;
	private TextToSpeech tts;
	private String text;
	HashMap<String,String> transMapFilip = new HashMap<String,String>();
	private InterstitialAd interstitialAd;
	/**
	 * Snapshot of etInput taken at the start of each translate call. It also serves as the cache
	 * key.
	 */
	private String inputTextString="";
	private TinyDB tinyDB;
	/**
	 * TinyDB key of the flag that records that the rate prompt has been shown.
	 */
	private String TINYDB_VALUE = "TinyDbValue";
	/**
	 * isMalay holds the direction of the last translation started: true after the Malay button,
	 * false after the English one. speakUp picks its voice locale from it.
	 */
	private boolean isMalay = false, isEnglish = false;

	/**
	 * Order matters: the layout must be set before init looks up views, and init must run before
	 * clickListeners uses them.
	 */
	@Override protected void onCreate ( @Nullable Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		Fabric.with ( this, new Crashlytics () );
		setContentView ( R.layout.new_interface );
		init ();
		clickListeners ();
		loadAds ();
	}

	/**
	 * Failures of the counter and of the dictionary load are swallowed. A missing asset leaves the
	 * maps empty or partly filled, and the offline path then copies words through untranslated.
	 */
	public void init () {
		llSpeakResult = findViewById ( R.id.llSpeak );
		eng = findViewById ( R.id.english );
		malay = findViewById ( R.id.turk );
		etInput = findViewById ( R.id.etInput );
		tvOutput = findViewById ( R.id.tvOutput );
		tvOutput.setTextIsSelectable ( true );
		ivMic = findViewById ( R.id.ivMic );
		ivShare = findViewById ( R.id.ivShare );
		tvSpeakResult = findViewById ( R.id.tvSpeakResult );
		ctx = this;
		turkishLetters = new ArrayList<String> ();
		offlineMapToMalay = new HashMap<String, String> ();
		transMapEnglish = new HashMap<String, String> ();
		translated = false;
		offlineMapToEnglish = new HashMap<String, String> ();
		transMapMalay = new HashMap<String, String> ();
		tinyDB = new TinyDB ( getApplicationContext () );
		try {
			accessCounter ();
		} catch (Exception e) {
		}
		try {
			loadOfflineDictionary ();
		} catch (Exception e) {
		}
	}

	/**
	 * An interstitial is requested only if more than 10,000 ms have passed since the last one was
	 * shown. lastAdTime starts at 0, so the first onCreate in a process requests one.
	 */
	public void loadAds () {
		if (System.currentTimeMillis () - lastAdTime > 10000) {
			loadInterstitialAd ();
		}
	}

	/**
	 * Until this runs, turkishLetters is empty and isProbablyTurkishString returns false for every
	 * input.
	 */
	public void start () {
		loadTurkishLetters ();
	}

	/**
	 * The to-Malay dictionary loads first. An exception there propagates and skips the to-English
	 * load.
	 */
	public void loadOfflineDictionary () throws Exception {
		loadOfflineDictionaryToMalay ();
		loadOfflineDictionaryToEnglish ();
	}

	public void loadTurkishLetters () {
		turkishLetters.add ( "ç" );
		turkishLetters.add ( "ğ" );
		turkishLetters.add ( "ı" );
		turkishLetters.add ( "ş" );
	}

	/**
	 * Reads to_english.csv line by line. The first field, lower-cased, becomes the key and the
	 * second becomes the value, each with double quotes stripped.
	 */
	public void loadOfflineDictionaryToEnglish () throws Exception {
		BufferedReader in = new BufferedReader ( new InputStreamReader ( getAssets ().open ( "to_english.csv" ) ) );
		// The first line is read and dropped as a header.
		String tmp = in.readLine ();
		while ((tmp = in.readLine ()) != null){
			try {
				// Only the first two comma-separated fields are used. A row with fewer than two
				// throws and is skipped by the catch, and a later row with the same key replaces
				// an earlier one. Example: the row "Rumah","house" stores the key rumah with the
				// value house.
				offlineMapToEnglish.put(tmp.split(",")[0].replace("\"", "").toLowerCase(), tmp.split(",")[1].replace("\"", ""));
			}	catch (Exception e){

			}
		}
		in.close ();
	}

	/**
	 * Same format and parsing as loadOfflineDictionaryToEnglish, filling offlineMapToMalay.
	 */
	public void loadOfflineDictionaryToMalay () throws Exception {
		BufferedReader in = new BufferedReader ( new InputStreamReader ( getAssets ().open ( "to_malay.csv" ) ) );
		String tmp = in.readLine ();
		while ((tmp = in.readLine ()) != null) {
			try {
				offlineMapToMalay.put ( tmp.split ( "," )[0].replace ( "\"", "" ).toLowerCase (), tmp.split ( "," )[1].replace ( "\"", "" ) );
			} catch (Exception e) {

			}
		}
		in.close ();
	}

	/**
	 * Keeps a launch count in the private file turktrans_count. When the file can be read, its
	 * first line becomes access and is incremented and written back, so a file holding 4 is
	 * rewritten as 5. When the read fails, the file is created holding 1 and access keeps its
	 * initial value, so the increment is skipped on that run.
	 */
	public void accessCounter () {
		String FILENAME = "turktrans_count";
		String accessStr = "1";
		try {
			BufferedReader in = new BufferedReader ( new InputStreamReader ( openFileInput ( FILENAME ) ) );
			access = in.readLine ();
			in.close ();
		} catch (Exception e) {
			// First launch, or an unreadable file: create the file with the starting value.
			try {
				OutputStreamWriter osw = new OutputStreamWriter ( openFileOutput ( FILENAME, Context.MODE_PRIVATE ) );
				osw.write ( accessStr );
				osw.flush ();
				osw.close ();
			} catch (Exception ee) {
				e.printStackTrace ();
			}
		}

		// Only a stored value of zero or more is incremented and saved.
		if (access != "" && Integer.parseInt ( access ) > -1) {
			access = (Integer.parseInt ( access ) + 1) + "";
			try {
				OutputStreamWriter osw = new OutputStreamWriter ( openFileOutput ( FILENAME, Context.MODE_PRIVATE ) );
				osw.write ( access );
				osw.flush ();
				osw.close ();
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
	}

	/**
	 * Attaches the handlers for share, microphone, speak and the two translate buttons. It must
	 * run after init has assigned the views.
	 */
	public void clickListeners () {
		ivShare.setOnClickListener ( new View.OnClickListener () {
			@Override public void onClick ( View view ) {
				// Empty output means nothing has been translated yet, so sharing is refused with a
				// toast.
				if (tvOutput.getText ().toString ().equals ( "" )) {
					Toast.makeText ( getApplicationContext (), "Translate your Words First then You can Share It", Toast.LENGTH_SHORT ).show ();
				} else {
					Intent sendIntent = new Intent ();
					sendIntent.setAction ( Intent.ACTION_SEND );
					sendIntent.putExtra ( Intent.EXTRA_TEXT, tvOutput.getText ().toString () );
					sendIntent.setType ( "text/plain" );
					startActivity ( Intent.createChooser ( sendIntent, getResources ().getString ( R.string.action_share ) ) );
				}
			}
		} );
		ivMic.setOnClickListener ( new View.OnClickListener () {
			@Override public void onClick ( View view ) {
				Toast.makeText ( Translation.this, "Speak up your Word", Toast.LENGTH_SHORT ).show ();
				promptSpeechInput ();
			}
		} );

		llSpeakResult.setOnClickListener ( new View.OnClickListener () {
			@Override public void onClick ( View view ) {
				speakUp ();
			}
		} );

		eng.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				if (etInput.getText ().toString ().equals ( "" )) {
					Toast.makeText ( Translation.this, R.string.empty_msg, Toast.LENGTH_SHORT ).show ();
				} else {
					ctx.startTranslate = System.currentTimeMillis ();
					try {
						// The English button translates Malay to English on a background task.
						// isMalay is set false right after execute returns, so speakUp uses the US
						// English voice.
						new englishTask ().execute ();
						isMalay = false;
					} catch (Exception e) {
						e.printStackTrace ();
					}
				}
			}
		} );
		malay.setOnClickListener ( new View.OnClickListener () {
			@Override public void onClick ( View view ) {
				if (etInput.getText ().toString ().equals ( "" )) {
					Toast.makeText ( Translation.this, R.string.empty_msg, Toast.LENGTH_SHORT ).show ();
				} else {
					startTranslate = System.currentTimeMillis ();
					try {
						// The Malay button translates English to Malay. Setting isMalay true makes
						// speakUp use the ms locale.
						new malayTask ().execute ();
						isMalay = true;
					} catch (Exception e) {
						e.printStackTrace ();
					}
				}
			}
		} );
	}

	/**
	 * Creates a fresh ad on each call with this activity as listener. onAdLoaded shows it as soon
	 * as it arrives.
	 */
	private void loadInterstitialAd () {
		interstitialAd = new InterstitialAd ( this, "YOUR_PLACEMENT_ID" );
		interstitialAd.setAdListener ( this );
		interstitialAd.loadAd ();
	}

	/**
	 * Load failures are ignored, and lastAdTime is left unchanged.
	 */
	@Override
	public void onError ( Ad ad, AdError adError ) {

	}

	@Override
	public void onAdLoaded ( Ad ad ) {
		// Recording the time here makes loadAds wait 10 seconds before the next request.
		interstitialAd.show ();
		lastAdTime = System.currentTimeMillis ();
	}

	@Override
	public void onAdClicked ( Ad ad ) {

	}

	@Override
	public void onLoggingImpression ( Ad ad ) {

	}

	@Override
	public void onInterstitialDisplayed ( Ad ad ) {

	}

	@Override
	public void onInterstitialDismissed ( Ad ad ) {

	}


	/**
	 * Shown when the store link can't be opened. The OK button only closes the dialog.
	 */
	public void showInternetAlert () {
		AlertDialog alertDialog = new AlertDialog.Builder ( this ).create ();
		alertDialog.setTitle ( "Error" );
		alertDialog.setMessage ( "You need an internet connection!" );
		alertDialog.setButton ( "OK", new DialogInterface.OnClickListener () {
			public void onClick ( DialogInterface dialog, int which ) {

			}
		} );
		alertDialog.setIcon ( R.drawable.ic_malya_small );
		alertDialog.show ();
	}

	/**
	 * The TinyDB flag is stored before the dialog appears, so the prompt shows once. Any later
	 * back press goes to the notification branch of rateAppDialog, whatever the user picks here.
	 */
	public void showRateAlert () {
		rate = true;
		tinyDB.putBoolean ( TINYDB_VALUE, true );
		AlertDialog.Builder builder = new AlertDialog.Builder ( this );
		builder.setTitle ( "Please rate this App!" )
				.setPositiveButton ( "YES", new DialogInterface.OnClickListener () {
					public void onClick ( DialogInterface d, int id ) {
						try {
							Intent myWebLink = new Intent ( android.content.Intent.ACTION_VIEW );
							// Opens the store page through the market: scheme. If no app handles
							// it, startActivity throws and the internet alert is shown instead.
							myWebLink.setData ( Uri.parse ( "market://details?id=com.norvelin.malayenglishtranslator" ) );
							ctx.startActivity ( myWebLink );

						} catch (Exception e) {
							ctx.showInternetAlert ();
						}

					}
				} )
				.setNegativeButton ( "NO", new DialogInterface.OnClickListener () {
					public void onClick ( DialogInterface d, int id ) {
						// Declining closes the activity.
						ctx.finish ();
					}
				} );
		builder.setIcon ( R.drawable.ic_malya_large );
		builder.show ();
	}

	/**
	 * super is not called, so back leaves the screen only through rateAppDialog's finish or the
	 * dialog's NO button.
	 */
	@Override
	public void onBackPressed () {
		rateAppDialog ();
		backClick = true;
	}

	/**
	 * Once the rate prompt has been shown, back posts a reminder notification and finishes. Before
	 * that, it shows the prompt.
	 */
	public void rateAppDialog () {
		if (tinyDB.getBoolean ( TINYDB_VALUE, false ) == true) {
			showNotification ();
			finish ();
		} else
			showRateAlert ();
	}

	/**
	 * Posts notification id 0 with a PendingIntent that reopens this activity. FLAG_CANCEL_CURRENT
	 * replaces any earlier intent, and auto-cancel removes the notification when tapped. Reusing
	 * id 0 replaces a previous post instead of stacking.
	 */
	private void showNotification () {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder ( this );
		// From Lollipop on, small icons are drawn as a silhouette from their alpha channel, so the
		// transparent variant is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setSmallIcon ( R.drawable.ic_small_transparent );
		} else {
			mBuilder.setSmallIcon ( R.drawable.ic_malya_large );
		}
		mBuilder.setLargeIcon( BitmapFactory.decodeResource( getResources(), R.drawable.ic_malya_small));
		mBuilder.setContentTitle ( "Malay English Translator" ) ;
		mBuilder.setContentText ( "Push to Start Again" );
		mBuilder.setAutoCancel ( true );
		Intent intent = new Intent ( this, Translation.class );
		PendingIntent pi = PendingIntent.getActivity ( this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
		mBuilder.setContentIntent ( pi );

		NotificationManager mNotificationManager = (NotificationManager) getSystemService ( Context.NOTIFICATION_SERVICE );
		mNotificationManager.notify ( 0, mBuilder.build () );
	}

	/**
	 * Translates etInput from Malay to English into translatedTXT. Without a network, each
	 * space-separated word goes through offlineMapToEnglish. With one, a cached result for the
	 * exact input is reused or the service is called.
	 */
	public void english_translate () throws Exception {
		inputTextString = etInput.getText ().toString ();
		translatedTXT = "";
		typ = 0;
		Log.i ( "TRANSLATE", inputTextString );
		if (haveNetworkConnection () == false) {
			// Newlines become spaces so words on separate lines are looked up separately. Each
			// extra space yields an empty token that adds one more space to the output.
			String tmp = inputTextString.replace ( "\n", " " );
			String[] tmps = tmp.split ( " " );
			for (int i = 0; i < tmps.length; i++) {
				// The lookup key drops , . ! ? anywhere in the word and is lower-cased, so
				// "Rumah," and "rumah" share an entry.
				String key = tmps[i].replace ( ",", "" ).replace ( ".", "" ).replace ( "!", "" )
						.replace ( "?", "" ).toLowerCase ();
				String check = offlineMapToEnglish.get ( key );
				if (check != null && check != "") {
					translatedTXT += check;
					// Only one trailing mark is kept, tested in the order ? ! . , and a word
					// ending in a mark gets no space after it. Example: "apa?" becomes the entry
					// for apa followed by "?", while "hai" becomes its entry plus a space.
					if (tmps[i].endsWith ( "?" ))
						translatedTXT += "?";
					else if (tmps[i].endsWith ( "!" ))
						translatedTXT += "!";
					else if (tmps[i].endsWith ( "." ))
						translatedTXT += ".";
					else if (tmps[i].endsWith ( "," ))
						translatedTXT += ",";
					else
						translatedTXT += " ";
					continue;
				}
				// No entry: the word is kept as typed, in its original case, minus those marks,
				// with the same trailing-mark rule.
				translatedTXT += tmps[i].replace ( ",", "" ).replace ( ".", "" ).replace ( "!", "" ).replace ( "?", "" );
				if (tmps[i].endsWith ( "?" ))
					translatedTXT += "?";
				else if (tmps[i].endsWith ( "!" ))
					translatedTXT += "!";
				else if (tmps[i].endsWith ( "." ))
					translatedTXT += ".";
				else if (tmps[i].endsWith ( "," ))
					translatedTXT += ",";
				else
					translatedTXT += " ";
			}
		} else if (transMapMalay.containsKey ( inputTextString ) == false) {
			// The text is always sent URL-encoded. Inputs of 35 characters or fewer get a second
			// attempt when the first yields "". For example, a 40-character sentence is sent
			// once.
			String rawText = URLEncoder.encode ( inputTextString );
			rawText = rawText.replaceAll ( " ", "%20" ).replaceAll ( "\n", "%20" );
			String tmp = "";
			Log.i ( "TRANSLATELOG", "MYTRANSLATE START" );
			if (inputTextString.length () <= 35) {
				tmp = translateText ( rawText, "ms", "en" );
			}
			Log.i ( "TRANSLATELOG", "MYTRANSLATE RESULT: " + tmp );
			if (tmp.equals ( "" )) {
				// The second request reuses the encoded text. Its result has &#39; and &quot;
				// replaced by an apostrophe before it is cached.
				rawText = translateText ( rawText, "ms", "en" );
				Log.i ( "TRANSLATE", rawText );
				translatedTXT = rawText;
				translatedTXT = translatedTXT.replaceAll ( "&#39;", "'" );
				translatedTXT = translatedTXT.replaceAll ( "&quot;", "'" );
				// Only non-empty results are cached, so an empty reply leads to a new request on
				// the next click.
				if (rawText.length () > 0)
					transMapMalay.put ( inputTextString, translatedTXT );
				if (rawText.length () > 0)
					translated = true;
			} else {
				translatedTXT = tmp;
				if (tmp.length () > 0)
					translated = true;
				if (tmp.length () > 0)
					transMapMalay.put ( inputTextString, tmp );
				typ = 5;
			}
		} else if (transMapMalay.containsKey ( inputTextString ) == true) {
			// Served from the session cache without a request. The cache lives only as long as
			// this activity instance.
			Log.i ( "Trans: ", "Cache" );
			String tmp = transMapMalay.get ( inputTextString );
			translatedTXT = tmp;
			if (tmp.length () > 0)
				translated = true;
			typ = 4;
		} else if (offlineMapToEnglish.containsKey ( inputTextString.toLowerCase () ) == true) {
			String tmp = offlineMapToEnglish.get ( inputTextString.toLowerCase () );
			translatedTXT = tmp;
			typ = 9;
		}
	}

	/**
	 * Mirror of english_translate for English to Malay, using offlineMapToMalay and
	 * transMapEnglish. Besides a cache hit, an input matching a whole offlineMapToMalay key,
	 * ignoring case, skips the online request.
	 */
	public void malay_translate () throws Exception {
		inputTextString = etInput.getText ().toString ();
		translatedTXT = "";
		typ = 0;
		Log.i ( "TRANSLATE", inputTextString );
		if (haveNetworkConnection () == false) {
			// Same tokenising as the Malay→English offline path, but looked up in
			// offlineMapToMalay.
			String tmp = inputTextString.replace ( "\n", " " );
			String[] tmps = tmp.split ( " " );
			for (int i = 0; i < tmps.length; i++) {
				String key = tmps[i].replace ( ",", "" ).replace ( ".", "" ).replace ( "!", "" )
						.replace ( "?", "" ).toLowerCase ();
				String check = offlineMapToMalay.get ( key );
				if (check != null && check != "") {
					translatedTXT += check;
					if (tmps[i].endsWith ( "?" ))
						translatedTXT += "?";
					else if (tmps[i].endsWith ( "!" ))
						translatedTXT += "!";
					else if (tmps[i].endsWith ( "." ))
						translatedTXT += ".";
					else if (tmps[i].endsWith ( "," ))
						translatedTXT += ",";
					else
						translatedTXT += " ";
					continue;
				}
				translatedTXT += tmps[i].replace ( ",", "" ).replace ( ".", "" ).replace ( "!", "" ).replace ( "?", "" );
				if (tmps[i].endsWith ( "?" ))
					translatedTXT += "?";
				else if (tmps[i].endsWith ( "!" ))
					translatedTXT += "!";
				else if (tmps[i].endsWith ( "." ))
					translatedTXT += ".";
				else if (tmps[i].endsWith ( "," ))
					translatedTXT += ",";
				else
					translatedTXT += " ";
			}
		} else if (transMapEnglish.containsKey ( inputTextString ) == false && offlineMapToMalay.containsKey ( inputTextString.toLowerCase () ) == false) {
			// Reached only when the text is neither cached nor a whole dictionary key. For
			// example, "Good Morning" matching a key "good morning" is answered from the
			// dictionary branch below instead.
			String rawText = URLEncoder.encode ( inputTextString );
			rawText = rawText.replaceAll ( " ", "%20" ).replaceAll ( "\n", "%20" );
			String tmp = "";
			Log.i ( "TRANSLATELOG", "MYTRANSLATE START" );
			if (inputTextString.length () <= 35) {
				tmp = translateText ( rawText, "en", "ms" );
			}
			Log.i ( "TRANSLATELOG", "MYTRANSLATE RESULT: " + tmp );
			if (tmp.equals ( "" )) {
				// Retry with the same encoded text, following the same steps as english_translate.
				rawText = translateText ( rawText, "en", "ms" );
				Log.i ( "TRANSLATE", rawText );
				translatedTXT = rawText;
				translatedTXT = translatedTXT.replaceAll ( "&#39;", "'" );
				translatedTXT = translatedTXT.replaceAll ( "&quot;", "'" );
				if (rawText.length () > 0)
					transMapEnglish.put ( inputTextString, translatedTXT );
				if (rawText.length () > 0)
					translated = true;
			} else {
				translatedTXT = tmp;
				if (tmp.length () > 0)
					translated = true;
				if (tmp.length () > 0)
					transMapEnglish.put ( inputTextString, tmp );
				typ = 5;
			}
		} else if (transMapEnglish.containsKey ( inputTextString ) == true) {
			Log.i ( "Trans: ", "Cache" );
			String tmp = transMapEnglish.get ( inputTextString );
			translatedTXT = tmp;
			if (tmp.length () > 0)
				translated = true;
			typ = 4;
		} else if (offlineMapToMalay.containsKey ( inputTextString.toLowerCase () ) == true) {
			// Whole-input dictionary hit. translated is left unchanged on this path, and nothing
			// is cached.
			String tmp = offlineMapToMalay.get ( inputTextString.toLowerCase () );
			translatedTXT = tmp;
			typ = 9;
		}
	}

	/**
	 * Returns the text between the first '>' and the next '<' of the service's XML reply, or ""
	 * for an empty or unreadable reply.
	 * inputText goes into the query string as given, so the caller decides whether it is
	 * URL-encoded. The token from getAuth is sent as "Bearer <token>" in the appid parameter with
	 * spaces written as %20.
	 */
	public static String translateText ( String inputText, String from, String to ) {
		// A fresh token is requested on every call, so each translation makes two HTTP requests.
		String auth = getAuth ();
		String resultTmp = "";
		try {
			// Any network or read failure is swallowed here, so resultTmp stays empty and the
			// parse below returns "".
			URL url = new URL ( URL_PREFIX_DEFAULT + "https://api.microsofttranslator.com/v2/http.svc/Translate?appid=" + ("Bearer " + auth).replaceAll ( " ", "%20" ).replaceAll ( "\n", "%20" ) + "&text=" + inputText + "&to=" + to );
			URLConnection connection = url.openConnection ();
			BufferedReader in = new BufferedReader (
					new InputStreamReader ( connection.getInputStream () ) );
			String inputLine;
			// Lines are joined without separators before the parse below.
			while ((inputLine = in.readLine ()) != null) {
				resultTmp += inputLine;
			}
			in.close ();
		} catch (Exception e) {
		}
		// Take the text between the first '>' and the following '<' of the XML response, or ""
		// when the reply has no such '<'
		String afterTag = resultTmp.substring ( resultTmp.indexOf ( ">" ) + 1, resultTmp.length () );
		// Example: the reply <string>Selamat pagi</string> gives afterTag "Selamat pagi</string>"
		// and returns "Selamat pagi". An empty reply has indexOf(">") equal to -1, so afterTag is
		// the whole empty string and "" is returned.
		return afterTag.indexOf ( "<" ) < 0 ? "" : afterTag.substring ( 0, afterTag.indexOf ( "<" ) );
	}

	/**
	 * Each character is lower-cased on its own before the lookup, so "Ş" matches "ş". It returns
	 * true on the first match count above zero, and false for an empty string.
	 */
	public Boolean isProbablyTurkishString ( String ing ) {
		int num = ing.length ();
		int countapp = 0;
		for (int i = 0; i < ing.length (); i++) {
			String ins = new String ( ing.charAt ( i ) + "" ).toLowerCase ();
			if (turkishLetters.contains ( ins ))
				countapp++;
		}
		return countapp > 0;
	}

	/**
	 * Starts the system recogniser with request code 100 in the device's default locale, not the
	 * chosen translation direction. The result arrives in onActivityResult.
	 */
	public void promptSpeechInput () {
		Intent intent = new Intent ( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
		intent.putExtra ( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
		intent.putExtra ( RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault () );
		intent.putExtra ( RecognizerIntent.EXTRA_PROMPT, "Record" );
		try {
			startActivityForResult ( intent, 100 );
		} catch (ActivityNotFoundException a) {
			Toast.makeText ( getApplicationContext (), "Speech not supported",
					Toast.LENGTH_SHORT ).show ();
		}
	}

	/**
	 * Receiving speech input
	 * */
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult ( requestCode, resultCode, data );

		switch (requestCode) {
			case 100: {
				// Only the top recognition hit is placed into etInput. Nothing is translated until
				// a button is pressed.
				if (resultCode == RESULT_OK && null != data) {

					ArrayList<String> result = data
							.getStringArrayListExtra ( RecognizerIntent.EXTRA_RESULTS );
					etInput.setText ( result.get ( 0 ) );
				}
				break;
			}

		}
	}

	/**
	 * Runs malay_translate off the UI thread. Exceptions are dropped, and the shared translatedTXT
	 * field is copied as soon as it is done, so a task started later can't change what is shown.
	 */
	private class malayTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private String output;

		public malayTask () {
			dialog = new ProgressDialog ( ctx );
		}

		@Override
		protected void onPreExecute () {
			// Only this button is disabled while the task runs. Both tasks write the same
			// translatedTXT field, and each shows its own copy of it.
			malay.setEnabled ( false );
			// The label switches to the working text until onPostExecute restores the button's own
			// label.
			malay.setText ( ctx.getResources ().getString ( R.string.trans_name ) );
		}

		@Override
		protected void onProgressUpdate ( Void... arg ) {
		}

		@Override
		protected void onPostExecute ( Void result ) {
			malay.setEnabled ( true );
			malay.setText ( ctx.getResources ().getString ( R.string.turk_name ) );
			tvOutput.setText ( String.valueOf ( output ) );
		}

		@Override
		protected Void doInBackground ( Void... arg ) {
			try {
				ctx.malay_translate ();
			} catch (Exception e) {
			}
			// Copied on the background thread right after the call, before onPostExecute runs on
			// the UI thread.
			output = ctx.translatedTXT;
			return null;
		}
	}

	/**
	 * Counterpart of malayTask for english_translate. The output view shows what translatedTXT
	 * held when english_translate was done.
	 */
	private class englishTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private String output;

		public englishTask () {
			dialog = new ProgressDialog ( ctx );
		}

		@Override
		protected void onPreExecute () {
			// Only the English button is disabled, so the Malay button stays usable during the
			// request.
			eng.setEnabled ( false );
			eng.setText ( ctx.getResources ().getString ( R.string.trans_name ) );
		}

		@Override
		protected void onProgressUpdate ( Void... arg ) {
		}

		@Override
		protected void onPostExecute ( Void result ) {
			eng.setEnabled ( true );
			eng.setText ( ctx.getResources ().getString ( R.string.eng_name ) );
			tvOutput.setText ( String.valueOf ( output ) );
		}

		@Override
		protected Void doInBackground ( Void... arg ) {
			try {
				ctx.english_translate ();
			} catch (Exception e) {
			}
			// Same copy step as in malayTask, taken before the UI-thread update.
			output = ctx.translatedTXT;
			return null;
		}
	}

	/**
	 * POSTs an empty body to the token endpoint with the subscription key header. On HTTP 200 it
	 * returns the response body, which translateText sends as the bearer token. Any other status
	 * or an exception returns "".
	 */
	public static String getAuth () {
		String result = "";
		try {

			String charset = "UTF-8";

			String url = URL_PREFIX_DEFAULT + "https://api.cognitive.microsoft.com/sts/v1.0/issueToken";
			HttpURLConnection connection = (HttpURLConnection) new URL ( url ).openConnection ();
			connection.setRequestProperty ( "Content-Type", "Content-Type: application/json" );
			connection.setRequestProperty ( "Accept", "application/jw" );
			connection.setRequestProperty ( "Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY" );
			connection.setRequestMethod ( "POST" );
			// setDoOutput together with closing the empty writer sends the POST with no body
			// before the response code is read.
			connection.setDoOutput ( true );
			OutputStreamWriter writer = new OutputStreamWriter ( connection.getOutputStream () );
			writer.flush ();
			writer.close ();
			if (connection.getResponseCode () == HttpURLConnection.HTTP_OK) { // 200
				BufferedReader reader = new BufferedReader ( new InputStreamReader ( connection.getInputStream (), charset ) );
				String inputLine;
				StringBuffer res = new StringBuffer ();
				while ((inputLine = reader.readLine ()) != null) {
					res.append ( inputLine );
				}
				reader.close ();
				return res.toString ();
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns true if any network reported as WIFI or MOBILE is connected, and other types are not
	 * counted. An exception leaves both flags false, so the translate methods take the offline
	 * path.
	 */
	private boolean haveNetworkConnection () {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService ( Context.CONNECTIVITY_SERVICE );
			NetworkInfo[] netInfo = cm.getAllNetworkInfo ();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName ().equalsIgnoreCase ( "WIFI" ))
					if (ni.isConnected ())
						haveConnectedWifi = true;
				if (ni.getTypeName ().equalsIgnoreCase ( "MOBILE" ))
					if (ni.isConnected ())
						haveConnectedMobile = true;
			}
		} catch (Exception e) {
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Creates a new TextToSpeech engine on each tap. Speech starts only in onInit once the engine
	 * is ready, with the ms locale after a to-Malay translation and Locale.US otherwise.
	 */
	private void speakUp () {
		if (tvOutput.getText ().toString ().equals ( "" )) {
			Toast.makeText ( getApplicationContext (), "Please Translate Somwthing than try Speaking Up", Toast.LENGTH_SHORT ).show ();
		} else {
			if (isMalay) {
				tts = new TextToSpeech ( this, new TextToSpeech.OnInitListener () {
					@Override
					public void onInit ( int status ) {
						if (status == TextToSpeech.SUCCESS) {

							Locale locale = new Locale ( "ms" );
							int result = tts.setLanguage ( locale );
							// If the Malay voice data is missing or unsupported, the error is only
							// logged and nothing is spoken.
							if (result == TextToSpeech.LANG_MISSING_DATA ||
									result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e ( "error", "This Language is not supported" );
							} else {
								// The Malay branch disables the speak control and shows the
								// working label until ConvertTextToSpeech restores them. The
								// English branch goes straight to speaking.
								llSpeakResult.setEnabled ( false );
								tvSpeakResult.setText ( ctx.getResources ().getString ( R.string.trans_name ) );
								ConvertTextToSpeech ();
							}
						} else
							Log.e ( "error", "Initialization Failed!" );
					}
				} );
			} else {
				tts = new TextToSpeech ( this, new TextToSpeech.OnInitListener () {
					@Override
					public void onInit ( int status ) {

						if (status == TextToSpeech.SUCCESS) {
							int result = tts.setLanguage ( Locale.US );
							if (result == TextToSpeech.LANG_MISSING_DATA ||
									result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e ( "error", "This Language is not supported" );
							} else {
								ConvertTextToSpeech ();
							}
						} else
							Log.e ( "error", "Initialization Failed!" );

					}
				} );
			}
		}


	}

	/**
	 * Speaks the current output with QUEUE_FLUSH, dropping anything still queued, then re-enables
	 * the speak control and resets its label. speak returns once the text is queued, so the
	 * control comes back while speech may still be playing.
	 */
	private void ConvertTextToSpeech () {
		text = tvOutput.getText ().toString ();
		// An empty output is replaced by a fixed message before speaking.
		if (text == null || "".equals ( text )) {
			text = "Content not available";
			tts.speak ( text, TextToSpeech.QUEUE_FLUSH, null );
			llSpeakResult.setEnabled ( true );
			tvSpeakResult.setText ( ctx.getResources ().getString ( R.string.speak_button ) );
		} else {
			tts.speak ( text, TextToSpeech.QUEUE_FLUSH, null );
			llSpeakResult.setEnabled ( true );
			tvSpeakResult.setText ( ctx.getResources ().getString ( R.string.speak_button ) );
		}

	}

}
