/*
 * Process-wide application object that keeps shared state in a string-keyed map and publishes
 * itself through a static instance set in onCreate. On start it keeps the platform crash handler
 * behind a pass-through handler and registers an "icy" URL stream handler. It then loads the saved
 * Radio and User from SharedPreferences, stored as Gson JSON, into the map. Finally it builds the
 * PlayerService intent that carries the radio as JSON. Other classes reach it through
 * getInstance(), read and replace map entries by key, and call the save methods to write the Radio
 * and User back under the same keys they are restored from.
 */
package br.com.cyroto.rcappmundo.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.servico.PlayerService;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import com.google.gson.Gson;
import com.orm.SugarApp;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

public class RCAppApplication extends SugarApp {
	private static final String LOG_TAG = "RCAppMundoApplication";
	public static final String PREFS_NAME = "RCAppMundoApplication";

	/**
	 * In-memory store behind putObject/getObject; the keys used here are "RadioDetails",
	 * "UserDetails" and "CorLayout", and its contents are lost when the process dies unless saved.
	 */
	private HashMap<String, Object> globalObjects;
	/**
	 * Intent for PlayerService, created in onCreate, so it is null if read before the application
	 * has started.
	 */
	private Intent playerIntent;
	private static RCAppApplication instance;

	public Intent getPlayerIntent() {
        return playerIntent;
    }

	/**
	 * Re-serializes the current radio into "RadioObj" and drops any "Play" extra, so the next use
	 * of the intent carries fresh radio data without an earlier play request.
	 */
	public void updatePlayerIntent(){
        playerIntent.putExtra("RadioObj", new Gson().toJson(getInstance().getRadioDetails(), Radio.class));
        playerIntent.removeExtra("Play");
    }


	private Thread.UncaughtExceptionHandler androidDefaultUEH;

	/**
	 * Forwards every uncaught exception unchanged to the handler captured in onCreate.
	 */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
            androidDefaultUEH.uncaughtException(thread, ex);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Must be captured before the next line installs our handler; in the reverse order the
		// forwarder would receive itself and call itself endlessly.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(handler);

		// The JVM accepts a stream handler factory only once and throws an Error on a second call,
		// hence catching Throwable and just logging.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					Log.d(LOG_TAG, "Asking for stream handler for protocol: '" + protocol + "'");
					if ("icy".equals(protocol))
						return new IcyURLStreamHandler();

					// Returning null lets java.net.URL fall back to its built-in handler for http,
					// https and every other scheme.
					return null;
				}
			});
		} catch (Throwable t) {
			Log.w(LOG_TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}

		globalObjects = new HashMap<String, Object>();

        //faz a leitura dos objetos salvos
		putRadioDetails(new Radio());
		// Overwrites the default Radio placed just above with whatever the preferences hold.
		restoreRadioDetails();
		putUserDetails(new User());
		restoreUserDetails();

        // Built only after the restore so the "RadioObj" extra reflects the saved radio.
        playerIntent = new Intent(this, PlayerService.class);
        playerIntent.putExtra("RadioObj", new Gson().toJson(getInstance().getRadioDetails(), Radio.class));
	}

	@Override
	public void onTerminate() {

		 // Reports the "sair" click on a background thread and only after that calls the
		 // superclass onTerminate, so the log line below runs before both.
		 new Thread() {
         	@Override
         	public void run() {
         		Downloader.didAClick("sair", false);
         		
         		RCAppApplication.super.onTerminate();
         	}
		 }.start();

        Log.i(LOG_TAG, "App terminated, service unbind");

    }

	public Object putObject(String key, Object obj) {
		return globalObjects.put(key, obj);
	}

	public Object getObject(String key) {
		return globalObjects.get(key);
	}

	public BitmapDrawable getLayoutColor() {
		return ((BitmapDrawable) globalObjects.get("CorLayout"));
	}

	public static RCAppApplication getInstance() {
		return instance;
	}

	// SHARED FUNCTIONS
	public Radio getRadioDetails() {
		// Lazily creates and stores an empty Radio when the map holds none, so callers never get
		// null from here.
		Radio r = ((Radio) globalObjects.get("RadioDetails"));

		if (r == null) {
			r = new Radio();
			putRadioDetails(r);
		}
		return r;
	}

	public void putRadioDetails(Radio radioDetails) {
		globalObjects.put("RadioDetails", radioDetails);
	}

	public void saveRadioDetails() {
		Gson gson = new Gson();
		String json = gson.toJson(getRadioDetails());
		// We need an Editor object to make preference changes.
		Log.i(LOG_TAG, "Saving radio details.");
		Log.i(LOG_TAG, json);
		// commit writes synchronously on the calling thread.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("RadioDetails", json);

		// Commit the edits!
		editor.commit();
		Log.i(LOG_TAG, "Saved radio details.");
	}

	public void restoreRadioDetails() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// When nothing has been saved the default "" is parsed; should Gson return null,
		// getRadioDetails later stores a fresh Radio in its place.
		String json = settings.getString("RadioDetails", "");
		Log.i(LOG_TAG, "Restoring Radio Details...");
		Log.i(LOG_TAG, json);
		Gson gson = new Gson();
		putRadioDetails(gson.fromJson(json, Radio.class));
		Log.i(LOG_TAG, "Done restoring Radio Details.");
	}

	/**
	 * Same lazy fallback as getRadioDetails: a missing user becomes a new User that is also stored
	 * in the map.
	 */
	public User getUserDetails() {
		User u = ((User) globalObjects.get("UserDetails"));

		if (u == null) {
			u = new User();
			putUserDetails(u);
		}
		return u;
	}

	public void putUserDetails(User userDetails) {
		globalObjects.put("UserDetails", userDetails);
	}

	public void saveUserDetails() {
		Gson gson = new Gson();
		String json = gson.toJson(getUserDetails());
		// We need an Editor object to make preference changes.
		Log.i(LOG_TAG, "Saving user details.");
		Log.i(LOG_TAG, json);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("UserDetails", json);

		// Commit the edits!
		editor.commit();
		Log.i(LOG_TAG, "Saved user details.");
	}

	public void restoreUserDetails() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String json = settings.getString("UserDetails", "");
		Log.i(LOG_TAG, "Restoring User Details...");
		Log.i(LOG_TAG, json);
		Gson gson = new Gson();
		putUserDetails(gson.fromJson(json, User.class));
		Log.i(LOG_TAG, "Done restoring User Details.");
	}

	/**
	 * Reads cor_app.png from the app's private files directory; the "CorLayout" entry is set only
	 * when decoding succeeds, so getLayoutColor returns null if the file is absent or unreadable.
	 */
	public void initLayoutColor() {
		String urlImg = this.getFilesDir().getPath() + "/" + "cor_app.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		if (img != null) {
			Log.i(LOG_TAG, "HAS COLOR TO CHANGE: " + (img != null));
			putObject("CorLayout", new BitmapDrawable(getResources(), img));
		}

	}
	// END - SHARED FUNCTIONS

}
