package com.quadevex.franchiseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyFcmServiceTest {

    private static final String SOUND_URL = "https://alerts.example/fnb/uploads/assets/audio/alert_sound_banner.mp3";

    private final EmergencyFcmService service = Robolectric.setupService(EmergencyFcmService.class);

    private List<Notification> push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(builder.build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void stokKritisMemunculkanAlarm() throws Exception {
        // Logo disajikan dari mesin ini sendiri
        byte[] logo = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher_round.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, logo.length);
            exchange.getResponseBody().write(logo);
            exchange.close();
        });
        server.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND_URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        try {
            List<Notification> posted = push("type", "CRITICAL_STOCK", "title", "Stok Kritis",
                    "body", "Stok ayam tinggal 2", "app_logo_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");

            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals("Stok Kritis", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Stok ayam tinggal 2", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("CRITICAL_ALERTS_CHANNEL", notification.getChannelId());
            assertNotNull(notification.getLargeIcon());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void judulKosongMemakaiNamaAplikasiDanTipeLainDiabaikan() {
        assertTrue(push("type", "PROMO", "title", "Diskon").isEmpty());
        assertTrue(push().isEmpty());
        List<Notification> posted = push("type", "CRITICAL_STOCK", "app_name", "Franchise App", "body", "Stok habis");
        assertEquals(1, posted.size());
        assertEquals("Franchise App", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenBaruDicatat() {
        service.onNewToken("token-123");
        assertTrue(ShadowLog.getLogsForTag("EmergencyFcmService").stream()
                .anyMatch(log -> log.msg.equals("FCM Token Baru: token-123")));
    }
}
