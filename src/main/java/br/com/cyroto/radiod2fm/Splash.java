/*
 * Shows a splash image and optionally the logo, both read from the app's files directory. It then
 * schedules itself on a Handler after the radio's splash time, which is fixed here at 3000 ms.
 * When that fires and the device is connected, a background thread downloads the advertising
 * content and the programme schedule, saves the radio details and initialises the layout colour.
 * It then opens MainLayout from the main thread. Offline, a non-cancelable dialog lets the user
 * continue to MainLayout anyway or close the splash.
 */
package br.com.cyroto.radiod2fm;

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
 * Tela de splash. Encarregada de baixar informações de configuração da rádio.
 */
public class Splash extends Activity implements Runnable {

    private static final String LOG_TAG = "RCAppMundoSplash";
    /**
     * Keeps the activity reachable inside anonymous classes, where this refers to the inner
     * object.
     */
    private Activity self = this;
    /**
     * Created on the main thread in onCreate. It posts this activity's run() and has the callback
     * removed in onDestroy.
     */
    private Handler h;

    /**
     * Back is ignored so the splash cannot be left during the wait.
     */
    @Override
    public void onBackPressed() {
        //do nothing
        //o splash fecha sozinho.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String urlImg = getFilesDir().getPath()+"/splash.png";
        Bitmap bm = BitmapFactory.decodeFile(urlImg);
        if (bm != null) {
            ImageView imgSplash = (ImageView) findViewById(R.id.image_splash);
            imgSplash.setImageBitmap(bm);
        }
        Radio radioDetails = RCAppApplication.getInstance().getRadioDetails();
        // These values replace whatever the stored radio details held, so the wait and the logo
        // check below use them.
        radioDetails.setTempoSplash(3000);
        radioDetails.setShowLogoAtSplash("t");
        // Shows the logo only when logo.png decodes, making it visible.
        if(radioDetails.showLogoAtSplash()){
            String urlLogo = getFilesDir().getPath()+"/logo.png";
            Bitmap bitmap = BitmapFactory.decodeFile(urlLogo);
            if (bitmap != null) {
                ImageView imageView = (ImageView) findViewById(R.id.logo);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        Installation.id(this);

        h = new Handler();
        // run() executes on the main thread after getTempoSplash milliseconds, here 3000.
        h.postDelayed(this, radioDetails.getTempoSplash());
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
        // Connectivity is checked only when the timer fires, not during onCreate.
        if (Tools.InternetHelper.isConnected(getApplicationContext())) {
            // The downloads run on their own thread; MainLayout opens back on the main thread.
            new Thread() {
                @Override
                public void run() {
                    // The files directory is where the splash reads its images, and it is passed
                    // to the advertising download.
                    String path = getFilesDir().getPath();
                    Downloader.downloadPropaganda(getApplicationContext(), getString(R.string.idRadio), path);
                    Radio radio = RCAppApplication.getInstance().getRadioDetails();
                    // The schedule is downloaded from the radio's access link, replaces the stored
                    // programme list, and is persisted with saveRadioDetails.
                    if(radio != null) {
                        radio.setProgramacao(Downloader.downloadProgramacao(self, radio.getLinkAccess()));
                        RCAppApplication.getInstance().saveRadioDetails();
                    }
                    // Runs after the downloads, so MainLayout opens only once this thread's work
                    // is done.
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
            // Not cancelable, so only its two buttons close it. OK still opens MainLayout without
            // the downloads, while Cancel finishes the splash.
            AlertDialog alerta = new AlertDialog.Builder(self)
                .setTitle("Sem internet!")
                .setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G).")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(self, MainLayout.class));
                        finish();
                    }

                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        self.finish();
                    }
                }).create();
            alerta.show();
        }
    }
}
