package com.valdanix.network.response;

import com.lanvitia.ssbp.core.model.SSBPLocale;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getLocales: {locales: [...]}, the same locales as the SSBP server's.
 */
public class GetLocalesResponse extends SSBBaseResponse {
    private List<SSBPLocale> locales;

    /** Never null. */
    public List<SSBPLocale> getLocales() {
        if (locales == null) locales = new ArrayList<>();
        return locales;
    }
}
