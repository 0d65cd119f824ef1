/*
 * Robolectric tests that drive SoceketService against the server of ServerTestBase. Each test logs
 * in, creates the service, waits until the server counts one socket, and pushes rain warnings
 * through it. It then checks the notifications, the alarm player and the teardown. Between steps,
 * the stop-voice broadcast is the control path: type "1" is expected to clear mediaPlayer, and
 * type "2" to clear socket and drop the server's connection. The tests read service.socket and
 * service.mediaPlayer directly, so those fields must stay reachable from this package.
 */
package com.example.dengxiaoqing.hydrologyweather.Socekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.Activity.liveRainWarningInfoActivity;
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The push service started by the main screen, its alarm and the stop-voice broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SoceketServiceTest extends ServerTestBase {

    /** The device decodes the alarm sound; Robolectric's player needs to be told its length. */
    @Before
    public void alarmSound() {
        // The key must match the URI built from the package name and R.raw.baojing, or the shadow
        // player has no info for it. 300 is the duration in milliseconds and 0 the preparation
        // delay, so preparing finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.baojing),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Scans every notification posted so far and returns the first whose text is the rain-warning
     * text, or null if none is posted yet, so the welcome notification is passed over.
     */
    private static Notification warningNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("您有新的降雨量告警".equals(shadowOf(n).getContentText().toString())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Broadcasts the stop-voice action with the given type. The always-true waitUntil is there so
     * the assertions that follow see the receiver's effect.
     */
    private static void stopVoice(String type) {
        app().sendBroadcast(new Intent("com.example.dengxiaoqing.MyTaskServiceStopVoice").putExtra("type", type));
        waitUntil(() -> true);
    }

    /**
     * MainActivity must start SoceketService on setup, and the intent it started is reused to
     * create the service. Notification 1 must carry the welcome text. The warning's content intent
     * must open liveRainWarningInfoActivity with the warning's list bean under "info".
     */
    @Test
    public void mainScreenStartsThePushServiceWhichRaisesTheAlarm() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(SoceketService.class.getName(), started.getComponent().getClassName());

        // Set before the service is created and before the warning arrives; the next test leaves
        // it unset and expects no looping.
        SpUtils.put(app(), "USERTABLE", "RAINVALUE", "true");
        SoceketService service = Robolectric.buildService(SoceketService.class, started).create().get();
        // Requires both that the server has accepted the connection and that the service has
        // stored its socket.
        waitUntil(() -> server.socketCount() == 1 && service.socket != null);
        server.sendRainWarning("潞城(651205)站点", "潞城(651205)站点:1小时累计降水量达到(25.5mm)", "2024-07-21 08:00:00");
        waitUntil(() -> warningNotification() != null);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("欢迎使用通州气象水文服务", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(warningNotification().getChannelId()));
        Intent detail = shadowOf(warningNotification().contentIntent).getSavedIntent();
        assertEquals(liveRainWarningInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("潞城(651205)站点", ((RainWarningModel.OBean.ListBean) detail.getSerializableExtra("info")).getName());
        assertTrue(service.mediaPlayer.isLooping());

        // Type "1" must only silence the alarm; the socket stays until type "2".
        stopVoice("1");
        assertNull(service.mediaPlayer);
        stopVoice("2");
        assertNull(service.socket);
        waitUntil(() -> server.socketCount() == 0);
    }

    /**
     * Without RAINVALUE the alarm plays without looping. A repeated warning with an already-seen
     * time reposts the notification but leaves mediaPlayer null, while a new time (09:00 after
     * 08:00) starts the player again. Destroying the service must release the player, close the
     * socket and unregister StopReceiver.
     */
    @Test
    public void withoutTheLoopingSwitchTheAlarmPlaysOncePerNewTime() {
        loggedIn();
        ServiceController<SoceketService> controller = Robolectric.buildService(SoceketService.class).create();
        SoceketService service = controller.get();
        waitUntil(() -> server.socketCount() == 1);
        server.sendRainWarning("潞城(651205)站点", "1小时累计降水量达到(25.5mm)", "2024-07-21 08:00:00");
        waitUntil(() -> service.mediaPlayer != null);
        // Moves the clock on one second so that a later notification can carry a different when
        // than the first.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        assertFalse(service.mediaPlayer.isLooping());
        stopVoice("1");
        long first = warningNotification().when;
        server.sendRainWarning("潞城(651205)站点", "1小时累计降水量达到(25.5mm)", "2024-07-21 08:00:00");
        // Same station and time as before: the notification changes, yet no player is created.
        waitUntil(() -> warningNotification().when != first);
        assertNull(service.mediaPlayer);
        server.sendRainWarning("潞城(651205)站点", "1小时累计降水量达到(30.5mm)", "2024-07-21 09:00:00");
        waitUntil(() -> service.mediaPlayer != null);

        controller.destroy();
        assertNull(service.mediaPlayer);
        waitUntil(() -> server.socketCount() == 0);
        // No StopReceiver may remain registered with the application after destroy.
        assertTrue(shadowOf((Application) app()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof SoceketService.StopReceiver));
    }

    /**
     * A 503 on the websocket path makes the first handshake fail. Once the server answers
     * normally, the service must connect on its own, without being created again.
     */
    @Test
    public void aFirstConnectionThatFailsIsTriedAgain() {
        loggedIn();
        answer("/TZSW/websocket", 503, "");
        Robolectric.buildService(SoceketService.class).create();
        // Waiting for the failed request first makes sure the later connection is a retry, not the
        // first try.
        waitUntil(() -> server.getRequestCount() == 1);
        answerNormally();
        waitUntil(() -> server.socketCount() == 1);
    }
}
