/*
 * Shows a launch screen with images from internal storage, waits a fixed delay, then loads data
 * and opens MainLayout. A Handler posts this activity's own run() after the delay, and run()
 * checks connectivity. When online, a worker thread downloads the ads and the schedule, saves the
 * radio details and sets up the layout colour, then opens MainLayout back on the main thread. When
 * offline, a dialog lets the user go on to MainLayout or close the splash.
 */
package br.com.cyroto.cbntocantins;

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
     * Holds this activity for the anonymous listeners and runnables below, where this refers to
     * the inner object.
     */
    private Activity self = this;
    private Handler h;

    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The layout's own splash image stays in place when splash.png is absent or cannot be
        // decoded.
        String urlImg = getFilesDir().getPath() + "/splash.png";
        Bitmap img = BitmapFactory.decodeFile(urlImg);
        if (img != null) {
            ImageView imageView = (ImageView) findViewById(R.id.image_splash);
            imageView.setImageBitmap(img);
        }

        Radio radio = RCAppApplication.getInstance().getRadioDetails();
        // These setters overwrite any stored values, so the wait is always 3000 ms; the logo
        // appears only if logo.png also decodes.
        radio.setTempoSplash(3000); // milliseconds
        radio.setShowLogoAtSplash("t"); // to make visible the logo

        if (radio.showLogoAtSplash()) {
            String urlLogo = getFilesDir().getPath() + "/logo.png";
            Bitmap logo = BitmapFactory.decodeFile(urlLogo);
            if (logo != null) {
                ImageView imageView = (ImageView) findViewById(R.id.logo);
                imageView.setImageBitmap(logo);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        Installation.id(this);
        h = new Handler();
        // run() executes on the main thread once the delay has passed, unless onDestroy removed it
        // first.
        h.postDelayed(this, radio.getTempoSplash());
    }

    @Override
    protected void onDestroy() {
        // A splash recreated during the wait (a rotation) posts its own run().
        h.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        SmarterLog.i("Runnable running");

        if (Tools.InternetHelper.isConnected(getApplicationContext())) {
            // The downloads run on their own thread; MainLayout opens back on the main thread.
            new Thread() {
                @Override
                public void run() {
                    Downloader.downloadPropaganda(getApplicationContext(), getString(R.string.idRadio), getFilesDir().getPath());
                    // With no stored details, the schedule download and save are skipped, but the
                    // colour setup and the move to MainLayout still happen.
                    Radio radio = RCAppApplication.getInstance().getRadioDetails();
                    if (radio != null) {
                        radio.setProgramacao(Downloader.downloadProgramacao(self, radio.getLinkAccess()));
                        RCAppApplication.getInstance().saveRadioDetails();
                    }

                    RCAppApplication.getInstance().initLayoutColor();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A splash recreated meanwhile opens MainLayout from its new instance.
                            if (!isChangingConfigurations()) {
                                startActivity(new Intent(self, MainLayout.class));
                                finish();
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Because setCancelable(false) is set, the dialog stays until a button is pressed: OK
            // still opens MainLayout without downloaded data, and Cancel closes the splash.
            AlertDialog.Builder builder = new AlertDialog.Builder(self).setTitle("Sem internet!").setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G).")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(self, MainLayout.class));
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            self.finish();
                        }
                    });

            AlertDialog alerta = builder.create();
            alerta.show();
        }
    }

}
