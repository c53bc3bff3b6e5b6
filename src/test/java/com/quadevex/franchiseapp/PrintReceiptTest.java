package com.quadevex.franchiseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {

    private MainActivity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    // Perangkat terpairing sesuai urutan: nama, MAC, nama, MAC, ...
    private void pair(String... namesAndMacs) {
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < namesAndMacs.length; i += 2) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(namesAndMacs[i + 1]);
            shadowOf(device).setName(namesAndMacs[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    private MainActivity bridge() {
        WebView webView = activity.findViewById(R.id.webView);
        return (MainActivity) shadowOf(webView).getJavascriptInterface("Android");
    }

    // Jalankan aksi cetak sambil membaca socket SPP sampai printer diputus
    private String readPrinted(Runnable print) throws Exception {
        InputStream sink = shadowOf(adapter.getRemoteDevice("00:00:00:00:00:00")
                .createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try { sink.transferTo(printed); } catch (Exception ignored) { }
        });
        reader.start();
        print.run();
        reader.join(10000);
        return printed.toString(StandardCharsets.ISO_8859_1);
    }

    private Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("Dialog error printer tidak muncul");
    }

    @Test
    public void strukTercetakDalamEscPos() throws Exception {
        pair("Printer Kasir", "AA:BB:CC:DD:EE:01");
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        String logoBase64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        String printed = readPrinted(() -> bridge().printReceipt("Total 25.000\n", "INV-001", logoBase64));

        assertEquals("\u001b@"
                // logo 8x8 hitam: satu stripe 24 titik, tiap kolom FF 00 00
                + "\u001ba\u0001\u001b3\u0018\u001b*!\u0008\u0000" + "\u00ff\u0000\u0000".repeat(8) + "\n\u001b2"
                + "\u001ba\u0000Total 25.000\n"
                + "\u001ba\u0001\u001d(k\u0004\u00001A2\u0000\u001d(k\u0003\u00001C\u0006\u001d(k\u0003\u00001E0"
                + "\u001d(k\n\u00001P0INV-001\u001d(k\u0003\u00001Q0"
                + "\u001bd\u0003\u001dV\u0000", printed);
    }

    @Test
    public void printerDipilihMenurutNamaLaluPerangkatPertama() {
        BluetoothPrintHelper helper = new BluetoothPrintHelper(activity);
        pair("HP Kasir", "AA:BB:CC:DD:EE:01", "POS-58", "AA:BB:CC:DD:EE:02");
        assertEquals("AA:BB:CC:DD:EE:02", helper.findPairedPrinter());
        pair("HP Kasir", "AA:BB:CC:DD:EE:01", "Tablet", "AA:BB:CC:DD:EE:03");
        assertEquals("AA:BB:CC:DD:EE:01", helper.findPairedPrinter());
        shadowOf(adapter).setEnabled(false);
        assertNull(helper.findPairedPrinter());
    }

    @Test
    public void printerMatiMenampilkanDialogTutupDanCobaLagi() throws Exception {
        shadowOf(adapter).setEnabled(false);
        bridge().printReceipt("Struk A\n", "", null);
        Dialog first = awaitDialog(null);
        assertNotNull(first.findViewById(R.id.tvDialogTitle));
        assertNotNull(first.findViewById(R.id.tvDialogMessage));
        first.findViewById(R.id.btnCloseDialog).performClick();
        assertFalse(first.isShowing());

        bridge().printReceipt("Struk B\n", "", null);
        Dialog second = awaitDialog(first);
        shadowOf(adapter).setEnabled(true);
        pair("Printer", "AA:BB:CC:DD:EE:01");
        String printed = readPrinted(() -> second.findViewById(R.id.btnRetryPrint).performClick());
        assertEquals("\u001b@\u001ba\u0000Struk B\n\u001bd\u0003\u001dV\u0000", printed);
        assertFalse(second.isShowing());
    }
}
