/*
 * Asserts the behaviour that LibraryExample only prints: the AES round trip and the result of a
 * wrong key, MD5 hex against fixed digests, bonded devices from a shadowed adapter, telephony
 * codes from a shadowed TelephonyManager, object streams appended across writers, and OkHttp
 * request bodies. Each test builds its own shadow state or temp files; only the Context field is
 * shared.
 */
package com.pridalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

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
import java.util.Collections;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets this field freshly from
     * the Robolectric application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aesRoundTripsAndAWrongKeyFails() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] data = "purchase receipt".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = DefaultAesCrypto.encrypt(data, key);

        assertArrayEquals(data, DefaultAesCrypto.decrypt(encrypted, key));
        // A different 16-byte key gives null rather than an exception, so callers must check
        // decrypt's result for null.
        assertNull(DefaultAesCrypto.decrypt(encrypted, "fedcba9876543210".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void md5HexOfAKnownInput() {
        // Fixed digests of "abc" and of an empty array, as 32 lowercase hex characters, covering
        // both the String and the byte[] overloads.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DigestUtils.md5Hex(new byte[0]));
    }

    @Test
    public void bondedDevicesComeFromTheAdapterAndNoneGivesNull() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("Headset");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        Set<BluetoothUtils.BluetoothDeviceInfo> devices = BluetoothUtils.getBondedDevices();
        assertEquals(true, BluetoothUtils.isBluetoothEnabled());
        assertEquals(1, devices.size());
        BluetoothUtils.BluetoothDeviceInfo info = devices.iterator().next();
        assertEquals("Headset", info.getName());
        assertEquals(BluetoothDevice.BOND_BONDED, info.getBondState());

        // An empty bonded set gives null from getBondedDevices, not an empty set, so callers must
        // handle null.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        assertNull(BluetoothUtils.getBondedDevices());
    }

    @Test
    public void telephonyCodesComeFromTheTelephonyManager() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setNetworkOperator("45005");
        shadowOf(manager).setNetworkOperatorName("Carrier");
        shadowOf(manager).setSimCountryIso("kr");

        assertEquals("45005", TelephonyInfo.getNetworkOperator(context));
        assertEquals("Carrier", TelephonyInfo.getNetworkOperatorName(context));
        assertEquals("kr", TelephonyInfo.getSimCountryIso(context));
    }

    @Test
    public void objectsAppendedToAnExistingStreamReadBackInOneStream() throws Exception {
        File file = File.createTempFile("objects", ".bin");
        // Only this first segment carries the header from a plain ObjectOutputStream.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject("first");
        }
        // Each later write reopens the file in append mode; two appends show that repeated appends
        // stay readable, not just a single one.
        for (String value : new String[] {"second", "third"}) {
            try (ObjectOutputStream out = new ResettingObjectOutputStream(new FileOutputStream(file, true))) {
                out.writeObject(value);
            }
        }

        // One ObjectInputStream reads all three objects, in write order, across the appended
        // segments.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            assertEquals("first", in.readObject());
            assertEquals("second", in.readObject());
            assertEquals("third", in.readObject());
        }
    }

    @Test
    public void requestBodiesFromStringBytesRangeFileAndByteString() throws Exception {
        // The non-ASCII character means the UTF-8 read-back only matches if the body was encoded
        // with the charset added to the media type.
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "héllo");
        assertEquals("text/plain; charset=utf-8", text.contentType().toString());
        assertEquals("héllo", written(text).readUtf8());

        // Offset 4 and count 3 of "0123456789" select "456"; a null media type is accepted.
        RequestBody range = RequestBody.create(null, "0123456789".getBytes(StandardCharsets.US_ASCII), 4, 3);
        assertEquals(3, range.contentLength());
        assertEquals("456", written(range).readUtf8());

        File file = File.createTempFile("body", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        RequestBody fromFile = RequestBody.create(MediaType.parse("text/plain"), file);
        // The length comes from the file: "file body" is 9 UTF-8 bytes.
        assertEquals(9, fromFile.contentLength());
        assertEquals("file body", written(fromFile).readUtf8());

        RequestBody bytes = RequestBody.create(null, ByteString.encodeUtf8("bytes"));
        // ByteString.encodeUtf8("bytes") holds 5 bytes, which is the reported length.
        assertEquals(5, bytes.contentLength());
        assertEquals("bytes", written(bytes).readUtf8());
    }

    /**
     * Writes the whole body into a new in-memory Buffer so that a test can read it back as text.
     */
    private static Buffer written(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer;
    }
}
