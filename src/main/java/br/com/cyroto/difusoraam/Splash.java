/*
 * Startup screen: shows splash.png and, when enabled, logo.png from the files directory, records
 * the installation id, and after the splash delay runs its own run() through a Handler. With a
 * connection, run() downloads advertising images and the schedule on a background thread. It then
 * saves the radio details, initializes the layout color and opens MainLayout on the main thread.
 * Without a connection it asks the user whether to continue to MainLayout or close.
 */
package br.com.cyroto.difusoraam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Installation;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class Splash extends Activity implements Runnable {
	 
	private static final String LOG_TAG = "RCAppMundoSplash";
	/**
	 * Held so the anonymous classes below can use the activity as a Context and finish it.
	 */
	private Activity self = this;
	private Handler h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		String urlImg = getFilesDir().getPath() + "/splash.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		if(img != null) {
			final ImageView imageView = (ImageView) findViewById(R.id.image_splash);
			imageView.setImageBitmap(img);
		}

        Radio radio = RCAppApplication.getInstance().getRadioDetails();
        // These values overwrite whatever the stored details held, so the wait is 3000 ms on each
        // launch.
        radio.setTempoSplash(3000);
        radio.setShowLogoAtSplash("t");

		if (radio.showLogoAtSplash()){
			String urlLogo = getFilesDir().getPath() + "/logo.png";
			Bitmap logo = BitmapFactory.decodeFile(urlLogo);
			if(logo != null) {
				final ImageView imageView = (ImageView) findViewById(R.id.logo);
				imageView.setImageBitmap(logo);
				imageView.setVisibility(View.VISIBLE);
			}
		}
		
		// Setup installation id
		Installation.id(this);
		
		// Seta o tempo de espera da splash
		h = new Handler();
		// The activity itself is the Runnable; onDestroy removes it if the splash closes before
		// the delay ends.
		h.postDelayed(this, radio.getTempoSplash());		
		
	}//onCreate
	
	@Override
	protected void onDestroy() {
		// A splash recreated during the wait (a rotation) posts its own run().
		h.removeCallbacks(this);
		super.onDestroy();
	}

	/**
	 * Back is ignored so the user cannot leave during the wait.
	 */
	@Override
	public void onBackPressed() {}

	public void run() {
		SmarterLog.i("Runnable running");
		
		if (Tools.InternetHelper.isConnected(getApplicationContext())) {
			// The downloads run on their own thread; MainLayout opens back on the main thread.
			new Thread() {
				public void run() {
					// Baixa as imagens de propaganda
					Downloader.downloadPropaganda(getApplicationContext(),
							getString(R.string.idRadio), getFilesDir().getPath());

					Radio radio = RCAppApplication.getInstance().getRadioDetails();
					// A null Radio skips the schedule download and save; the layout color is still
					// initialized.
					if (radio != null) {
						radio.setProgramacao(Downloader.downloadProgramacao(self,
								radio.getLinkAccess()));
						RCAppApplication.getInstance().saveRadioDetails();
					}

					RCAppApplication.getInstance().initLayoutColor();

					runOnUiThread(new Runnable() {
						public void run() {
							// A splash recreated meanwhile opens MainLayout from its new instance.
							if (!isChangingConfigurations()) {
								final Intent iLayout = new Intent(self, MainLayout.class);
								startActivity(iLayout);
								finish();
							}
						}
					});
				}
			}.start();

		} else {
			// Offline: the dialog cannot be dismissed by back; OK opens MainLayout without any
			// download, and Cancel only closes the splash.
			AlertDialog dialog = new AlertDialog.Builder(self)
					.setTitle("Sem internet!")
					.setMessage(
									"Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G)."
					).setCancelable(false).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();

									final Intent iLayout = new Intent(self,
											MainLayout.class);
									startActivity(iLayout);
									finish();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
									self.finish();
								}
							}).create();
			dialog.show();
		}
	}///run
}
