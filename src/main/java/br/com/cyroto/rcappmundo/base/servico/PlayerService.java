/*
 * Plays a radio stream as an Android service around one process-wide AudioStreamPlayer, which
 * drives an AAC MultiPlayer and publishes its state as sticky EventBus events. onStartCommand
 * reads a Radio as JSON and a Play flag from the intent extras, sets the radio and then starts or
 * stops playback. start puts up a foreground notification before asking the player to play. Player
 * callbacks move the state through buffering, playing and gone, and each gone event makes the
 * service drop its notification and leave the foreground. The notification's dismiss and Parar
 * intents send a broadcast that a receiver registered here turns into stop.
 */
package br.com.cyroto.rcappmundo.base.servico;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.cyroto.cbntocantins.MainLayout;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.tradicao.R;

import com.google.gson.Gson;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import de.greenrobot.event.EventBus;

import java.net.ConnectException;

public class PlayerService extends Service {

    private static final String LOG_TAG = "RCAppPlayerService";

    /**
     * One id ties startForeground and cancel to the same notification.
     */
    private static final int NOTIFICATION_ID = 8888;
    private BroadcastReceiver stopReceiver;
    private NotificationManager mNotificationManager;
    private Notification mNotification;

    static class AudioStreamPlayer{
        /**
         * Created eagerly once per process and shared by every service instance, so its state and
         * player outlive a single service.
         */
        private static AudioStreamPlayer instance = new AudioStreamPlayer();
        private boolean isPlaying;
        private boolean playerStarted;
        private Radio radio;
        private String streamingURL;

        private PlayerCallback playerCallback = new PlayerCallback() {
            @Override
            public void playerStarted() {
                Log.i(LOG_TAG, "Player Started!!!");
                playerStarted = true;
                sayIAmBuffering();
            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
                // Only the change from not playing to playing posts IsPlaying, so repeated buffer
                // reports while playing post nothing more; a drop back to false is recorded
                // silently.
                if (isPlaying && !AudioStreamPlayer.this.isPlaying)
                    sayIAmPlaying();
                AudioStreamPlayer.this.isPlaying = isPlaying;
            }

            @Override
            public void playerStopped(int perf) {
                Log.i(LOG_TAG, "Perf: " + perf + "%");
                playerStarted = false;

                AudioStreamPlayer.this.isPlaying = false;
                sayIAmGone();
            }

            @Override
            public void playerException(Throwable t) {
                SmarterLog.e("Message: " + t.getMessage(), t);
                // Routing errors through playerStopped makes every failure end in IsGone, which
                // cancels the notification.
                playerStopped(0);
                if(t instanceof IllegalStateException) {
                    SmarterLog.i("Player sofreu IllegalStateException");
                }
            }

            @Override
            public void playerMetadata(final String key, final String value) {
                Log.i("RCAppPlayerServiceMetadata", key + ": " + value);
                if("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)){
                    Log.i(LOG_TAG, key + ": " + value);
                }else if("StreamUrl".equals(key) || "icy-url".equals(key)){
                    Log.i(LOG_TAG, key + ": " + value);
                }else if("icy-genre".equals(key)){
                    Log.i(LOG_TAG, key + ": " + value);
                }
            }

            @Override
            public void playerAudioTrackCreated(AudioTrack audioTrack) {}
        };

        /**
         * The replacement player in play's catch uses the same callback and arguments, so it
         * reports into the same state.
         */
        private MultiPlayer player = new MultiPlayer(playerCallback, 1500, 700);

        private AudioStreamPlayer(){}

        public void play() {
            SmarterLog.i("Play");
            // Locks on the singleton, so play and stop calls from different threads do not
            // interleave their stop and start steps.
            synchronized(this) {
                // Without a streaming URL, play does nothing and posts no event.
                if(getStreamingURL() != null) {
                    player.stop();//Necessário para garantir que o player não vai ter player.playAsync chamado quando ele já estiver tocando. Se isso acontecer, uma IllegalStateException vai ser chamada.
                    try {
                        Thread.sleep(500);//Pequeno atraso necessário para permitir que o player realmente pare o download do streaming e pare todas as threads necessárias.
                    } catch (InterruptedException ie) {
                    }
                    player.setMetadataEnabled(false);
                    player.setResponseCodeCheckEnabled(false);
                    // Posted before playAsync, so a stream that fails at once ends as gone.
                    // playerStarted posts it again once the stream actually starts.
                    sayIAmBuffering();
                    try {
                        player.playAsync(getStreamingURL());
                    } catch (IllegalStateException iE) {
                        // A player that threw is replaced by a fresh one, so getPlayer returns the
                        // new instance afterwards; the callback call then ends the state as gone.
                        player = new MultiPlayer(playerCallback, 1500, 700);
                        playerCallback.playerException(iE);
                    }
                }
            }
        }

        public void stop() {
            SmarterLog.i("Stop");
            synchronized(this) {
                // Posts IsGone at once, even if nothing was playing.
                player.stop();
                sayIAmGone();
            }
        }

        /**
         * Retorna a instance única desta classe.
         * @return a instance única
         */
        public static AudioStreamPlayer getInstance(){
            return instance;
        }

        public MultiPlayer getPlayer() {
            return player;
        }

        public Radio getRadio() {
            return radio;
        }

        /**
         * The radio must not be null, since its streaming address is read at once; it replaces any
         * URL set earlier.
         */
        public void setRadio(Radio radio) {
            this.radio = radio;
            setStreamingURL(this.radio.getStreaming());
        }

        public String getStreamingURL() {
            return streamingURL;
        }

        public void setStreamingURL(String streamingURL) {
            this.streamingURL = streamingURL;
        }

        /**
         * removeAllStickyEvents clears every sticky event on the default bus, not only player
         * ones, so a subscriber that registers later receives just the latest of IsBuffering,
         * IsPlaying or IsGone.
         */
        void sayIAmBuffering(){
            SmarterLog.d("Sending message to activity: Player Buffering");
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsBuffering());
        }

        void sayIAmPlaying(){
            SmarterLog.d("Sending message to activity: Player Playing");
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsPlaying());
        }

        void sayIAmGone(){
            SmarterLog.d("Sending message to activity: Player Gone");
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsGone());
        }

        void sayStatusSticky(){
            SmarterLog.i("Sending message to activity: Status");
            // Posts the flags sticky without clearing earlier sticky events, unlike the three
            // methods above.
            EventBus.getDefault().postSticky(new PlayerStatus.ActualState(isBuffering(), isPlaying()));
        }

        void sayStatus(){
            SmarterLog.i("Sending message to activity: Status");
            EventBus.getDefault().post(new PlayerStatus.ActualState(isBuffering(), isPlaying()));
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        /**
         * True between playerStarted and the first buffer report with playing true; for example,
         * started and not yet playing gives true, and after playerStopped both flags are false.
         */
        public boolean isBuffering() {
            return playerStarted && !isPlaying;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }

    @Override
    public synchronized void onCreate(){
        Log.i(LOG_TAG, "Servico Player onCreate()");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Plain register, not registerSticky, so a sticky IsGone left from earlier playback is not
        // delivered to onEvent at creation.
        EventBus.getDefault().register(this);
        // Non-sticky, so only subscribers already registered learn the current state of the shared
        // player.
        AudioStreamPlayer.getInstance().sayStatus();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "OnStartCommand");
        if(intent != null) {
            SmarterLog.i("Intent != null");
            Bundle extras = intent.getExtras();
            if(extras != null) {

                // The RadioObj extra must hold Radio JSON; Gson returns null for a missing string,
                // and setRadio then throws.
                AudioStreamPlayer.getInstance().setRadio(new Gson().fromJson(extras.getString("RadioObj"), Radio.class));
                // A missing Play extra reads as false, so the command stops playback.
                if(extras.getBoolean("Play")){
                    SmarterLog.i("extraBoolean == play");
                    start();
                }else{
                    SmarterLog.i("extraBoolean != play");
                    stop();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
        // If the system kills the process, the service is not recreated until another start
        // command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Begins the playback of the radio.
     */
    public void start(){
        Log.i(LOG_TAG, "Create a notification.");
        // setUpNotification does not read its argument; the title comes from the current radio.
        // It comes first, so the IsGone of a stream that fails removes it.
        setUpNotification("lala");
        AudioStreamPlayer.getInstance().play();
    }

    void updateNotification(String newTitle) {
    }

    /**
     * Stops the playback of the radio.
     */
    public void stop(){
        Log.i(LOG_TAG, "Stopping the player service");
        AudioStreamPlayer.getInstance().stop();
    }

    /**
     * Runs on every IsGone, including those caused by player errors.
     */
    public void cancelNotification(){
        mNotificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "Serviço player OnDestroy.");
        // Stopping before unregistering matters: stop posts IsGone, and onEvent, still registered,
        // cancels the notification in the same call because the default delivery mode runs
        // subscribers on the posting thread.
        stop();
        EventBus.getDefault().unregister(this);
        if(stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    public void onEvent(PlayerStatus.IsGone event){
        cancelNotification();
    }

    void setUpNotification(String title){
        Log.i(LOG_TAG, "Creating a notification");
        Context context = getApplicationContext();
        if(context != null) {
            Intent notIntent = new Intent(context, MainLayout.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // createOnDismissedIntent runs twice here; each call unregisters the previous receiver
            // and registers a new one, and both calls return the same PendingIntent because the
            // action and request code match.
            PendingIntent pIntent = createOnDismissedIntent(context, NOTIFICATION_ID);
            // Needs a radio set through setRadio first, as onStartCommand does before start; the
            // title and text come from that radio.
            mNotification = new NotificationCompat.Builder(context)
                    .setContentTitle(AudioStreamPlayer.getInstance().getRadio().getNomeFantasia())
                    .setContentText(AudioStreamPlayer.getInstance().getRadio().getTextoRotativo())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFICATION_ID))
                    .setSmallIcon(R.drawable.icon)
                    .addAction(R.drawable.notif_pause, "Parar", pIntent)
                    .build();
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        if(stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
        stopReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        stop();
                    }
                };
        registerReceiver(stopReceiver, new IntentFilter("playerStopFilter"));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action across
        // calls.
        return PendingIntent.getBroadcast(this, 0, new Intent("playerStopFilter"), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
