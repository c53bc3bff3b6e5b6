/*
 * Drives a Bluetooth thermal printer over an RFCOMM socket by writing raw command bytes and text
 * to one shared output stream. A caller finds a bonded device address with findPairedPrinter,
 * opens the socket with connectPrinter, and then sends initPrinter, alignment, text, QR, bitmap
 * and feed commands. It ends the receipt with cutPaper and finally calls disconnect. The adapter,
 * socket and stream are instance state shared by these methods, so the write methods work only
 * after a successful connect on the same instance. Write failures are logged or swallowed rather
 * than thrown, and cutPaper's boolean is the only write result a caller sees.
 */
package com.quadevex.franchiseapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrintHelper {
    private static final String TAG = "BluetoothPrintHelper";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in connectPrinter.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private OutputStream outputStream;

    /**
     * Prefers the adapter from the system BluetoothManager and falls back to the default adapter
     * when that service is unavailable; the adapter can still end up null on hardware without
     * Bluetooth.
     */
    public BluetoothPrintHelper(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Repeats the constructor's adapter lookup while the adapter is still null, so a later call
     * can recover it; returns false when there is no adapter or Bluetooth is switched off.
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
             BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
             if (bluetoothManager != null) {
                 bluetoothAdapter = bluetoothManager.getAdapter();
             } else {
                 bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
             }
        }
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Mencari printer yang sudah dipairing sebelumnya (Paired Devices)
     * Asumsi: mencari nama yang mengandung kata 'printer', 'pos', 'blue', '58' atau '80'
     */
    public String findPairedPrinter() {
        // Bluetooth being off or absent gives null, the same result as finding no bonded device.
        if (!isBluetoothEnabled()) return null;
        
        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Lowercasing makes the keyword match case-insensitive, so "BlueTooth Printer"
                    // becomes "bluetooth printer" and matches. A device with no name becomes the
                    // empty string, matches no keyword, and can still be picked by the fallback
                    // loop.
                    String name = device.getName() != null ? device.getName().toLowerCase() : "";
                    // The first matching device in the set's iteration order wins; "58" and "80"
                    // match anywhere in the name, including inside longer model numbers.
                    if (name.contains("printer") || name.contains("pos") || name.contains("blue") || name.contains("58") || name.contains("80")) {
                        return device.getAddress(); // Return MAC Address printer
                    }
                }
                // Jika tidak ketemu yang spesifik, ambil pairing device pertama saja
                for (BluetoothDevice device : pairedDevices) {
                    // Returns on the first iteration, so this is whichever bonded device the set
                    // yields first.
                    return device.getAddress();
                }
            }
        } catch (SecurityException e) {
            // Reading bonded devices throws SecurityException when the connect permission is
            // missing, and the method then falls through to null.
            Log.e(TAG, "Izin BLUETOOTH_CONNECT ditolak oleh sistem saat membaca perangkat terpairing", e);
        }
        return null;
    }

    /**
     * Menghubungkan ke MAC Address Printer (berjalan sinkron, HARUS dilempar ke background Thread)
     */
    public boolean connectPrinter(String macAddress) {
        if (macAddress == null) return false;
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            bluetoothAdapter.cancelDiscovery();
            // Any running discovery is stopped just before this blocking connect, which either
            // succeeds or throws IOException.
            bluetoothSocket.connect();
            // The stream is stored only after connect succeeds, and every write method below
            // writes to it.
            outputStream = bluetoothSocket.getOutputStream();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Gagal koneksi ke printer: " + e.getMessage());
            // Closes what was opened so far, so a failed attempt does not leave the socket open.
            disconnect();
            return false;
        }
    }

    public void initPrinter() {
        try {
            // Any IOException is only logged, so the caller cannot tell that initialisation
            // failed.
            outputStream.write(new byte[]{0x1B, 0x40});
        } catch (IOException e) {
            Log.e(TAG, "Gagal inisialisasi printer", e);
        }
    }

    public void alignLeft() {
        // alignLeft and alignCenter differ only in the final byte; write errors are discarded
        // without logging.
        try { outputStream.write(new byte[]{0x1B, 0x61, 0x00}); } catch (IOException e) {}
    }

    public void alignCenter() {
        try { outputStream.write(new byte[]{0x1B, 0x61, 0x01}); } catch (IOException e) {}
    }

    public void printText(String text) {
        try {
            // Uses the platform default charset and appends no line break; lineFeed sends the
            // single newline byte.
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            Log.e(TAG, "Gagal print teks", e);
        }
    }

    public void lineFeed() {
        try { outputStream.write(0x0A); } catch (IOException e) {}
    }
    
    public void feedLines(int lines) {
        // The count is cast to one byte, so values above 255 wrap; for example, 258 is sent as 2.
        try { outputStream.write(new byte[]{0x1B, 0x64, (byte) lines}); } catch (IOException e) {}
    }

    // Perintah terakhir struk: false berarti koneksi putus dan struk tidak tercetak utuh
    public boolean cutPaper() {
        try {
            outputStream.write(new byte[]{0x1D, 0x56, 0x00});
            return true;
        } catch (IOException e) { return false; }
    }

    public void printQrCode(String qrData) {
        if (outputStream == null) return;
        try {
            byte[] qrBytes = qrData.getBytes();
            // The length field covers the payload plus the 3 header bytes after pH, split into a
            // low and a high byte. A 10-byte payload gives storeLen 13, pL 13 and pH 0, and a
            // 300-byte payload gives 303, pL 47 and pH 1.
            int storeLen = qrBytes.length + 3;
            byte pL = (byte) (storeLen % 256);
            byte pH = (byte) (storeLen / 256);

            // Three fixed setup commands come first, then the store header with pL and pH,
            // followed immediately by the payload, and finally a fixed command written after the
            // data.
            outputStream.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
            outputStream.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06});
            outputStream.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30});
            // Store QR Data
            outputStream.write(new byte[]{0x1D, 0x28, 0x6B, pL, pH, 0x31, 0x50, 0x30});
            outputStream.write(qrBytes);
            outputStream.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
        } catch (IOException e) {
            Log.e(TAG, "Gagal print QR", e);
        }
    }

    /**
     * Print Gambar / Bitmap ke printer thermal dalam stripe setinggi 24 pixel
     */
    public void printBitmap(Bitmap bitmap) {
        if (outputStream == null || bitmap == null) return;
        try {
            // Jika lebih dari 384px, resize supaya aman untuk printer 58mm
            int printWidth = 384; 
            if (bitmap.getWidth() > printWidth) {
                // Height is scaled by the same ratio to keep the aspect, so 768x400 becomes
                // 384x200; narrower images keep their own width.
                int printHeight = (int) (bitmap.getHeight() * ((float) printWidth / bitmap.getWidth()));
                bitmap = Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, true);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Sent once before the stripes; the command written after the loop is its counterpart
            // at the end.
            outputStream.write(new byte[]{0x1B, 0x33, 0x18});

            int y = 0;
            while (y < height) {
                // Kirim baris demi baris (maksimal 24 pixel per stripe)
                int chunkHeight = 24; 
                outputStream.write(new byte[]{0x1B, 0x2A, 0x21});
                
                // The column count is sent as a low and a high byte, so a 384-pixel width gives nL
                // 128 and nH 1.
                int nL = width % 256;
                int nH = width / 256;
                outputStream.write(new byte[]{(byte)nL, (byte)nH});

                // For each column, three bytes cover 24 rows, 8 rows per byte, with the topmost
                // row in the most significant bit. Rows below the image stay 0, so a 50-pixel-high
                // image gives stripes at y 0, 24 and 48, and the last stripe uses only rows 48 and
                // 49.
                for (int x = 0; x < width; x++) {
                    for (int k = 0; k < 3; k++) {
                        byte slice = 0;
                        for (int b = 0; b < 8; b++) {
                            int py = y + (k * 8) + b;
                            if (py < height) {
                                int pixel = bitmap.getPixel(x, py);
                                int r = (pixel >> 16) & 0xff;
                                int g = (pixel >> 8) & 0xff;
                                int blue = pixel & 0xff;
                                int alpha = (pixel >> 24) & 0xff;

                                // Pixel transparan dianggap putih
                                if (alpha < 128) {
                                    r = g = blue = 255;
                                }
                                // Weighted luminance: r=g=b=64 gives gray 64 and prints dark,
                                // while gray 128 stays white because the test is strictly below
                                // 128.
                                int gray = (int) (0.299 * r + 0.587 * g + 0.114 * blue);
                                boolean isDark = gray < 128;
                                if (isDark) {
                                    slice |= (1 << (7 - b));
                                }
                            }
                        }
                        outputStream.write(slice);
                    }
                }
                outputStream.write(new byte[]{0x0A});
                // An InterruptedException from this sleep is caught by the broad catch below,
                // which abandons the remaining stripes.
                Thread.sleep(15); // Pause 15ms antar stripe
                
                y += chunkHeight;
            }
            
            outputStream.write(new byte[]{0x1B, 0x32});
            // This is the only method that flushes the stream.
            outputStream.flush();
            
        } catch (Exception e) {
            Log.e(TAG, "Gagal print bitmap", e);
        }
    }

    /**
     * Closes the stream and then the socket, leaving both fields set, so further printing needs a
     * new connectPrinter call; an IOException from the stream close skips the socket close.
     */
    public void disconnect() {
        try {
            if (outputStream != null) outputStream.close();
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Gagal menutup koneksi printer", e);
        }
    }
}
