package com.dradato.core.ads;

/**
 * Ads constants
 */
public final class AdsConstants {

    /**
     * Ads version
     */
    public static final String VERSION = "1.1.0";

    /**
     * Banner and interstial zone
     */
    public static final String BANNER_ZONE = "banner";
    /**
     * Same values as the zone constants in AdsManager. The Version request header is taken from
     * this class.
     */
    public static final String INTERSTIAL_ZONE = "interstial";



}
