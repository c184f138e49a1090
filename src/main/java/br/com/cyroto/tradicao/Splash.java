/*
 * Startup screen that shows stored splash and logo images, waits a fixed delay, then moves on to
 * MainLayout. After the delay, run checks connectivity. When online, a background thread calls
 * Downloader.downloadPropaganda, fetches the schedule, saves the radio details and calls
 * initLayoutColor before MainLayout opens on the main thread. When offline, a dialog lets the user
 * continue anyway or leave. The delayed post is cancelled in onDestroy so a destroyed instance
 * does not run it.
 */
package br.com.cyroto.tradicao;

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

public class Splash extends Activity implements Runnable
{
    private final static String LOG_TAG = "RCAppMundoSplash";
    /**
     * Refers to the activity from inside the anonymous classes below, where this would mean the
     * inner object.
     */
    private Activity self = this;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String urlImg = getFilesDir().getPath() + "/splash.png";
        Bitmap img = BitmapFactory.decodeFile(urlImg);
        
        if(img != null) {
            ImageView splashImg = (ImageView) findViewById(R.id.image_splash);
            splashImg.setImageBitmap(img);
        }

        Radio radio = RCAppApplication.getInstance().getRadioDetails();
        // These fixed values overwrite whatever the radio details held, so the delay below is
        // always 3000 ms.
        radio.setTempoSplash(3000);
        radio.setShowLogoAtSplash("t");

        // Checa se o splash logo vai ser mostrado
        if(radio.showLogoAtSplash()) {
            String urlLogo = getFilesDir().getPath() + "/logo.png";
            Bitmap logo = BitmapFactory.decodeFile(urlLogo);

            if (logo != null) {
                ImageView logoView = (ImageView) findViewById(R.id.logo);
                logoView.setImageBitmap(logo);
                logoView.setVisibility(View.VISIBLE);
            }
        }

        // Pega o id da instalação
        Installation.id(this);

        // Prepara o handler do Runnable, temporizando o Splash
        handler = new Handler();
        // The activity itself is the Runnable, and removeCallbacks in onDestroy relies on that to
        // cancel this exact post.
        handler.postDelayed(this, radio.getTempoSplash());
    }

    @Override
    protected void onDestroy()
    {
        // A splash recreated during the wait (a rotation) posts its own run().
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){ }

    @Override
    public void run()
    {
        SmarterLog.i("Runnable running");
        if (Tools.InternetHelper.isConnected(getApplicationContext()))
        {
            // The downloads run on their own thread; MainLayout opens back on the main thread.
            new Thread()
            {
                @Override
                public void run()
                {
                    Downloader.downloadPropaganda(getApplicationContext(), getString(R.string.idRadio), getFilesDir().getPath());

                    Radio radio = RCAppApplication.getInstance().getRadioDetails();
                    if(radio != null) {
                        // The schedule is fetched with the radio's access link and stored on the
                        // radio before saveRadioDetails is called.
                        radio.setProgramacao(Downloader.downloadProgramacao(self, radio.getLinkAccess()));

                        RCAppApplication.getInstance().saveRadioDetails();
                    }

                    RCAppApplication.getInstance().initLayoutColor();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A splash recreated meanwhile opens MainLayout from its new instance.
                            if (!isChangingConfigurations())
                            {
                                startActivity(new Intent(self, MainLayout.class));
                                finish();
                            }
                        }
                    });
                }
            }.start();
        }
        else
        {
            // Not cancelable, so the user must pick: OK opens MainLayout without the downloads,
            // and Cancel finishes the splash without opening anything.
            AlertDialog dialog = new AlertDialog.Builder(self).setTitle("Sem internet!").setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G).").setCancelable(false)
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
            dialog.show();
        }
    }
}
