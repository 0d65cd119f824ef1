/*
 * A foreground service keeps an OkHttp WebSocket open to the server and turns each text frame into
 * a rain warning alert. On open it sends "011" followed by the stored user id. Each text frame is
 * parsed with Gson, posted as a notification that opens liveRainWarningInfoActivity, wakes the
 * screen for 5 s and plays an alarm sound. A failure schedules a reconnect on a main-thread
 * Handler with a delay that grows by one second per failure, unless the closed flag is set. A
 * broadcast receiver stops the alarm or closes the connection. The OkHttp threads, the Handler and
 * the receiver all share socket, mediaPlayer and closed.
 */
package com.example.dengxiaoqing.hydrologyweather.Socekt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.Activity.liveRainWarningInfoActivity;
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel;
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class SoceketService extends Service {
    /**
     * Built once, when the class loads, from MyAppliction.AppContext, so the service must not be
     * loaded before the Application's onCreate has set it. The path is appended directly, so
     * server_url has to end with a slash.
     */
    private static final String url=MyAppliction.AppContext.getString(R.string.server_url)+"TZSW/websocket";

    /**
     * Assigned only in onOpen; set back to null whenever this code closes the socket, so it is
     * null before the first open and after a close.
     */
    WebSocket socket;

    /**
     * Incremented on every failure and never reset, so reconnect delays keep growing over the
     * service's lifetime: the third failure waits 3000 ms.
     */
    int retryCount=0;

    /** Set once the connection is closed on purpose, so that no reconnect follows. */
    boolean closed=false;

    /**
     * Created during construction on the main thread, so it posts to the main looper; it serves
     * only as a timer for reconnectRunnable.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Holds at most one alarm player; playAlarm replaces it, and the stop receiver or onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer=null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        connect();
        startForegroundNotification();
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // service's life.
        registerStopReceiver();
    }
    /**
     * Each call builds a new client with a 3-minute ping, so a dead link surfaces as onFailure,
     * which then reconnects.
     */
    public void connect(){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        SocketListener socketListener=new SocketListener();
        client = client.newBuilder().pingInterval(3, TimeUnit.MINUTES).build();
        client.newWebSocket(request, socketListener);
        // shutdown() lets the handshake that is already queued finish; it only stops this per-call
        // client's dispatcher from accepting new work.
        client.dispatcher().executorService().shutdown();
    }
    /**
     * OkHttp calls these methods on its own threads, not on the main thread; socket and the
     * notification work in showRainWarning are touched from there.
     */
    private final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket websocket, Response response) {
            socket=websocket;
            String userId=MyAppliction.getUserId_2();
            // The frame is "011" with the id appended, e.g. id "42" gives "01142".
            socket.send("011"+userId);
        }
        @Override
        public void onMessage(WebSocket websocket, String text) {
            try{
                // Only these two exceptions are caught; a malformed frame is logged and the
                // connection stays open.
                showRainWarning(text);
            }catch(SecurityException ex){
                ex.printStackTrace();
            }catch (JsonSyntaxException ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onMessage(WebSocket websocket, ByteString bytes) {
            Message message = Message.obtain();
            message.obj = bytes.utf8();
        }
        @Override
        public void onClosing(WebSocket websocket, int code, String reason) {
            // Answers the server's close with normal code 1000 and drops the reference; no
            // reconnect is scheduled on this path, only onFailure schedules one.
            if(socket!=null){
                socket.close(1000,"再见");
                socket=null;
            }
        }
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Whether a reconnect is actually posted depends on the closed flag checked inside
            // scheduleReconnect.
            scheduleReconnect();

        }
        @Override
        public void onClosed(WebSocket websocket, int code, String reason) {

        }
    }
    /**
     * timeData of the warning that last played the one-shot alarm; the empty string means none has
     * played yet.
     */
    private String lastTimeData="";
    private void showRainWarning(String text) {
        // Gson yields null for empty input, which the check below catches; malformed JSON throws
        // JsonSyntaxException back to onMessage.
        RainWarningModel.OBean.ListBean info = new Gson().fromJson(text, RainWarningModel.OBean.ListBean.class);
        if(info==null){
            Log.e("AppLog", "数据格式不正确" );
            return;
        }
        Intent intent = new Intent(MyAppliction.AppContext,liveRainWarningInfoActivity.class);
        intent.putExtra("info",info);
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent, so a tap opens the newest
        // warning rather than a stale one.
        PendingIntent contPinten = PendingIntent.getActivities(MyAppliction.AppContext, 0,
                new Intent[]{intent},
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Channel "消息" is created in startForegroundNotification on Android O and up.
        Notification notification = new NotificationCompat.Builder(MyAppliction.AppContext,"消息")
                .setContentTitle("提示")
                .setContentText("您有新的降雨量告警")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                .setAutoCancel(true)
                .setContentIntent(contPinten)
                .build();
        assert notificationManager != null;
        // The fixed id 2 means each new warning replaces the previous warning notification instead
        // of adding another.
        notificationManager.notify(2, notification);
        //开始播放语音
        String canPlayRainVoice = SpUtils.get(MyAppliction.AppContext, "USERTABLE", "RAINVALUE");
        //点亮屏幕
        PowerManager powerManager= (PowerManager) getSystemService(Context.POWER_SERVICE);
        assert powerManager != null;
        PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
        // The 5000 ms timeout releases the lock automatically; ACQUIRE_CAUSES_WAKEUP turns the
        // screen on.
        mWakelock.acquire(5000);
        // With RAINVALUE "true", every frame restarts a looping alarm. Otherwise a single play
        // happens only when timeData differs from the last played one. For example, frames with
        // timeData A, A, B play on the first and third only. The looping branch leaves
        // lastTimeData unchanged.
        if("true".equals(canPlayRainVoice)){
            playAlarm(true);
        }else{
            if("".equals(lastTimeData)){
                lastTimeData=info.getTimeData();
                playAlarm(false);
            }else if(!lastTimeData.equals(info.getTimeData())){
                lastTimeData=info.getTimeData();
                playAlarm(false);
            }
        }

    }
    /**
     * Any earlier player is released before a new one is created, so only one alarm sounds at a
     * time; the catch lets start() still run if setLooping or prepare throws.
     */
    public void playAlarm(Boolean loop) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.baojing);
            try {
                mediaPlayer.setLooping(loop);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        } else {
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.baojing);
            try {
                mediaPlayer.setLooping(loop);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
    }
    /**
     * On Android O and up, this creates the service channel and the warning channel, then starts
     * foreground with id 1; if NotificationManager is null, startForeground is not called. Below
     * O, it posts id 17 with an empty channel id. Swiping the notification away fires the delete
     * intent, a broadcast with type "5" that can be sent only once because of FLAG_ONE_SHOT.
     */
    private void startForegroundNotification(){
        Intent nfIntent = new Intent(Intent.ACTION_MAIN);
        nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        nfIntent.setClass(this, MainActivity.class);    //设置要启动的Activity
        nfIntent.setPackage("com.example.sampledev.LincangGuotu");
        nfIntent.setAction(Intent.ACTION_MAIN);
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contPinten = PendingIntent.getActivities(MyAppliction.AppContext, 0,
                new Intent[]{nfIntent},
                PendingIntent.FLAG_CANCEL_CURRENT);

        //停止服务的广播
        Intent stopIntent=new Intent();
        stopIntent.setAction("com.example.sampledev.Lincang.Main.MyTaskServiceStop");
        stopIntent.putExtra("type","5");
        PendingIntent mStopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "fore_serviceGT";
            String name = "通州气象水文服务";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
                // The rain warnings are posted on their own channel.
                notificationManager.createNotificationChannel(new NotificationChannel("消息", "消息", NotificationManager.IMPORTANCE_HIGH));
                Notification notification = new NotificationCompat.Builder(this,id)
                        .setContentTitle(name)
                        .setContentIntent(contPinten)
                        .setContentText("欢迎使用通州气象水文服务")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.logo)
                        .setDeleteIntent(mStopPendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                        .build();
                startForeground(1, notification);
            }
        }else{
            String CHANNEL_ID = "";
            Notification notification = new NotificationCompat.Builder(MyAppliction.AppContext,CHANNEL_ID)
                    .setContentTitle("通州气象水文服务")
                    .setGroup("com.example.sampledev.LincangGuotu")
                    .setContentText("欢迎使用通州气象水文服务")
                    .setContentIntent(contPinten)
                    .setDeleteIntent(mStopPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                    .setAutoCancel(true)
                    .build();
            startForeground(17, notification);
        }
    }
    StopReceiver receiver;
    /**
     * Listens only for the action below; the extra "type" selects what to do.
     */
    private void registerStopReceiver(){
        receiver = new StopReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.dengxiaoqing.MyTaskServiceStopVoice");
        SoceketService.this.registerReceiver(receiver, filter);
    }
    /**
     * Type "1" stops and releases the alarm; type "2" closes the connection; any other value is
     * ignored. An IllegalStateException, for example from stop() on a player in the wrong state,
     * is caught and logged.
     */
    public class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String type = intent.getStringExtra("type");
                if ("1".equals(type)) {//报警声结束
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer=null;
                    }
                }else if ("2".equals(type)) {//关闭连接
                    // Set before closing, so a failure raised by the close does not schedule a
                    // reconnect.
                    closed=true;
                    if(socket!=null){
                        socket.close(1000,"再见");
                        socket=null;
                    }
                }
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Runs on the main thread through handler and opens a brand-new client and socket.
     */
    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("AppLog", "重连" );
            connect();
        }
    };

    @Override
    public void onDestroy() {
        // Setting closed first and then removing the pending runnable means a failure arriving
        // during teardown neither finds a queued reconnect nor posts one.
        closed=true;
        handler.removeCallbacks(reconnectRunnable);
        unregisterReceiver(receiver);
        if(socket!=null){
            socket.close(1000,"再见");
            socket=null;
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        super.onDestroy();
    }

    /**
     * Delay is retryCount × 1000 ms with no cap, e.g. 1 s, 2 s, … 10 s on the tenth failure; the
     * counter still grows when closed is set.
     */
    private void scheduleReconnect() {
        retryCount++;
        if(!closed) {
            handler.postDelayed(reconnectRunnable, retryCount * 1000);
        }
    }


}
