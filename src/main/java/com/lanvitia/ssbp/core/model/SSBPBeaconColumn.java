/*
 * Holds what one received beacon advertisement says about its beacon and derives range values from
 * it. setSpecificData fills uuid, major, minor and power from manufacturer bytes, and the
 * calculate methods read further bytes for type, battery voltage and temperature. Once rssi and
 * power are set, calculateDistance turns them into a distance and then a Proximity band, which
 * getProximity reports as 0 to 3. Fields that are never set keep their defaults: empty strings,
 * power 0, and -1 for unknown numbers.
 */
package com.lanvitia.ssbp.core.model;

import android.text.TextUtils;

import java.util.Objects;

public class SSBPBeaconColumn {
    private final static String TAG = SSBPBeaconColumn.class.getSimpleName() + " - ";

    public enum Proximity { Unknown, Immediate, Near, Far }

    public String       uuid = "";
    public String       major = "";
    public String       minor = "";
    public int          power = 0;
    public String       localName = "";
    public String       moduleId = "";
    public int          batteryLevel = -1;
    public int          batteryStatus = -1;

    public double       rssi = -1;
    public double       distance = -1;
    public Proximity    proximity = Proximity.Unknown;

    public String       bleAddress  = "";
    public String       firmwareVersion  = "";


    public float        batteryVoltage  = -1; // 独自計算
    public int          beaconType = -1;

    public float        temperature = -1; // 独自計算

    public SSBPBeaconColumn() {
        super();
    }

    /**
     * Parses iBeacon manufacturer data (header 0x0215) into uuid, major, minor and power.
     */
    public boolean setSpecificData(byte[] manufacturerSpecificData) {
        // Two header bytes are needed before anything can be checked. A true result needs at least
        // 22 bytes, since uuid needs 18, major 20 and minor 22.
        if(manufacturerSpecificData == null || manufacturerSpecificData.length <= 1) {
            return false;
        }
        // check
        String header = IntToHex2(manufacturerSpecificData[0] & 0xFF) + IntToHex2(manufacturerSpecificData[1] & 0xFF);
        if(Objects.equals(header, "0215") == false) {
            return false;
        }
        // Clears the previous values first, so a short packet cannot leave another beacon's ids
        // behind.
        this.uuid = "";
        this.major = "";
        this.minor = "";
        this.power = 0;
        // uuid
        if(manufacturerSpecificData.length > 17) {
            // Bytes 2 to 17 become 32 lowercase hex digits, grouped 8-4-4-4-12 with dashes.
            this.uuid = IntToHex2(manufacturerSpecificData[2] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[3] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[4] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[5] & 0xFF)
                    + "-" + IntToHex2(manufacturerSpecificData[6] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[7] & 0xFF)
                    + "-" + IntToHex2(manufacturerSpecificData[8] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[9] & 0xFF)
                    + "-" + IntToHex2(manufacturerSpecificData[10] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[11] & 0xFF)
                    + "-" + IntToHex2(manufacturerSpecificData[12] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[13] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[14] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[15] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[16] & 0xFF)
                    + IntToHex2(manufacturerSpecificData[17] & 0xFF);
        }
        // major
        if(manufacturerSpecificData.length > 19) {
            // Bluetoothで受け取ったバイト列は符号付なので&0xFFが必要
            int major_num = (manufacturerSpecificData[18] << 8  & 0xFF00) + (manufacturerSpecificData[19] & 0xFF);
            // battery
            if((major_num & 0x8000) ==  32768) { // 0x8000
                this.batteryStatus = 5;
            } else {
                this.batteryStatus = 100;
            }
            // Clearing the top bit keeps major within 0 to 32767. For bytes 0x80,0x05 the value
            // 0x8005 gives batteryStatus 5 and major "5". For bytes 0x00,0x05 it gives
            // batteryStatus 100 and the same major.
            major_num &= 0x7fff;
            this.major = String.valueOf(major_num);
        }
        // minor
        if(manufacturerSpecificData.length > 21) {
            int minor_num = (manufacturerSpecificData[20] << 8 & 0xFF00) + (manufacturerSpecificData[21] & 0xFF);
            this.minor = String.valueOf(minor_num);
        }
        // power
        if(manufacturerSpecificData.length > 22) {
            // The byte stays signed, so 0xC5 becomes -59. With exactly 22 bytes, power stays 0.
            this.power = manufacturerSpecificData[22];
        }
        // check
        if(TextUtils.isEmpty(this.uuid) == true || TextUtils.isEmpty(this.major) == true || TextUtils.isEmpty(this.minor) == true) {
            return false;
        }
        return true;
    }
    
    /**
     * Example: rssi -59 and power -59 give ratio 1.0 and distance 0.89976 + 0.111 ≈ 1.011, so
     * Near. rssi -50 with the same power gives ratio 0.847, and 0.847^10 ≈ 0.19, so Immediate. An
     * rssi of 0 gives distance -1 and Unknown.
     */
    public void calculateDistance() {
        if(rssi == 0) {
            distance = -1.0f;
        } else {
            double ratio = rssi / power;
            if (ratio < 1.0) {
                distance = (float) Math.pow(ratio, 10.0);
            } else {
                distance = (float) ((0.89976) * Math.pow(ratio, 7.7095) + 0.111);
            }
        }
        calculateProximity();
    }

    /**
     * Bands: below 0 is Unknown, under 0.2 is Immediate, up to and including 2 is Near, and
     * anything above is Far. This reads distance only, so calculateDistance must run first
     * whenever rssi changes.
     */
    public void calculateProximity() {
        if (distance < 0) {
            proximity = Proximity.Unknown;
        }
        else if (distance < 0.2) {
            proximity = Proximity.Immediate;
        }
        else if (distance <= 2) {
            proximity = Proximity.Near;
        }
        else {
            proximity = Proximity.Far;
        }
    }

    /**
     * Only the low eight bits are used, giving two lowercase digits: for example, 10 gives "0a"
     * and 255 gives "ff".
     */
    private String IntToHex2(int val){
        char[] hex_2 = {  Character.forDigit((val >> 4) & 0x0F, 16),Character.forDigit(val & 0x0F, 16) };
        String hex_2_str = new String(hex_2);
        return hex_2_str.toLowerCase();
    }

    public int getProximity() {
        switch (proximity) {
            case Immediate: return 1;
            case Near: return 2;
            case Far: return 3;
            default: return 0;
        }
    }

    /**
     * Reads byte 26 as unsigned and scales it, so 213 gives about 2.995. Arrays of 26 bytes or
     * fewer leave the value at -1.
     */
    public void calculateBatteryVoltage(byte[] bytes) {
        try {
            if (bytes == null || bytes.length <= 26) {
                return;
            }
            this.batteryVoltage = ((bytes[26] & 0xFF) * 0.0140625f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte 25 is read unsigned, giving 0 to 255. Shorter arrays keep -1.
     */
    public void calculateBeaconType(byte[] bytes) {
        try {
            if (bytes == null || bytes.length <= 25) {
                return;
            }
            this.beaconType = bytes[25] & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes 27 and 28 form a signed big-endian 16-bit value in tenths, so 0x00,0xEB gives 23.5 and
     * 0xFF,0xF6 gives -1.0. The short cast is what makes values above 0x7FFF negative.
     */
    public  void calculateTemperature(byte[] bytes) {
        try {
            if (bytes == null || bytes.length <= 28) {
                return;
            }
            this.temperature = ((short)(((bytes[27] & 0xFF) << 8) | (bytes[28] & 0xFF))) / 10.0f;//温度パケット
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
