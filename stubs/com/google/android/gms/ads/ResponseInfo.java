package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ResponseInfo: which adapter served the ad. */
public class ResponseInfo {
    private final String mediationAdapterClassName;

    ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    /**
     * Here it is the name of the ad's own class, not of a mediation adapter.
     */
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
