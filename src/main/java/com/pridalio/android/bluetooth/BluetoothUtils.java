package com.pridalio.android.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothUtils {
    
    /**
     * 블루투스 활성상태 여부를 반환한다.
     *
     * @return 블루투스 활성상태 여부
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    /**
     * 블루투스 페어링된(연결된) 기기들의 정보가 반환한다.
     * 단, 블루투스를 지원하지 않거나 페어링된 기기가 없으면 null이 반환된다.
     *
     * @return 연결된 블루투스 기기들의 정보 또는 {@code null}
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public static Set<BluetoothDeviceInfo> getBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return null;
        } else {
            Set<BluetoothDeviceInfo> bondedDeviceInfoSet = new HashSet<>();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                bondedDeviceInfoSet.add(new BluetoothDeviceInfo(bluetoothDevice));
            }
            return Collections.unmodifiableSet(bondedDeviceInfoSet);
        }
    }

    /**
     * 블루투스 디바이스의 상태 정보를 제공하는 클래스
     */
    public static class BluetoothDeviceInfo {

        private final BluetoothDevice device;

        private BluetoothDeviceInfo(@NonNull BluetoothDevice device) {
            this.device = device;
        }

        /**
         * 블루투스 장치의 블루투스 클래스를 {@link android.bluetooth.BluetoothClass#getDeviceClass}
         * API 요청 결과를 반환한다.
         *
         * @return 블루투스 장치의 블루투스 클래스 API 요청 결과
         * @see android.bluetooth.BluetoothClass#getDeviceClass()
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH)
        public int getDeviceClass() {
            return device.getBluetoothClass().getDeviceClass();
        }

        /**
         * 블루투스 장치의 블루투스 클래스를 {@link android.bluetooth.BluetoothClass#getMajorDeviceClass}
         * API 요청 결과를 반환한다.
         *
         * @return 블루투스 장치의 블루투스 클래스를 API 요청 결과
         * @see android.bluetooth.BluetoothClass#getMajorDeviceClass()
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH)
        public int getMajorDeviceClass() {
            return device.getBluetoothClass().getMajorDeviceClass();
        }

        /**
         * 블루투스 장치의 이름을 반환한다.
         *
         * @return 블루투스 장치의 이름
         * @see android.bluetooth.BluetoothDevice#getName()
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH)
        public String getName() {
            return device.getName();
        }

        /**
         * 원격 장치의 타이브를 반환한다.
         * 반환 값은 {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_CLASSIC}와
         * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_LE} 또는
         * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_DUAL} 또는
         * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_UNKNOWN}중 하나가 반환된다.
         *
         * @return 원격 장치의 타입
         * @see android.bluetooth.BluetoothDevice#getType()
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH)
        public int getType() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return BluetoothDevice.DEVICE_TYPE_UNKNOWN;
            }
            return device.getType();
        }

        /**
         * 블루투스 장치의 연결(본딩)상태를 반환한다.
         * 반환 값은 {@link android.bluetooth.BluetoothDevice#BOND_NONE}와
         * {@link android.bluetooth.BluetoothDevice#BOND_BONDING} 또는
         * {@link android.bluetooth.BluetoothDevice#BOND_BONDED} 중 하나가 반환된다.
         *
         * @return 장치의 연결상태 API 요청 결과
         * @see android.bluetooth.BluetoothDevice#getBondState()
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH)
        public int getBondState() {
            return device.getBondState();
        }
    }
}
