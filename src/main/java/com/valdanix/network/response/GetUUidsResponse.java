/*
 * Carries the uuid list of one answer and its version, along with the inherited result code and
 * message.
 */
package com.valdanix.network.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getUuids: {uuidListVersion, uuids: [String]}.
 */
public class GetUUidsResponse extends SSBBaseResponse {
    private String uuidListVersion;
    private List<String> uuids;

    /**
     * Unlike the list, this is null when the answer has no version.
     */
    public String getUuidListVersion() {
        return uuidListVersion;
    }

    /** Never null. */
    public List<String> getUuids() {
        if (uuids == null) uuids = new ArrayList<>();
        return uuids;
    }
}
