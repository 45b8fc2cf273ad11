package com.sybevik.jianshu.core.sntp;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import io.reactivex.Single;

/**
 * 通过 SNTP (RFC 4330) 向时间服务器取得网络时间
 */
public class SntpTimeManager {

    private static final String TAG = "SntpTimeManager";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int TIMEOUT_MS = 30_000;
    /** 1900-01-01 到 1970-01-01 的秒数 */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static volatile SntpTimeManager sInstance;

    private Context mContext;
    private boolean mDebug;

    private SntpTimeManager() {
    }

    public static SntpTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (SntpTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new SntpTimeManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * @return 服务器的发送时间
     */
    public Single<Date> requestTime(final String ntpHost) {
        return Single.fromCallable(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(TIMEOUT_MS);
                byte[] buffer = new byte[NTP_PACKET_SIZE];
                buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
                InetAddress address = InetAddress.getByName(ntpHost);
                socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);
                Date date = new Date(readTimeStamp(buffer, TRANSMIT_TIME_OFFSET));
                if (mDebug) {
                    Log.d(TAG, "ntp time of " + ntpHost + ": " + date);
                }
                return date;
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "ntp request failed: " + ntpHost, e);
                }
                throw e;
            }
        });
    }

    static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
