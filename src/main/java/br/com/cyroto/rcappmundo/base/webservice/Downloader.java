/*
 * Talks to the radio web service: now-playing text, app settings and images, schedules, session
 * and click events, favorites, chat and sign-up. Most methods run a blocking GET with Apache
 * HttpClient or Ion, parse the JSON reply with org.json or Gson, and then return a value or write
 * into the shared Radio held by RCAppApplication. downloadPropaganda fills that Radio's links and
 * schedule mode. downloadRDS, downloadProgramaAtual and doFavShow read those values, so they
 * depend on it having run. openSession stores a session ID in a static field that didAClick needs
 * before it sends anything. Most failures are logged and become null, false or an empty string.
 */
package br.com.cyroto.rcappmundo.base.webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.db.ConBancoDeDados;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.Installation;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.tradicao.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
    /**
     * Session ID from openSession; it is null or empty until that call succeeds. didAClick sends
     * nothing while it is unset. Nothing here clears it, so once it is set every later openSession
     * call returns true at once.
     */
    private static String sessionOpened;

    /**
     * Fetches the now-playing JSON from the RDS link stored on the shared Radio and builds one
     * display line. Returns an empty string when the link is missing, the request fails or the
     * reply lacks the expected objects. Ion's get() blocks, so the caller waits for the whole
     * request.
     */
    public static String downloadRDS(Context context) {
        // inicializar com "" caso o RDS retorne vazio ou null, pois o campo tb pode estar vazio
        String musica = "";
        String titulo, interprete, breakMusica, tituloMusicaNext, interpreteMusicaNext, breakMusicaNext, URLRDS;
        URLRDS = RCAppApplication.getInstance().getRadioDetails().getLinkRDS();

        //        Verificar se o campo está preenchido
        if (URLRDS != null && URLRDS.trim().compareTo("null") != 0 && URLRDS.trim().compareTo("") != 0) {
            URLRDS = URLRDS.trim();
            if (URLRDS.startsWith("www")) {
                URLRDS = "http://" + URLRDS;
            }

            SmarterLog.i("RDS: " + URLRDS);

            // Stays null when the request is interrupted or fails, which skips parsing and leaves
            // the empty result.
            Response<String> result = null;
            try {
                result = Ion.with(context)
                        .load(URLRDS)
                        .asString()
                        .withResponse().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (result != null && result.getResult() != null) {

                try {

                    JSONObject resultJSON = new JSONObject(result.getResult());
                    Log.i(CATEGORIA, "JSON Rds: " + result);

                    // getJSONObject and getString throw JSONException on any missing key. Both
                    // musica_play and musica_next, each with break, titulo and interprete, are
                    // therefore required, and a gap anywhere gives the empty result.
                    JSONObject musicaPlayJSON = resultJSON.getJSONObject("musica_play");
                    breakMusica = musicaPlayJSON.getString("break").trim();
                    titulo = musicaPlayJSON.getString("titulo").trim();
                    interprete = musicaPlayJSON.getString("interprete").trim();
                    // Traz as informacoes da musica que ira tocar na radio
                    JSONObject musica_nextJSON = resultJSON.getJSONObject("musica_next");
                    breakMusicaNext = musica_nextJSON.getString("break").trim();
                    tituloMusicaNext = musica_nextJSON.getString("titulo").trim();
                    interpreteMusicaNext = musica_nextJSON.getString("interprete").trim();


                    // The two break values are only logged; they do not enter the returned text.
                    Log.i(CATEGORIA, "Break Musica: " + breakMusica);
                    Log.i(CATEGORIA, "titulo Musica: " + titulo);
                    Log.i(CATEGORIA, "interprete Musica: " + interprete);
                    Log.i(CATEGORIA, "break Musica Next: " + breakMusicaNext);
                    Log.i(CATEGORIA, "titulo Musica Next: " + tituloMusicaNext);
                    Log.i(CATEGORIA, "interprete Musica Next: " + interpreteMusicaNext);

                    // Text is built when at least one of the four names is non-empty, and then all
                    // four are joined even if some are blank. Titulo A, interprete B and next C
                    // and D give "A - B    Próx: C - D"; only titulo A gives "A -     Próx:  - ".
                    if (titulo.compareTo("") != 0 || interprete.compareTo("") != 0 || tituloMusicaNext.compareTo("") != 0 || interpreteMusicaNext.compareTo("") != 0) {
                        musica = titulo + " - " + interprete + "    Próx: " + tituloMusicaNext + " - " + interpreteMusicaNext;
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return musica;
    }

    /**
     * Log tag shared by most methods here.
     */
    private static final String CATEGORIA = "RadioControle";

    /**
     * Never returns null: downloadRDS starts from an empty string, and the rotating text replaces
     * it only when that text is non-null.
     */
    public static String getInformacoesRDS(Context context) {
        String musica;

        musica = downloadRDS(context);

        // Radio details not downloaded yet have no rotating text: the empty string stands then.
        if (musica.equals("") && RCAppApplication.getInstance().getRadioDetails().getTextoRotativo() != null) {
            musica = RCAppApplication.getInstance().getRadioDetails().getTextoRotativo();
        }
        return musica;
    }

    /**
     * Base address of the data service that the DownloadDados loader queries with radio and data
     * parameters.
     */
    public static final String URLMAIN = "http://radio-api.example/webserviceradios/new.php";
    /**
     * appInfo endpoint read by downloadPropaganda; it already carries a query string, so further
     * parameters are appended with &.
     */
    public static final String URLFINAL = "http://radio-api.example/app/index.php?r=webservice/appInfo";
    private static final String LOG_TAG = "RCAppMundoDownload";

    //    Baixar dados e passar para o banco de dados para exibicao nos devidos locais
    @SuppressLint("NewApi")
    public static boolean downloadPropaganda(Context context, String idRadio, String path) {

        Log.i(CATEGORIA, "download: " + URLFINAL);

        HttpParams httpParameters;
        HttpClient httpClient;

        String compartilhamento;
        String textorotativo;
        String texto_sms;
        String data;
        String nomefantasia;
        String website;
        String facebook;
        String twitter;
        String streaming;
        String link_access;
        String link_programacao;
        String link_rds;
        String cor_app;

        // splash and logos screen params
        String logo_mdpi;
        String logo_hdpi;
        String logo_xhdpi;
        String splash_mdpi;
        String splash_hdpi;
        String splash_xhdpi;
        String splash_exibir;
        int splash_tempo; // in seconds


        // Above Gingerbread, this relaxes the calling thread's StrictMode policy so network I/O on
        // that thread is not flagged. The policy stays changed for that thread after the method
        // returns.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        RCAppApplication application = RCAppApplication.getInstance();
        Radio radio = application.getRadioDetails();
        // When no details are held yet, an empty Radio is registered before it is filled, so the
        // setters below act on the shared instance.
        if (radio == null) {
            radio = new Radio();
            application.putRadioDetails(radio);
        }

        httpParameters = new BasicHttpParams();
        // Both the connect wait and the read wait are capped at 3000 ms, so a slow server fails
        // with an IOException and the method returns false.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);


        DownloadImagem downloadImagem = new DownloadImagem();

        httpClient = new DefaultHttpClient(httpParameters);

        try {


            String url = null;
            final String lastUpdated = radio.getLastUpdated();
            // Sends the stored last-update value as data, and the reply's status tells whether the
            // JSON was updated; with nothing stored, data is sent empty.
            if (lastUpdated != null && lastUpdated.compareTo("") != 0) {
                url = URLFINAL + "&app=" + idRadio + "&data=" + lastUpdated;
            } else {
                url = URLFINAL + "&app=" + idRadio + "&data=";
            }

            // Only spaces are escaped; any other characters in idRadio or the date go out
            // unencoded.
            url = url.replaceAll(" ", "%20");
            HttpGet httpGet = new HttpGet(url);
            Log.i("Baixando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            String result = EntityUtils.toString(httpEntity);


            Log.i(LOG_TAG, result);
            JSONObject resultJSON = new JSONObject(result);


            int status = resultJSON.getInt("status"); // responsável por informar se o JSON foi atualizado ou não

            // Only status 1 carries fields; any other status leaves the Radio and images untouched
            // and still returns true. Every field is read before any setter runs, so a reply
            // missing one of them aborts with JSONException and nothing is changed.
            if (status == 1) {
                Log.i(LOG_TAG, "JSON Atualizado, salvando dados.");
                splash_tempo = resultJSON.getInt("splash_tempo");
                nomefantasia = resultJSON.getString("nomefantasia");
                data = resultJSON.getString("data");
                texto_sms = resultJSON.getString("texto_sms");
                textorotativo = resultJSON.getString("textorotativo");
                compartilhamento = resultJSON.getString("compartilhamento");
                website = resultJSON.getString("website");
                facebook = resultJSON.getString("facebook");
                twitter = resultJSON.getString("twitter");
                streaming = resultJSON.getString("streaming");

                link_access = resultJSON.getString("link_access");
                link_programacao = resultJSON.getString("programacao");
                link_rds = resultJSON.getString("link_rds");

                cor_app = resultJSON.getString("cor_app");

                logo_mdpi = resultJSON.getString("logo_mdpi");
                logo_hdpi = resultJSON.getString("logo_hdpi");
                logo_xhdpi = resultJSON.getString("logo_xhdpi");

                splash_mdpi = resultJSON.getString("splash_mdpi");
                splash_hdpi = resultJSON.getString("splash_hdpi");
                splash_xhdpi = resultJSON.getString("splash_xhdpi");
                splash_exibir = resultJSON.getString("splash_exibir");


                // agora salvar no RadioDetails
                radio.setId(Integer.parseInt(idRadio));
                radio.setLastUpdate(data);
                radio.setTextoCompartilhamento(compartilhamento);
                radio.setTextoRotativo(textorotativo);
                radio.setTextoSms(texto_sms);
                radio.setNomeFantasia(nomefantasia);
                radio.setStatus(status);
                radio.setWebsite(website);
                radio.setCorApp(cor_app);
                radio.setFacebook(facebook);

                // An empty programacao link means a manually kept schedule: the manual-schedule
                // endpoint for this app takes its place and is also stored as the access link, and
                // the schedule is marked not automatic. Otherwise link_access is stored and the
                // schedule is automatic.
                if (link_programacao.equals("")) {
                    link_programacao = "http://radio-api.example/app/index.php?r=webservice/programacao/programacaomanual&app=" + idRadio;


                    radio.setLinkAccess(link_programacao);
                    radio.setProgramacaoAutomatica(false);
                } else {

                    radio.setProgramacaoAutomatica(true);
                    radio.setLinkAccess(link_access);
                }

                // Whichever link was chosen above becomes the schedule link; downloadProgramaAtual
                // returns null while this is empty.
                radio.setLinkProgramacao(link_programacao);
                radio.setLinkRDS(link_rds);
                radio.setTwitter(twitter);
                radio.setStreaming(streaming);
                // Converts seconds to milliseconds, so a splash_tempo of 3 is stored as 3000.
                radio.setTempoSplash(splash_tempo * 1000);
                radio.setShowLogoAtSplash(splash_exibir);

                // vamos baixar a cor do fundo da tela de propagandas
                downloadAppColor(context, cor_app, path + "/cor_app.png", radio);


                //verificar a densidade da resolucao do app
                String srcURL = null;
                String srcSplashURL = null;
                // Picks one of three asset sets by display density: 1.0 or less takes mdpi, up to
                // 1.5 takes hdpi and anything higher takes xhdpi. A density of 0.75 gives mdpi,
                // 1.33 gives hdpi and 3.0 gives xhdpi.
                float density = context.getResources().getDisplayMetrics().density;
                if (density <= 1.0f) {
                    // MDPI
                    srcURL = logo_mdpi;
                    srcSplashURL = splash_mdpi;
                } else if (density <= 1.5f) {
                    // HDPI
                    srcURL = logo_hdpi;
                    srcSplashURL = splash_hdpi;

                } else {
                    // XHDPI, and denser screens
                    srcURL = logo_xhdpi;
                    srcSplashURL = splash_xhdpi;
                }
                // salvo pois tem radio em algum lugar
                application.saveRadioDetails();
                // Runs after saveRadioDetails, so the new settings are already stored when these
                // downloads begin; both write fixed file names under path.
                downloadImagem.DownloadFromUrl(srcURL, path + "/logo.png");
                downloadImagem.DownloadFromUrl(srcSplashURL, path + "/splash.png");
            }
            return true;


        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (NullPointerException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
            Log.i(CATEGORIA, "NULL POINTER MAN!!! There was a problem trying to parse something");

        }
        return false;

    }

    /**
     * Reports a click event named whoGotClicked for the open session, and does nothing until
     * openSession has stored an ID. With async true, the request runs in the background and only
     * its outcome is logged. With false, the caller blocks until it finishes. The name is appended
     * to the query without encoding.
     */
    public static void didAClick(final String whoGotClicked, boolean async) {
        // significa que a session nao foi aberta ainda, mas previnindo nao dar pau vamos colocar aqui
        if (getSessionOpened() == null || getSessionOpened().compareTo("") == 0) return;

        String url = "http://radio-api.example/app/index.php?r=webservice/sessao/evento&sessionID=" + getSessionOpened() + "&click=" + whoGotClicked;
        Log.e(CATEGORIA, "URL CLICK: " + url);
        Future<Response<String>> stringFuture = Ion.with(RCAppApplication.getInstance())
                .load(url)
                .asString()
                .withResponse();

        if (async) {
            stringFuture.setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // The callback gets an exception, a response or both; each is only logged.
                    if (e != null) {
                        Log.e(CATEGORIA, e.getMessage(), e);
                    }
                    if (result != null) {
                        SmarterLog.i(result.getResult());
                    }
                }
            });
        } else {
            Response<String> result = null;
            try {
                // Blocks the calling thread; an interruption or failure just leaves result null.
                result = stringFuture.get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (result != null) {
                SmarterLog.i(result.getResult());
            }
        }


    }

    public static String getSessionOpened() {
        return sessionOpened;
    }

    @SuppressLint("NewApi")
    public synchronized static boolean openSession(Context context, int idRadio, float lat, float lng) {

        if (sessionOpened != null && sessionOpened.compareTo("") != 0) {
            return true; // significa que as informacoes ja foram salvas
        }

        if (idRadio == 0) {
            return false; // ainda nao possuimos uma radio valida para conectar
        }


        String url = "http://radio-api.example/app/index.php?r=webservice/sessao/open";
        Log.i(CATEGORIA, "downloadImage: " + url);


        HttpParams httpParameters;
        HttpClient httpClient;
        String result;
        String sessionID = "";


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);

        httpClient = new DefaultHttpClient(httpParameters);

        try {
            String imei = Installation.id(context);
            // Coordinates are written with Float's default text form, so -23.5f becomes -23.5. The
            // device ID comes from Installation and, like the rest, only has its spaces escaped.
            url += "&app=" + idRadio + "&device=" + imei + "&latitude=" + lat + "&longitude=" + lng;
            url = url.replaceAll(" ", "%20");
            HttpGet httpGet = new HttpGet(url);
            Log.i("Enviando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity);


            Log.i(LOG_TAG, result);
            JSONObject resultJSON = new JSONObject(result);

            // getString throws when sessionID is missing, so the static field is assigned only
            // after a reply that has one; otherwise it stays unset and the next call tries again.
            sessionID = resultJSON.getString("sessionID");
            Log.i(LOG_TAG, "sessionOpened with ID: " + sessionID);
            sessionOpened = sessionID;

            return true;


        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
            Log.e(CATEGORIA, e.toString());
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
            Log.e(CATEGORIA, e.toString());
        } catch (NullPointerException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
            Log.i(CATEGORIA, "NULL POINTER MAN!!! There was a problem trying to parse something");

        }
        return false;
    }


    /**
     * Copies the body found at imageURL into the file fileName. A null URL returns at once. A
     * malformed URL is an IOException too, so it and any read or write error are logged and the
     * method returns normally, possibly without creating the file.
     */
    public static void downloadAppColor(Context ctx, String imageURL, String fileName, Radio radio) {
        if (imageURL == null) return;

        try {
            URL url = new URL(imageURL);
            File file = new File(fileName);


            long startTime = System.currentTimeMillis();
            Log.i(CATEGORIA, "Iniciando Download");
            Log.i(CATEGORIA, "download url: " + url);
            Log.i(CATEGORIA, "downloaded file name: " + fileName);


            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // Reads byte by byte into a buffer that grows from 50 bytes and holds the whole body
            // in memory. The output file is opened only after the download has completed, so a
            // failed read leaves any earlier file untouched.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            // Elapsed time uses integer division, so 2500 ms is logged as 2 sec.
            Log.i(CATEGORIA, "download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");


        } catch (IOException e) {
            Log.i("CATEGORIA", "Error: " + e);
        }
    }


    /**
     * Loader that fetches radio data from the URLMAIN service, inserts it into the local database
     * through ConBancoDeDados and saves the logo as path/logo.jpg. Its delivered result is the
     * elements field.
     */
    public static class DownloadDados extends AsyncTaskLoader<String[]> {

        private String[] elements = null;
        private String idRadio;
        private String path;

        public DownloadDados(Context context, String idRadio, String path) {
            super(context);
            this.idRadio = idRadio;
            this.path = path;
        }

        /**
         * Delivers the cached array when there is one, and reloads when the content changed or
         * nothing is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (elements != null) {
                deliverResult(elements);
            }

            if (takeContentChanged() || elements == null) {
                forceLoad();
            }
        }

        @Override
        @SuppressLint("NewApi")
        public String[] loadInBackground() {

            Log.i("RCAppMundoDownload", "downloadJson: " + URLMAIN);

            HttpParams httpParameters;
            HttpClient httpClient;

            String data;
            String nomefantasia;
            String texto_sms;
            String corfundo;
            String textorotativo;
            String compartilhamento;
            String logo;

            // Same thread-policy change as in downloadPropaganda, applied to the loader's worker
            // thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            try {
                httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 3000);


                DownloadImagem downloadImagem = new DownloadImagem();

                httpClient = new DefaultHttpClient(httpParameters);
                ConBancoDeDados dbConnection = new ConBancoDeDados(getContext());

                // The date stored in the database goes in data so the server can report through
                // status whether anything changed; spaces in it are escaped on the next line.
                String url = URLMAIN + "?radio=" + idRadio + "&data=" + dbConnection.getDate();
                url = url.replaceAll(" ", "%20");
                HttpGet httpGet = new HttpGet(url);
                Log.i("Enviando Dados", url);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                String result = EntityUtils.toString(httpEntity);
                // A fresh Radio, separate from the application's shared one, is filled and written
                // only to the database.
                Radio radio = new Radio();

                Log.i(LOG_TAG, result);
                JSONObject resultJSON = new JSONObject(result);


                int status = resultJSON.getInt("status"); // responsável por informar se o JSON foi atualizado ou não

                if (status == 1) {

                    texto_sms = resultJSON.getString("texto_sms");
                    nomefantasia = resultJSON.getString("nomefantasia");
                    corfundo = resultJSON.getString("corfundo");
                    textorotativo = resultJSON.getString("textorotativo");
                    compartilhamento = resultJSON.getString("compartilhamento");
                    data = resultJSON.getString("data");

                    // agora salvar no RadioDetails
                    radio.setLastUpdate(data);
                    radio.setTextoCompartilhamento(compartilhamento);
                    radio.setTextoRotativo(textorotativo);
                    radio.setTextoSms(texto_sms);
                    radio.setNomeFantasia(nomefantasia);
                    radio.setStatus(status);


                    // The row is already inserted when the logo download starts, so an error while
                    // fetching the logo does not undo the stored data.
                    dbConnection.insertRadio(radio);


                    logo = resultJSON.getString("logo");
                    downloadImagem.DownloadFromUrl(logo, path + "/logo.jpg");
                }
                dbConnection.close();


            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                // The loader's thread has no Looper: the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return elements;
        }

    }

    @SuppressLint("NewApi")
    public static Schedule downloadProgramaAtual() {

        String url;

        Radio radio = RCAppApplication.getInstance().getRadioDetails();
        if (radio == null) return null;
        if (radio.getLinkProgramacao() == null || radio.getLinkProgramacao().compareTo("") == 0)
            return null;


        url = "http://radio-api.example/app/index.php?r=webservice/programacao/programaAtual&app=" + RCAppApplication.getInstance().getString(R.string.idRadio);

        url = url.trim();
        if (url == null || url.compareTo("") == 0) return null;

        Log.i(CATEGORIA, "download: " + url);


        HttpParams httpParameters;
        HttpClient httpClient;
        String result;


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);

        httpClient = new DefaultHttpClient(httpParameters);


        Schedule programa = null;
        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Enviando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            // UTF-8 is the charset used when the response declares none, so accented program names
            // decode as intended.
            result = EntityUtils.toString(httpEntity, "UTF-8");

            JSONObject programacaoObj = new JSONObject(result);

            Log.i(CATEGORIA, "Programa " + result);
            String txtIdPrograma = programacaoObj.getString("id_prog");
            String txtPrograma = programacaoObj.getString("nome_programa");
            String txtInicioPrograma = programacaoObj.getString("hora_inicio");
            String txtFinalPrograma = programacaoObj.getString("hora_final");
            String txtData = programacaoObj.getString("data_inicio");
            // made only once every field is read, so that an answer without them gives null
            programa = new Schedule();

            try {
                // A non-numeric id_prog is only logged; the Schedule keeps whatever id it starts
                // with, and the other fields are still set.
                programa.setId(Integer.parseInt(txtIdPrograma.trim()));

            } catch (NumberFormatException e) {
                Log.i("RCAppDownloadProgramacao", "NumFormatException...");
            }

            programa.setNomePrograma(txtPrograma);
            programa.setHoraInicio(txtInicioPrograma);
            programa.setHoraFinal(txtFinalPrograma);
            programa.setData(txtData);


            Log.i(CATEGORIA, "programa: " + programa.getNomePrograma());
            Log.i(CATEGORIA, "inicioPrograma: " + txtInicioPrograma);
            Log.i(CATEGORIA, "finalPrograma: " + txtFinalPrograma);


        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }

        return programa;

    }


    /**
     * Loads the full schedule from url with Ion, stores it on the shared Radio and saves the
     * details. Returns null for a null, blank or literal "null" url and on the failures caught
     * below. The call blocks until the download ends.
     */
    public static ArrayList<Schedule> downloadProgramacao(Context context, String url) {
        if (url == null || url.trim().compareTo("") == 0 || url.trim().compareTo("null") == 0) {
            return null;

        }
        url = url.trim();

        if (url.startsWith("www")) {
            url = "http://" + url;
        }
        url = url.replaceAll(" ", "%20");
            /* Baixa o json da programacao através da biblioteca Ion
                 e atribui os dados a sua respectiva classe
            */


        try {
            SmarterLog.i("Programacao URL: " + url);
            JsonObject mainJSON;
            mainJSON = Ion.with(context)
                    .load(url)
                    .asJsonObject()
                    .get();

            JsonArray programacaoJsonArray = mainJSON.getAsJsonArray("Programacao");
            Log.i(CATEGORIA, "Lendo " + programacaoJsonArray.size() + " Programacao...");


            ArrayList<Schedule> programas = new ArrayList<Schedule>();
            JsonObject programacaoObj;
            // Each entry needs Dia and Idp, which must parse as integers after trimming, plus
            // Programa, Inicio and Final; a value of " 3 " parses as 3.
            for (int i = 0, len = programacaoJsonArray.size(); i < len; i++) {

                programacaoObj = programacaoJsonArray.get(i).getAsJsonObject();

                Schedule programa = new Schedule();

                programa.setDiaSemana(Integer.parseInt(programacaoObj.getAsJsonPrimitive("Dia").getAsString().trim()));
                programa.setId(Integer.parseInt(programacaoObj.getAsJsonPrimitive("Idp").getAsString().trim()));
                programa.setNomePrograma(programacaoObj.getAsJsonPrimitive("Programa").getAsString().trim());
                programa.setHoraInicio(programacaoObj.getAsJsonPrimitive("Inicio").getAsString().trim());
                programa.setHoraFinal(programacaoObj.getAsJsonPrimitive("Final").getAsString().trim());
                // somente se é manual colocar
                // the saved details say so also when appInfo had no update
                if (Boolean.FALSE.equals(RCAppApplication.getInstance().getRadioDetails().getProgramacaoAutomatica())) {
                    programa.setData(programacaoObj.getAsJsonPrimitive("Data").getAsString().trim());
                }

                programas.add(programa);

            }
            // The list is stored and saved only after every entry has parsed, so one bad entry
            // leaves the previous schedule in place.
            RCAppApplication.getInstance().getRadioDetails().setProgramacao(programas);
            RCAppApplication.getInstance().saveRadioDetails();
            return programas;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (NullPointerException | NumberFormatException e) {
            // an answer without the list, or with an empty day or id
            e.printStackTrace();
        }

        return null;

    }

    @SuppressLint("NewApi")
    public static boolean doFavShow(int showId, boolean favoritar, Schedule schedule) {
        String url;

        Radio radio = RCAppApplication.getInstance().getRadioDetails();

        if (radio.getProgramacaoAutomatica()) {
            // se estiver show automatico, entao, faça o seguinte
            Uri.Builder uri = Uri.parse("http://radio-api.example/app/index.php?r=webservice/programacao/favoritar").buildUpon()
                    .appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
                    .appendQueryParameter("programacao", String.valueOf(0))
                    .appendQueryParameter("dispositivo", Installation.id(RCAppApplication.getInstance()))
                    .appendQueryParameter("favoritar", favoritar ? "1" : "0")
                    .appendQueryParameter("tipo", "A")
                    .appendQueryParameter("nome_programa", schedule.getNomePrograma())
                    .appendQueryParameter("dia", String.valueOf(schedule.getDiaSemana()))
                    .appendQueryParameter("hora_inicio", schedule.getHoraInicio())
                    .appendQueryParameter("hora_final", schedule.getHoraFinal());

            url = uri.build().toString();
        } else {
            // se estiver show manual, entao, faça o seguinte
            Uri.Builder uri = Uri.parse("http://radio-api.example/app/index.php?r=webservice/programacao/favoritar").buildUpon()
                    .appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
                    .appendQueryParameter("programacao", String.valueOf(showId))
                    .appendQueryParameter("dispositivo", Installation.id(RCAppApplication.getInstance()))
                    .appendQueryParameter("favoritar", favoritar ? "1" : "0")
                    .appendQueryParameter("tipo", "M");


            url = uri.build().toString();
        }

        String result;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        HttpParams httpParameters;
        HttpClient httpClient;
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);


        httpClient = new DefaultHttpClient(httpParameters);


        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Puxando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
            JSONObject resultJSON = new JSONObject(result);

            String wasFav = resultJSON.getString("favoritado");

            Log.i(LOG_TAG, wasFav);
            // With favoritar true, only favoritado "1" gives true. With favoritar false, "0"
            // returns true here, and "1" falls through to the next line and also returns true. Any
            // other value gives false.
            if (!favoritar && wasFav != null && wasFav.compareTo("0") == 0) {
                return true;
            }
            return wasFav != null && wasFav.compareTo("1") == 0;
        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }


        return false;

    }

    @SuppressLint("NewApi")
    public static boolean sendChatMessage(Context context, final ChatAdapter adapter, String email, String message) {
        String url;

        Radio radio = RCAppApplication.getInstance().getRadioDetails();


        Uri.Builder uri = Uri.parse("http://radio-api.example/app/index.php?r=webservice/chat/chatSend").buildUpon()
                .appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
                .appendQueryParameter("email", email)
                .appendQueryParameter("mensagem", message);


        url = uri.build().toString();
        Log.i(CATEGORIA, "sendChatMessage: " + url);

        String result;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        HttpParams httpParameters;
        HttpClient httpClient;
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);


        httpClient = new DefaultHttpClient(httpParameters);


        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Puxando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);


            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
            // The reply is first read as an object with an error key, and if that key exists the
            // send failed. A missing key throws JSONException, which is how the success path below
            // is reached. A body that is not an object at all throws again there and ends in the
            // outer catch with false.
            try {
                JSONObject resultJSON = new JSONObject(result);
                Log.i(LOG_TAG, resultJSON.getString("error"));
                return false;

            } catch (JSONException e) {

                JSONObject messageObj = new JSONObject(result);
                // se ele cair aqui, entao deu tudo certo
                final ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMessage(messageObj.getString("mensagem"));
                chatMessage.setSender(messageObj.getString("ouvinte"));
                boolean enviado = messageObj.getBoolean("enviado");

                // Always shown as the user's own message, whatever the reply says about the
                // sender.
                chatMessage.setType(ChatMessage.MessageType.USER);


                Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
                Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());


                // With a null context the message is still sent, but it is not added to the
                // adapter.
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItem(chatMessage);
                        }
                    });
                }


                return enviado;

            }


        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }


        return false;

    }


    @SuppressLint("NewApi")
    public static boolean downloadChatMessages(Context context, final ChatAdapter adapter, String email) {
        String url;

        Radio radio = RCAppApplication.getInstance().getRadioDetails();


        url = "http://radio-api.example/app/index.php?r=webservice/chat/chatReceive";

        String parameters = "&app=" + RCAppApplication.getInstance().getString(R.string.idRadio)
                + "&email=" + Uri.encode(email);

        url += parameters;
        url = url.replaceAll(" ", "%20");

        Log.i(CATEGORIA, "downloadChatMessages: " + url);

        String result;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        HttpParams httpParameters;
        HttpClient httpClient;
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);


        httpClient = new DefaultHttpClient(httpParameters);


        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Puxando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);


            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
            try {
                JSONObject resultJSON = new JSONObject(result);
                Log.i(LOG_TAG, resultJSON.getString("error"));
                return false;

            } catch (JSONException e) {

                // An array body makes the JSONObject parse above throw, which is what leads here;
                // a body that is neither form fails here and returns false.
                JSONArray chatArrayJSON = new JSONArray(result);
                Log.i(CATEGORIA, "Lendo " + chatArrayJSON.length() + " Mensagens...");

                // Walks the array from last to first, so [m0, m1, m2] is added as m2, m1, m0; each
                // message gets its own UI post, queued in that order.
                for (int i = chatArrayJSON.length() - 1; i >= 0; i--) {

                    // optJSONObject returns null for a non-object element, which throws on the
                    // next getString. Messages posted before that stay in the adapter, and the
                    // method returns false.
                    JSONObject messageObj = chatArrayJSON.optJSONObject(i);
                    final ChatMessage chatMessage = new ChatMessage();

                    chatMessage.setType(messageObj.getString("tipo_usuario"));
                    chatMessage.setMessage(messageObj.getString("mensagem"));
                    chatMessage.setAvatarUrl(messageObj.getString("avatar"));
                    chatMessage.setTime(messageObj.getString("data_mensagem"));
                    chatMessage.setSender(messageObj.getString("remetente"));

                    Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
                    Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());


                    if (context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addItem(chatMessage);
                            }
                        });
                    }

                }

            }
            return true;

        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }


        return false;

    }


    @SuppressLint("NewApi")
    public static boolean updateChatMessages(Context context, final ChatAdapter adapter, String email) {
        String url;

        Radio radio = RCAppApplication.getInstance().getRadioDetails();


        url = "http://radio-api.example/app/index.php?r=webservice/chat/chatReceive";

        String parameters = "&app=" + RCAppApplication.getInstance().getString(R.string.idRadio)
                + "&email=" + Uri.encode(email);

        url += parameters;
        url = url.replaceAll(" ", "%20");

        Log.i(CATEGORIA, "downloadChatMessages: " + url);

        String result;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        HttpParams httpParameters;
        HttpClient httpClient;
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);


        httpClient = new DefaultHttpClient(httpParameters);


        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Puxando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);


            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
            try {
                JSONObject resultJSON = new JSONObject(result);
                Log.i(LOG_TAG, resultJSON.getString("error"));
                return false;

            } catch (JSONException e) {

                final ArrayList<ChatMessage> messages = new ArrayList<>();


                JSONArray chatArrayJSON = new JSONArray(result);
                Log.i(CATEGORIA, "Lendo " + chatArrayJSON.length() + " Mensagens...");

                // The order is reversed as in downloadChatMessages: the last array element becomes
                // the first item in the list.
                for (int i = chatArrayJSON.length() - 1; i >= 0; i--) {

                    JSONObject messageObj = chatArrayJSON.optJSONObject(i);
                    final ChatMessage chatMessage = new ChatMessage();

                    chatMessage.setType(messageObj.getString("tipo_usuario"));
                    chatMessage.setMessage(messageObj.getString("mensagem"));
                    chatMessage.setAvatarUrl(messageObj.getString("avatar"));
                    chatMessage.setTime(messageObj.getString("data_mensagem"));
                    chatMessage.setSender(messageObj.getString("remetente"));

                    Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
                    Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());

                    messages.add(chatMessage);

                }

                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceAll(messages);
                        }
                    });
                }

            }
            return true;

        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }


        return false;

    }

    /**
     * Fetches the footer texts, the current program name and the now-playing line, on a new thread
     * and hands them to onUI on the activity's UI thread. whoToGet 1 fetches only the program, 2
     * only the song, and any other value both.
     */
    public static abstract class InformacoesRodape {

        /**
         * Both texts start empty, so a part that is skipped, or a program that is not found,
         * reaches onUI as an empty string.
         */
        private String radio = "";
        private String musica = "";
        private final int whoToGet;

        public InformacoesRodape(int whoToGet) {
            this.whoToGet = whoToGet;
        }

        /**
         * Each call starts its own thread; the blocking downloads run there instead of on the
         * caller's thread.
         */
        public void run(final Activity activity) {
            final Thread t = new Thread() {

                @Override
                public void run() {
                    if (whoToGet != 2) {
                        Schedule progAtual = downloadProgramaAtual();
                        Log.i(LOG_TAG, "is Actual Show null? " + (progAtual == null));
                        if (progAtual != null)
                            radio = progAtual.getNomePrograma();
                    }

                    if (whoToGet != 1)

                        musica = getInformacoesRDS(activity);

                    // Arguments go song first and program second, matching onUI's parameter order.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InformacoesRodape.this.onUI(musica, radio);
                        }
                    });
                }
            };
            t.start();
        }

        /**
         * Called on the UI thread with the now-playing line and the program name.
         */
        public abstract void onUI(String singing, String programName);
    }

    @SuppressLint("NewApi")
    public static boolean sendSignup(String nome, String email, String ddd, String celular, String userPicUrl, String extraJSON) {
        String url;

        if (email.compareTo("") == 0 || nome.compareTo("") == 0) {
            return false;
        }

        Uri.Builder uri = Uri.parse("http://radio-api.example/app/index.php?r=webservice/ouvintes/cadastroSimples").buildUpon()
                .appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
                .appendQueryParameter("email", email)
                .appendQueryParameter("nome", nome)
                .appendQueryParameter("ddd", ddd)
                .appendQueryParameter("celular", celular)
                .appendQueryParameter("imagem", userPicUrl)
                .appendQueryParameter("facebook", extraJSON)
                .appendQueryParameter("id_device", Installation.id(RCAppApplication.getInstance()));

        url = uri.build().toString();
        Log.i(CATEGORIA, "downloadChatMessages: " + url);

        String result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        HttpParams httpParameters;
        HttpClient httpClient;
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);
        httpClient = new DefaultHttpClient(httpParameters);

        try {


            HttpGet httpGet = new HttpGet(url);
            Log.i("Puxando Dados", url);
            HttpResponse response = httpClient.execute(httpGet);


            HttpEntity httpEntity = response.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
            JSONObject messageObj = new JSONObject(result);
            Log.i(LOG_TAG, "Ouvinte cadastrado: " + messageObj.getBoolean("ouvinte_cadastrado"));

            return true;

        } catch (IOException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(CATEGORIA, e.getMessage(), e);
            // A reply that is not JSON, or lacks ouvinte_cadastrado, still counts as success; only
            // I/O and other errors give false.
            return true;
        } catch (Exception e) {
            Log.e(CATEGORIA, e.getMessage(), e);
        }


        return false;

    }
}
