package com.lanvitia.ssbp.core.scan.scanner;

import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The parsed advertisement data of one scan result: the device name, the manufacturer specific
 * data by company id and the service data by service UUID, plus the raw bytes.
 */
public final class ScanRecord {

    // AD types read from the record.
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
    private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    // 0000xxxx-0000-1000-8000-00805f9b34fb, the Bluetooth base UUID that short UUIDs extend.
    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805f9b34fbL;

    private final String mDeviceName;
    private final Map<Integer, byte[]> mManufacturerSpecificData;
    private final Map<ParcelUuid, byte[]> mServiceData;
    private final byte[] mBytes;

    private ScanRecord(final String deviceName, final Map<Integer, byte[]> manufacturerSpecificData,
                       final Map<ParcelUuid, byte[]> serviceData, final byte[] bytes) {
        mDeviceName = deviceName;
        mManufacturerSpecificData = manufacturerSpecificData;
        mServiceData = serviceData;
        mBytes = bytes;
    }

    /**
     * Reads the AD structures, each [length][type][data...] where length counts the type byte and
     * the data. A zero length (the padding after the last structure) or a structure running past
     * the end stops the parse and keeps what was read before it. A later structure with the same
     * company id or service UUID replaces an earlier one.
     *
     * @return null if {@code scanRecord} is null.
     */
    public static ScanRecord parseFromBytes(final byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        String deviceName = null;
        final Map<Integer, byte[]> manufacturerData = new HashMap<>();
        final Map<ParcelUuid, byte[]> serviceData = new HashMap<>();

        int currentPos = 0;
        while (currentPos < scanRecord.length) {
            final int length = scanRecord[currentPos++] & 0xFF;
            if (length == 0 || currentPos + length > scanRecord.length) {
                break;
            }
            final int type = scanRecord[currentPos] & 0xFF;
            final byte[] data = Arrays.copyOfRange(scanRecord, currentPos + 1, currentPos + length);
            currentPos += length;

            switch (type) {
                case DATA_TYPE_LOCAL_NAME_SHORT:
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    deviceName = new String(data, StandardCharsets.UTF_8);
                    break;
                case DATA_TYPE_SERVICE_DATA_16_BIT:
                    putServiceData(serviceData, data, 2);
                    break;
                case DATA_TYPE_SERVICE_DATA_32_BIT:
                    putServiceData(serviceData, data, 4);
                    break;
                case DATA_TYPE_SERVICE_DATA_128_BIT:
                    putServiceData(serviceData, data, 16);
                    break;
                case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                    // The company id is the first 2 bytes, little-endian.
                    if (data.length >= 2) {
                        final int companyId = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
                        manufacturerData.put(companyId, Arrays.copyOfRange(data, 2, data.length));
                    }
                    break;
                default:
                    break;
            }
        }

        return new ScanRecord(deviceName, manufacturerData, serviceData, scanRecord);
    }

    /**
     * The service UUID is the first {@code uuidLength} bytes, little-endian; the rest is the data.
     */
    private static void putServiceData(final Map<ParcelUuid, byte[]> serviceData, final byte[] data,
                                       final int uuidLength) {
        if (data.length < uuidLength) {
            return;
        }
        final UUID uuid;
        if (uuidLength == 16) {
            long msb = 0;
            long lsb = 0;
            for (int i = 0; i < 8; i++) {
                lsb |= (data[i] & 0xFFL) << (8 * i);
                msb |= (data[i + 8] & 0xFFL) << (8 * i);
            }
            uuid = new UUID(msb, lsb);
        } else {
            long shortUuid = 0;
            for (int i = 0; i < uuidLength; i++) {
                shortUuid |= (data[i] & 0xFFL) << (8 * i);
            }
            uuid = new UUID(BASE_UUID_MSB | (shortUuid << 32), BASE_UUID_LSB);
        }
        serviceData.put(new ParcelUuid(uuid), Arrays.copyOfRange(data, uuidLength, data.length));
    }

    /**
     * The complete or shortened local name, or null if the record has none.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * The bytes after the 2-byte company id, or null if the record has no data for that id.
     */
    public byte[] getManufacturerSpecificData(final int manufacturerId) {
        return mManufacturerSpecificData.get(manufacturerId);
    }

    /**
     * The bytes after the service UUID, or null if the record has no data for that service.
     */
    public byte[] getServiceData(final ParcelUuid serviceDataUuid) {
        if (serviceDataUuid == null) {
            return null;
        }
        return mServiceData.get(serviceDataUuid);
    }

    /**
     * The raw bytes the record was parsed from, padding included.
     */
    public byte[] getBytes() {
        return mBytes;
    }
}
