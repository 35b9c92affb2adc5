/*
 * Estimates transfer speed for mobile traffic and for all other traffic from the device-wide
 * TrafficStats byte counters. Each call to update compares the counters with those saved by the
 * previous call and stores rates in KiB per second, and getSnapshot copies the latest rates as
 * ints. If any counter is unsupported, sampling stops for good and the last rates stay.
 */
package com.wellara.inkenetinspector;

import android.net.TrafficStats;

class TrafficSpeedMonitor {
    /**
     * Set once counters are found unsupported, and never cleared.
     */
    private boolean stopped = false;
    private SpeedSample sample = new SpeedSample();
    public class SpeedSnapshot {
        public int otherTxRate = 0;
        public int otherRxRate = 0;
        public int mobileTxRate = 0;
        public int mobileRxRate = 0;
    }

    private class SpeedSample {
        long lastTime = 0;
        long lastMobileTx = 0;
        long lastMobileRx = 0;
        long lastOtherTx = 0;
        long lastOtherRx = 0;
        long mobileTxRate = 0;
        long mobileRxRate = 0;
        long otherTxRate = 0;
        long otherRxRate = 0;
    }

    public TrafficSpeedMonitor() {
        sample.lastTime = 0L;
        sample.lastMobileTx = 0L;
        sample.lastMobileRx = 0L;
        sample.lastOtherTx = 0L;
        sample.lastOtherRx = 0L;
        sample.mobileTxRate = 0L;
        sample.mobileRxRate = 0L;
        sample.otherTxRate = 0L;
        sample.otherRxRate = 0L;
    }
    public int update() {
        if(stopped) {
            return 0;
        }
        long currentTime = System.currentTimeMillis();
        long changeTime = currentTime - sample.lastTime;
        // Calls less than 860 ms apart change nothing and return -1.
        if(changeTime < 860) {//too fast
            return -1;
        }
        long totalTx = TrafficStats.getTotalTxBytes();
        long totalRx = TrafficStats.getTotalRxBytes();
        long mobileTx = TrafficStats.getMobileTxBytes();
        long mobileRx = TrafficStats.getMobileRxBytes();
        long otherTx = 0;
        long otherRx = 0;
        // Any unsupported counter stops the monitor permanently, leaving earlier rates in place.
        if(totalTx == TrafficStats.UNSUPPORTED || totalRx == TrafficStats.UNSUPPORTED |
                mobileTx == TrafficStats.UNSUPPORTED || mobileRx == TrafficStats.UNSUPPORTED) {
            stopped = true;
            return 0;
        }
        // Non-mobile traffic is whatever the device total holds beyond the mobile counters.
        otherTx = totalTx - mobileTx;
        otherRx = totalRx - mobileRx;
        // Example: 1000 ms after the last sample, with mobile receive up by 2,048,000 bytes, gives
        // 2048000 * 1000 / 1000 / 1024 = 2000 KiB/s. Gaps of 3200 ms or more zero the rates
        // instead, as does the first call, where lastTime 0 makes the gap huge.
        if(changeTime < 3200) {
            sample.mobileTxRate = (mobileTx - sample.lastMobileTx)*1000/changeTime/1024;
            sample.mobileRxRate = (mobileRx - sample.lastMobileRx)*1000/changeTime/1024;
            sample.otherTxRate  = (otherTx  - sample.lastOtherTx )*1000/changeTime/1024;
            sample.otherRxRate  = (otherRx  - sample.lastOtherRx )*1000/changeTime/1024;
        } else {
            sample.mobileTxRate = 0;
            sample.mobileRxRate = 0;
            sample.otherTxRate  = 0;
            sample.otherRxRate  = 0;
        }

        // The baseline moves on in every case, so after a long gap the next call measures from
        // here.
        sample.lastTime = currentTime;
        sample.lastMobileTx = mobileTx;
        sample.lastMobileRx = mobileRx;
        sample.lastOtherTx = otherTx;
        sample.lastOtherRx = otherRx;
        // -1 tells the caller this call gave no rates because the gap was over 3200 ms.
        return changeTime>3200?-1:0;
    }

    public SpeedSnapshot getSnapshot() {
        SpeedSnapshot snapshot = new SpeedSnapshot();
        snapshot.otherTxRate = (int) sample.otherTxRate;
        snapshot.otherRxRate = (int) sample.otherRxRate;
        snapshot.mobileTxRate = (int) sample.mobileTxRate;
        snapshot.mobileRxRate = (int) sample.mobileRxRate;
        return snapshot;
    }
}
