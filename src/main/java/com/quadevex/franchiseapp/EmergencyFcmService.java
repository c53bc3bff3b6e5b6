/*
 * Receives Firebase data messages and, for those of type CRITICAL_STOCK, raises a high-priority
 * alarm notification that can appear on the lock screen and open MainActivity. onMessageReceived
 * filters the message and extracts its fields, then showLockscreenNotification creates the alert
 * channel, starts a streamed alert sound through playCustomAlertSound, downloads an optional logo
 * and posts the notification. The channel is created silent, and the sound comes from a
 * MediaPlayer instead. New registration tokens are only logged.
 */
package com.quadevex.franchiseapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class EmergencyFcmService extends FirebaseMessagingService {

    private static final String TAG = "EmergencyFcmService";
    /**
     * Shared by channel creation and the builder; once a channel with this id exists, Android
     * keeps its original behaviour settings, so later edits to the setup below do not reach
     * existing installs.
     */
    private static final String CHANNEL_ID = "CRITICAL_ALERTS_CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Pastikan pesan mengandung Data Payload (bukan Notification Payload)
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String type = data.get("type");
            
            if ("CRITICAL_STOCK".equals(type)) {
                String title = data.get("title");
                String body = data.get("body");
                String appName = data.get("app_name");
                String logoUrl = data.get("app_logo_url");

                Log.d(TAG, "Menerima Peringatan Darurat: " + title);
                // The app_name value is used when no title is sent; the title, app_name and body
                // can all be null.
                showLockscreenNotification(title != null ? title : appName, body, logoUrl);
            }
        }
    }

    private void showLockscreenNotification(String title, String message, String logoUrl) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Buat Channel dengan IMPORTANCE_HIGH agar bisa bypass mode senyap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed and does not reset it, so this
            // safely runs on every alert.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Peringatan Darurat", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Menerobos mode senyap dan menyalakan layar");
            // Sounds akan di-handle manual via MediaPlayer di bawah
            channel.setSound(null, null);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{});
            channel.setBypassDnd(true); // Bypass Do Not Disturb
            notificationManager.createNotificationChannel(channel);
        }

        // Putar Custom Audio menggunakan MediaPlayer
        String audioUrl = "https://alerts.example/fnb/uploads/assets/audio/alert_sound_banner.mp3";
        // The sound starts before the logo download, so the network fetch below does not delay it.
        playCustomAlertSound(audioUrl);

        // Tarik Bitmap Logo secara sinkron
        Bitmap logoBitmap = null;
        // The download blocks the calling thread until it finishes; any failure is logged, leaves
        // logoBitmap null, and the notification is posted without an image.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            try {
                URL url = new URL(logoUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    logoBitmap = BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e(TAG, "Gagal mengunduh logo aplikasi dari URL", e);
            }
        }

        // Intent untuk masuk ke MainActivity
        Intent fullScreenIntent = new Intent(this, MainActivity.class);
        // Starts MainActivity in a fresh task and clears any existing one.
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, every alert reuses and refreshes the same
        // PendingIntent.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, flags);

        // Set up kategori dan prioritas agar muncul di atas
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setVibrate(new long[]{});

        if (logoBitmap != null) {
            builder.setLargeIcon(logoBitmap);
            // A null big large icon hides the large icon when expanded, so the logo shows only as
            // the big picture.
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(logoBitmap)
                .bigLargeIcon((Bitmap) null));
        }

        // Uses the current time in milliseconds, truncated to int, as the id, so each alert gets
        // its own notification instead of replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    // Memutar audio peringatan dari URL MP3
    private void playCustomAlertSound(String audioUrl) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            );
            mediaPlayer.setDataSource(audioUrl);
            // Preparation is asynchronous, so the method returns before any sound plays and
            // playback starts in the prepared listener.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            mediaPlayer.setOnCompletionListener(mp -> mp.release()); // Bebaskan memori setelah main
            // The player is released on error so it is not held after a failed stream.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                return false;
            });
        } catch (Exception e) {
            // Synchronous failures, such as setDataSource rejecting the URL, are logged here and
            // the alert continues without sound.
            Log.e(TAG, "Gagal memutar custom alert sound", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only logged; this class does not send it anywhere.
        Log.d(TAG, "FCM Token Baru: " + token);
    }
}
