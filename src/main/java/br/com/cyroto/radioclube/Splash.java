package br.com.cyroto.radioclube;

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

/**
 * Activity de splash, exibe a imagem de splash e o logo antes de abrir a aplicação.
 *
 */
public class Splash extends Activity implements Runnable {
	
	/**
	 * Tag for splash logging.
	 */
	private static final String LOG_TAG = "RCAppMundoSplash";
	
	/**
	 * Lets the anonymous dialog listeners reach this activity.
	 */
	private Activity self = this;

	private Handler h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		String urlImg = getFilesDir().getPath()
				+ "/splash.png";
		
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		if (img != null) {
			ImageView imgSplash = (ImageView) findViewById(R.id.image_splash);
			imgSplash.setImageBitmap(img);
		}

		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		
		// Fixed here, so the splash always waits 3000 ms (3 s) whatever was loaded before. The
		// logo flag is also set right before it is checked.
		radio.setTempoSplash(3000);
		radio.setShowLogoAtSplash("t");
		
		if (radio.showLogoAtSplash()) {			
			String urlLogo = getFilesDir().getPath() + "/logo.png";
			Bitmap logo = BitmapFactory.decodeFile(urlLogo);
			if (logo != null) {
				ImageView imgLogo = (ImageView) findViewById(R.id.logo);
				imgLogo.setImageBitmap(logo);
				imgLogo.setVisibility(View.VISIBLE);
			}
		}
		// Called before the delayed run is posted.
		Installation.id(this);

		h = new Handler();
		
		// run() is posted to this activity's main-thread handler after the splash delay.
		h.postDelayed(this, radio.getTempoSplash());
	}

	@Override
	protected void onDestroy() {
		// A splash recreated during the wait (a rotation) posts its own run().
		h.removeCallbacks(this);
		super.onDestroy();
	}

	/**
	 * Back is ignored so the splash leaves only through run().
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void run() {
		SmarterLog.i("Runnable running");
		
		// When online, ads, schedule and layout color are loaded before the main screen opens.
		if (Tools.InternetHelper.isConnected(getApplicationContext())) {
			// The downloads run on their own thread; the main screen opens back on the main thread.
			new Thread() {
				@Override
				public void run() {
					Downloader.downloadPropaganda(getApplicationContext(), getString(R.string.idRadio), getFilesDir().getPath());
					
					Radio radio = RCAppApplication.getInstance().getRadioDetails();
					
					// The schedule is fetched and saved only when radio details exist.
					if (radio != null) {
						// Obtem a programação via Downloader
						radio.setProgramacao(Downloader.downloadProgramacao(self, radio.getLinkAccess()));
						RCAppApplication.getInstance().saveRadioDetails();
					}
					
					//Matiz
					RCAppApplication.getInstance().initLayoutColor();
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A splash recreated meanwhile opens the main screen from its new
							// instance.
							if (!isChangingConfigurations()) {
								// se tudo dar certo, inicia a aplicacao
								startActivity(new Intent(self, MainLayout.class));
								// The splash is finished so back from the main screen does not
								// return to it.
								finish();
							}
						}
					});
				}
			}.start();
		
		} else {
			// se não tiver conexão com internet, mostra o alerta
			// A tarefa disto não é só parar a aplicação, mas sim explicar ao
			// usuario o que aconteceu e como remediar o erro.
			AlertDialog dialog = new AlertDialog.Builder(self)
			.setTitle("Sem internet!")
			.setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G).")
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				// OK opens the main screen without any of the online downloads.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(self, MainLayout.class));
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				// Cancel closes the splash and opens nothing else.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					self.finish();
				}
			})
			.create();
			dialog.show();
		}
		
	}
}
