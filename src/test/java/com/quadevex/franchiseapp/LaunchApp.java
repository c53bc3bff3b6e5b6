package com.quadevex.franchiseapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Menjalankan aplikasi seperti launcher Android: ambil intent launcher dari manifest,
 * mulai activity-nya, lalu cetak isi layar. Dijalankan dengan: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("WebView memuat: " + shadowOf(webView).getLastLoadedUrl());
    }
}
