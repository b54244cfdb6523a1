package com.lanvitia.ssbp.core.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Smooths nearest-beacon changes per region. An id must appear at least twice in the last 3
 * readings and differ from the current nearest to replace it.
 */
public class SSBPRegionInfo {
    // size
    private final static int BEACON_BUFFER_SIZE = 3; // beacon buffer

    public String identifier = "";
    public String beaconId = "";// uuid + major + minor
    public SSBPBeaconColumn.Proximity proximity = SSBPBeaconColumn.Proximity.Unknown;

    public String nearestBeaconId = ""; // latest nearest beacon id
    public Date updatedDate = new Date();
    public Date activeDate = new Date();

    public String uuid;
    public String major;
    public String minor;

    // 最近nearestBeacon対象のbeaconIDのbuffer
    private List<String> bufBeaconId;

    /**
     * Adds the current beaconId to the buffer and updates nearestBeaconId
     * when one id occurs more than once in it.
     *
     * @return true if nearestBeaconId changed
     */
    public boolean checkNearestBeacon() {

        if(bufBeaconId == null) {
            bufBeaconId = new ArrayList<>();
        }
        // 受け取ったbeaconIDを追加
        bufBeaconId.add(this.beaconId);
        if(bufBeaconId.size() < 1) {
            return false;
        }
        // remove old data
        if(bufBeaconId.size() > BEACON_BUFFER_SIZE) {
            // Drops the oldest entry so at most BEACON_BUFFER_SIZE (3) remain.
            bufBeaconId.remove(0);
        }
        // count occurrences of each beacon id
        Integer max_count = 0;
        String max_id = "";
        List<SSBPStore> checkBuffer = new ArrayList<>();
        for (int i = 0; i < bufBeaconId.size(); i++) {
            boolean isAdd = false;
            for(SSBPStore store : checkBuffer) {
                if (isAdd == true) {
                    break;
                }
                if (Objects.equals(store.getKey(), bufBeaconId.get(i)) == false) {
                    continue;
                }
                // An id counts 1 on first sight, so max_count rises only on a repeat, and a single
                // reading never wins.
                Integer count = Integer.parseInt(store.getValue()) + 1;
                store.setValue(Integer.toString(count));
                // nearest beacon id and max count
                if(max_count < count) {
                    max_count = count;
                    max_id = bufBeaconId.get(i);
                }
                isAdd = true;
            }
            if (isAdd == false) {
                SSBPStore store = new SSBPStore();
                store.setKey(bufBeaconId.get(i));
                store.setValue(Integer.toString(1));
                checkBuffer.add(store);
            }
        }
        // checking
        boolean isChange = false;
        if(max_count > 1 && Objects.equals(max_id, this.nearestBeaconId) == false) { // 過去と同じもの、または1回だけの受信だとnearestに該当しない
            this.nearestBeaconId = max_id;
            this.updatedDate = new Date();
            // refill buffer with max_id
            bufBeaconId.clear();
            // Leaves one copy of the new nearest id. From [A], readings B then B give [A,B,B] and
            // switch to B.
            for (int i = 0; i < 1; i++) {
                bufBeaconId.add(max_id);
            }

            isChange = true;
        }
        return isChange;
    }
}
