// Stands in for FastBle's BleManager (com.clj.fastble): scan, connect, notify, write, read and MTU against the tea-machine stand-in stubs.machine.TeaMachine; callbacks arrive on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import stubs.machine.TeaMachine;

/**
 * Runs FastBle's calls against the single TeaMachine device instead of the Bluetooth radio, so
 * scans, connections, notifications, writes and reads all resolve against that one device. Every
 * callback is posted to the main looper rather than arriving from Bluetooth events.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application application;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private int splitWriteNum = 20;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private int scanId;

    private BleDevice device;
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        application = app;
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        device = null;
        gatt = null;
        gattCallback = null;
        TeaMachine.listeners.clear();
    }

    /**
     * Ignores the flag, unlike FastBle, which turns its logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    /**
     * Stores nothing and no reconnect is ever attempted here, while FastBle keeps the count and
     * interval for retries.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    /**
     * Ignored here: connections succeed or fail at once, so no time limit applies.
     */
    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public int getMaxConnectCount() {
        return 7;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        post(() -> callback.onScanStarted(true));
        // Reports at most the TeaMachine, and skips it while it is the connected device, unlike
        // FastBle's scan of the radio.
        if ((device == null || !TeaMachine.mac().equalsIgnoreCase(device.getMac())) && matchesRule(TeaMachine.name())) {
            BleDevice found = new BleDevice(TeaMachine.name(), TeaMachine.mac());
            scanResults.add(found);
            post(() -> callback.onScanning(found));
        }
        int id = ++scanId;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (id == scanId) cancelScan();
        }, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) return;
        scanState = BleScanState.STATE_IDLE;
        scanId++;
        BleScanCallback callback = scanCallback;
        List<BleDevice> results = new ArrayList<>(scanResults);
        scanCallback = null;
        post(() -> callback.onScanFinished(results));
    }

    /**
     * Only the TeaMachine address connects, and connecting drops any current link, so there is one
     * device at a time. FastBle tries any address and holds several connections.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        android.bluetooth.BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        boolean known = TeaMachine.mac().equalsIgnoreCase(mac);
        BleDevice target = new BleDevice(known ? TeaMachine.name() : null, mac);
        boolean relink = known && device != null;
        if (known) lose(true, false);
        post(callback::onStartConnect);
        if (!known) {
            post(() -> callback.onConnectFail(target, new BleException("no device answers at " + mac)));
            return null;
        }
        BluetoothGatt newGatt = remote.connectGatt(application, scanRule.isAutoConnect(), new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) lose(false, true);
            }
        });
        newGatt.connect();
        device = target;
        gatt = newGatt;
        gattCallback = callback;
        post(() -> callback.onConnectSuccess(target, newGatt, BluetoothGatt.GATT_SUCCESS));
        if (!relink) acl(BluetoothDevice.ACTION_ACL_CONNECTED, mac);
        return newGatt;
    }

    public void disconnect(BleDevice bleDevice) {
        if (!isConnected(bleDevice)) return;
        BluetoothGatt old = gatt;
        lose(true, true);
        old.disconnect();
    }

    public void disconnectAllDevice() {
        if (device != null) disconnect(device);
    }

    public void disableBluetooth() {
        lose(false, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.disable();
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return device != null && device.equals(bleDevice);
    }

    public int getConnectState(BleDevice bleDevice) {
        return isConnected(bleDevice) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        return isConnected(bleDevice) ? gatt : null;
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        if (!reaches(bleDevice, serviceUuid, notifyUuid, TeaMachine.NOTIFY)) {
            post(() -> callback.onNotifyFailure(new BleException("characteristic " + notifyUuid + " does not notify")));
            return;
        }
        Object owner = owner(callback);
        TeaMachine.listeners.removeIf(l -> owner(l) == owner);
        TeaMachine.listeners.add(callback);
        post(callback::onNotifySuccess);
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        if (data == null || data.length == 0 || !reaches(bleDevice, serviceUuid, writeUuid, TeaMachine.WRITE)) {
            post(() -> callback.onWriteFailure(new BleException("write to " + writeUuid + " failed")));
            return;
        }
        // Every part is reported as written at once, without waiting for the link; for example, 45
        // bytes with a split of 20 gives 3 reports of 20, 20 and 5 bytes.
        int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        for (int i = 0; i < total; i++) {
            int current = i + 1;
            byte[] part = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, current * splitWriteNum));
            post(() -> callback.onWriteSuccess(current, total, part));
        }
        TeaMachine.write(data);
    }

    public void read(BleDevice bleDevice, String serviceUuid, String readUuid, BleReadCallback callback) {
        if (!reaches(bleDevice, serviceUuid, readUuid, TeaMachine.NOTIFY)) {
            post(() -> callback.onReadFailure(new BleException("read of " + readUuid + " failed")));
            return;
        }
        byte[] value = TeaMachine.value == null ? new byte[0] : TeaMachine.value.clone();
        post(() -> callback.onReadSuccess(value));
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (!isConnected(bleDevice) || mtu < 23 || mtu > 517) {
            post(() -> callback.onSetMTUFailure(new BleException("MTU " + mtu + " refused")));
            return;
        }
        post(() -> callback.onMtuChanged(mtu));
    }

    private boolean matchesRule(String name) {
        String[] names = scanRule.getDeviceNames();
        if (names == null || names.length == 0) return true;
        for (String n : names) {
            if (name != null && (scanRule.isFuzzy() ? name.contains(n) : name.equals(n))) return true;
        }
        return false;
    }

    private boolean reaches(BleDevice bleDevice, String serviceUuid, String charUuid, String expected) {
        return isConnected(bleDevice) && TeaMachine.SERVICE.equalsIgnoreCase(serviceUuid) && expected.equalsIgnoreCase(charUuid);
    }

    private static Object owner(Object callback) {
        try {
            Field outer = callback.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            return outer.get(callback);
        } catch (ReflectiveOperationException e) {
            return callback;
        }
    }

    private void lose(boolean active, boolean link) {
        if (device == null) return;
        BleDevice old = device;
        if (link) acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, old.getMac());
        BluetoothGatt oldGatt = gatt;
        BleGattCallback callback = gattCallback;
        device = null;
        gatt = null;
        gattCallback = null;
        TeaMachine.listeners.clear();
        post(() -> callback.onDisConnected(active, old, oldGatt, 0));
    }

    /** The system's link broadcast for the machine, as Android sends it when the radio link comes up or goes down. */
    private void acl(String action, String mac) {
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        post(() -> application.sendBroadcast(intent));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
