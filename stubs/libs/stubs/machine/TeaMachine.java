// Stand-in for the BLE tea machine ("XIAOMA TEA") behind the FastBle replacement: records every frame written and answers with 55 AA 01 reply frames.
package stubs.machine;

import android.os.Handler;
import android.os.Looper;
import com.clj.fastble.callback.BleNotifyCallback;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TeaMachine {
    public static final String SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000ff02-0000-1000-8000-00805f9b34fb";

    private static final List<String> FRAMES = Collections.synchronizedList(new ArrayList<>());

    public static final List<BleNotifyCallback> listeners = new ArrayList<>();
    public static byte[] value;

    public static String version;
    public static String uuid;
    public static int temperature;
    public static int water;
    public static int time;
    public static int state;
    public static int colour;
    public static int count;
    public static int error;
    public static int otaSize;
    public static int otaReceived;

    static {
        reset();
    }

    private TeaMachine() {
    }

    public static String mac() {
        return System.getProperty("tea.machine.mac", "C0:FF:EE:00:00:01");
    }

    public static String name() {
        return System.getProperty("tea.machine.name", "XIAOMA TEA 01");
    }

    public static String machineId() {
        return "XM" + mac().replace(":", "").toUpperCase();
    }

    public static List<String> frames() {
        synchronized (FRAMES) {
            return new ArrayList<>(FRAMES);
        }
    }

    public static void reset() {
        FRAMES.clear();
        value = null;
        version = "1.0.8";
        uuid = null;
        temperature = 95;
        water = 150;
        time = 30;
        state = 1;
        colour = 0;
        count = 0;
        error = 0xFF;
        otaSize = 0;
        otaReceived = 0;
    }

    public static void report(int newState, int newError) {
        state = newState;
        error = newError;
        send(0x0E, status());
    }

    public static void finishBrew() {
        if (colour > 1) count++;
        report(8, error);
    }

    public static void write(byte[] f) {
        FRAMES.add(hex(f));
        int n = f.length;
        if (n < 7 || (f[0] & 0xFF) != 0x55 || (f[1] & 0xFF) != 0xAA || f[2] != 0
                || u(f, 4, 2) != n - 7 || sum(f, n - 1) != f[n - 1]) return;
        int cmd = f[3];
        int len = n - 7;
        if (len < (cmd == 0x04 ? 1 : cmd == 0x06 ? 5 : cmd == 0x0A || cmd == 0x0B ? 4 : cmd == 0x05 ? 26 : 0)) return;
        int ok = 1;
        switch (cmd) {
            case 0x01:
                String json = "{\"b\":\"1\",\"m\":\"" + mac() + "\",\"p\":\"" + machineId() + "\",\"v\":\"" + version + "\"}";
                send(0x01, json.getBytes(StandardCharsets.UTF_8));
                return;
            case 0x03:
                send(0x03, status());
                return;
            case 0x04:
                if (f[6] != 2) {
                    report(f[6] == 1 ? 2 : 1, error);
                    return;
                }
                if (state == 0) state = 1;
                break;
            case 0x05:
                colour = f[6] & 0xFF;
                count = 0;
                break;
            case 0x06:
                temperature = f[6] & 0xFF;
                water = u(f, 7, 2);
                time = u(f, 9, 2);
                break;
            case 0x0A:
                otaSize = u(f, 6, 4);
                otaReceived = 0;
                break;
            case 0x0B:
                if (len == 4) {
                    send(0x0C, new byte[]{0x0C, (byte) (otaReceived == otaSize ? 1 : 0)});
                    return;
                }
                otaReceived += len - 4;
                break;
            case 0x0F:
                String digits = new String(f, 6, len, StandardCharsets.US_ASCII).replace("\0", "");
                ok = digits.matches("([0-9A-Fa-f]{2})+") ? 1 : 0;
                if (ok == 1) {
                    byte[] id = new byte[digits.length() / 2];
                    for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
                    uuid = new String(id, StandardCharsets.UTF_8);
                }
                break;
            case 0x02:
            case 0x07:
            case 0x08:
            case 0x09:
                break;
            default:
                return;
        }
        send(cmd, new byte[]{(byte) cmd, (byte) ok});
    }

    private static byte[] status() {
        return new byte[]{(byte) temperature, (byte) (water >> 8), (byte) water, (byte) (time >> 8), (byte) time,
                (byte) state, (byte) colour, (byte) count, (byte) error};
    }

    private static void send(int cmd, byte[] payload) {
        byte[] r = new byte[payload.length + 7];
        r[0] = 0x55;
        r[1] = (byte) 0xAA;
        r[2] = 0x01;
        r[3] = (byte) cmd;
        r[4] = (byte) (payload.length >> 8);
        r[5] = (byte) payload.length;
        System.arraycopy(payload, 0, r, 6, payload.length);
        r[r.length - 1] = sum(r, r.length - 1);
        value = r;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BleNotifyCallback l : new ArrayList<>(listeners)) l.onCharacteristicChanged(r.clone());
        });
    }

    private static int u(byte[] f, int from, int len) {
        int v = 0;
        for (int i = from; i < from + len; i++) v = (v << 8) | (f[i] & 0xFF);
        return v;
    }

    private static byte sum(byte[] f, int end) {
        int s = 0;
        for (int i = 0; i < end; i++) s += f[i];
        return (byte) s;
    }

    private static String hex(byte[] f) {
        StringBuilder sb = new StringBuilder();
        for (byte b : f) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
