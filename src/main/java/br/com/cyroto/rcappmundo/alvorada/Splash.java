/*
 * Launch screen that shows a splash image and, when the Radio flag allows it, the logo from the
 * files directory, then records the install id. After a delay it checks the connection. Online, a
 * background thread downloads ads and the schedule, then MainLayout opens. Offline, a dialog
 * offers to open MainLayout anyway or to quit. The delay is run() posted to a Handler and removed
 * in onDestroy, so a destroyed instance does not continue.
 */
package br.com.cyroto.rcappmundo.alvorada;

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

public class Splash extends Activity  implements Runnable {

  private static final String LOG_TAG = "RCAppMundoSplash";
  /**
   * Lets the anonymous Thread, Runnable and listeners reach the activity, where a bare this would
   * mean the inner object.
   */
  private Activity self = this;
  private Handler handler;

  /**
   * Back does nothing on this screen.
   */
  @Override
  public void onBackPressed() { }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    String urlImg = this.getFilesDir().getPath() + "/splash.png";
    Bitmap img = BitmapFactory.decodeFile(urlImg);

    if (img != null) {
      ImageView imageView = (ImageView) findViewById(R.id.image_splash);
      imageView.setImageBitmap(img);
    }

    Radio radio = RCAppApplication.getInstance().getRadioDetails();
    // These fixed values overwrite whatever the shared Radio held: a delay of 3000 and the logo
    // flag "t".
    radio.setTempoSplash(3000);
    radio.setShowLogoAtSplash("t");

    if(radio.showLogoAtSplash()){
      String urlLogo = this.getFilesDir().getPath() + "/logo.png";
      Bitmap logo = BitmapFactory.decodeFile(urlLogo);
      if (logo != null) {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        imageView.setImageBitmap(logo);
        imageView.setVisibility(View.VISIBLE);
      }
    }

    // Unique id for the user upon install
    Installation.id(this);

    // Keeps the splash activity on the screen for a while before continuing.
    handler = new Handler();
    // run() is posted to fire after getTempoSplash() milliseconds on the main thread.
    handler.postDelayed(this, radio.getTempoSplash());
  }

  @Override
  protected void onDestroy() {
    // A splash recreated during the wait (a rotation) posts its own run().
    handler.removeCallbacks(this);
    super.onDestroy();
  }

  @Override
  public void run() {

    SmarterLog.i("Runnable running");

    // Connectivity is checked when the delay ends, not at launch.
    if (Tools.InternetHelper.isConnected(getApplicationContext())) {

      // The downloads run on their own thread; the main layout opens back on the main thread.
      new Thread() {
        @Override
        public void run() {
          // Ads are downloaded into the files directory for the radio id taken from resources.
          Downloader.downloadPropaganda(self.getApplicationContext(),
              getString(R.string.idRadio),
              self.getFilesDir().getPath());

          Radio radio = RCAppApplication.getInstance().getRadioDetails();
          if ( radio != null ) {
            // The downloaded schedule replaces the Radio's list, and saveRadioDetails runs before
            // the main layout is opened.
            radio.setProgramacao(
                Downloader.downloadProgramacao(self, radio.getLinkAccess())
            );
            RCAppApplication.getInstance().saveRadioDetails();
          }

          // initLayoutColor runs after both downloads and before the switch to the main layout.
          RCAppApplication.getInstance().initLayoutColor();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A splash recreated meanwhile opens the main layout from its new instance.
              if (!isChangingConfigurations()) {
                startActivity(new Intent(self, MainLayout.class));
                finish();
              }
            }
          });
        }
      }.start();
    } else {
      // The dialog can't be cancelled, so it closes only through OK, which opens MainLayout
      // without any downloads, or Cancel, which finishes the splash.
      AlertDialog dialog = new AlertDialog.Builder(self).setTitle("Sem internet!")
          .setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G).")
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              startActivity(new Intent(self, MainLayout.class));
              finish();
            }
          })
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              self.finish();
            }
          }).create();
      dialog.show();
    }
  }
}
