/*
 * Drives AES, MD5, the Bluetooth and telephony readers, appending to an object stream, and OkHttp
 * request bodies, and prints each result with no assertions. Robolectric shadows supply the device
 * state. Each section builds its own input, so any section can be removed or moved without
 * affecting the others.
 */
package com.pridalio.android;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.pridalio.android.bluetooth.BluetoothUtils;
import com.pridalio.android.crypto.DefaultAesCrypto;
import com.pridalio.android.digest.DigestUtils;
import com.pridalio.android.serial.ResettingObjectOutputStream;
import com.pridalio.android.telephony.TelephonyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the utility classes on input it makes and prints the results:
 * {@code mvn -q test -Dtest=LibraryExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // Sixteen ASCII bytes, an AES-128 key length; decrypt must be given the same array.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = DefaultAesCrypto.encrypt("hello, pridalio".getBytes(StandardCharsets.UTF_8), key);
        System.out.println("AES encrypted: " + Base64.getEncoder().encodeToString(encrypted));
        System.out.println("AES decrypted: " + new String(DefaultAesCrypto.decrypt(encrypted, key), StandardCharsets.UTF_8));

        System.out.println("MD5(\"hello, pridalio\"): " + DigestUtils.md5Hex("hello, pridalio"));

        // A device with Bluetooth on and one paired headset.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow setters fix what the adapter reports, so the Bluetooth lines print the same
        // on any machine.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        System.out.println("Bluetooth enabled: " + BluetoothUtils.isBluetoothEnabled());
        for (BluetoothUtils.BluetoothDeviceInfo device : BluetoothUtils.getBondedDevices()) {
            System.out.println("Bonded device: " + device.getName() + ", bond state " + device.getBondState());
        }

        // A SIM of a Korean carrier.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyInfo reads these values back through the TELEPHONY_SERVICE manager obtained
        // above.
        shadowOf(telephony).setNetworkOperator("45005");
        shadowOf(telephony).setNetworkOperatorName("SK Telecom");
        shadowOf(telephony).setSimCountryIso("kr");
        System.out.println("Network operator: " + TelephonyInfo.getNetworkOperator(context)
                + " (" + TelephonyInfo.getNetworkOperatorName(context) + "), SIM country: "
                + TelephonyInfo.getSimCountryIso(context));

        File objects = File.createTempFile("objects", ".bin");
        // A plain ObjectOutputStream writes the stream header once, at the start of the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objects))) {
            out.writeObject("first entry");
        }
        // A second plain ObjectOutputStream in append mode would write another header in mid-file;
        // ResettingObjectOutputStream is used so that one ObjectInputStream can read both objects
        // in turn.
        try (ObjectOutputStream out = new ResettingObjectOutputStream(new FileOutputStream(objects, true))) {
            out.writeObject("appended entry");
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(objects))) {
            System.out.println("Object stream: " + in.readObject() + ", " + in.readObject());
        }

        File file = File.createTempFile("body", ".txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        MediaType text = MediaType.parse("text/plain");
        // Five RequestBody.create overloads: String, byte array, byte range, File and ByteString.
        RequestBody[] bodies = {
                RequestBody.create(text, "string content"),
                RequestBody.create(text, "byte content".getBytes(StandardCharsets.UTF_8)),
                RequestBody.create(text, "0123456789".getBytes(StandardCharsets.UTF_8), 2, 5),
                RequestBody.create(text, file),
                RequestBody.create(text, ByteString.encodeUtf8("byte string content")),
        };
        for (RequestBody body : bodies) {
            Buffer buffer = new Buffer();
            // writeTo copies the body into an in-memory okio Buffer so that its bytes can be
            // printed; contentLength is read separately.
            body.writeTo(buffer);
            // For the String body, OkHttp adds charset=utf-8 to the printed media type, as
            // UtilitiesTest asserts.
            System.out.println("Request body (" + body.contentType() + ", " + body.contentLength() + " bytes): "
                    + buffer.readUtf8());
        }
    }
}
