// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common;

import java.io.Serializable;

/** Only a type here: nothing fills or reads an ad report. */
public class AdReport implements Serializable {
}
