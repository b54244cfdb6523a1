/*
 * Pulls vendor details out of the service data that a BLE advertisement carries for one fixed
 * service UUID. Both analysis methods do the same work, one for the scanner package's ScanRecord
 * and one for the platform's android.bluetooth.le.ScanRecord. Bytes 0 to 3 become moduleId, bytes
 * 4 and 5 become firmwareVersion, and byte 6 becomes batteryLevel. Each method returns true
 * whenever that service data is present, even if it is too short for some fields, which then keep
 * their defaults.
 */
package com.lanvitia.ssbp.core.model;

import android.os.ParcelUuid;

import com.lanvitia.ssbp.core.scan.scanner.ScanRecord;

public class SSBPServiceData {

    public String venderName = "";
    public String moduleId = "";
    public String firmwareVersion = "";
    public int batteryLevel = -1;

    public SSBPServiceData() {
        super();
    }

    public boolean analysisData(ScanRecord scanRecord) {
        // SERVICE_DATA
        String kontaktUuid = "0000d00d-0000-1000-8000-00805f9b34fb"; // uuid Kontakt
        // Null means the advertisement carries no data for that UUID, and in that case no field
        // changes.
        byte[] serviceData = scanRecord.getServiceData(ParcelUuid.fromString(kontaktUuid));
        if(serviceData != null) {
            this.venderName = "Kontakt";

            // moduleId
            this.moduleId = asciiToStr(serviceData, 0, 4);
            // firmwareVersion
            this.firmwareVersion = asciiToStr(serviceData, 4, 2);
            // batteryLevel
            if(serviceData.length > 6) {
                // Read unsigned, so the level is 0 to 255. A 6-byte payload leaves -1.
                this.batteryLevel = serviceData[6] & 0xFF;
            }
            return true;
        }
        return false;
    }

    public boolean analysisDataAndroid8(android.bluetooth.le.ScanRecord scanRecord) {
        // SERVICE_DATA
        String kontaktUuid = "0000d00d-0000-1000-8000-00805f9b34fb"; // uuid Kontakt
        byte[] serviceData = scanRecord.getServiceData(ParcelUuid.fromString(kontaktUuid));
        if(serviceData != null) {
            this.venderName = "Kontakt";

            // moduleId
            this.moduleId = asciiToStr(serviceData, 0, 4);
            // firmwareVersion
            this.firmwareVersion = asciiToStr(serviceData, 4, 2);
            // batteryLevel
            if(serviceData.length > 6) {
                this.batteryLevel = serviceData[6] & 0xFF;
            }
            return true;
        }
        return false;
    }

    // Returns an empty string when the data is shorter than start + size
    private String asciiToStr(byte[] serviceData, int start, int size) {
        // Each byte becomes the char with the same unsigned code, so 0x41 0x62 gives "Ab".
        StringBuilder dataString = new StringBuilder();
        if(serviceData.length >= (start + size)) {
            for (int i = start; i < (start + size); i++) {
                int dataInt = serviceData[i] & 0xFF;
                dataString = dataString.append(Character.toChars(dataInt));
            }
        }
        return dataString.toString();
    }
}
