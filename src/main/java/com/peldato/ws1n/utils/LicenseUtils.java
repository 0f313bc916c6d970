/*
 * Supplies cloud service endpoints and app credentials chosen by a region code, plus the module
 * type list and port numbers. Every region-based getter accepts only 0 or 1, returning the plain
 * or the Abroad-named value. Any other code throws IndexOutOfBoundsException, so callers must
 * validate the code first. Ports are fixed at 80 whatever the region.
 */
package com.peldato.ws1n.utils;

import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;

import java.util.ArrayList;
import java.util.List;

public class LicenseUtils {
    /**
     * Host names come in pairs per region, and each domain getter picks the plain constant for
     * code 0 and the Abroad one for code 1.
     */
    private static final String openAPIDomain = "api.gizwits.com";
    private static final String siteDomain = "site.gizwits.com";
    private static final String pushDomain = "push.gizwitsapi.com";
    private static final String openAPIDomainAbroad = "usapi.gizwits.com";
    private static final String siteDomainAbroad = "ussite.gizwits.com";
    private static final String pushDomainAbroad = "uspush.gizwits.com";
    /**
     * 设置要启动的模组类型
     */
    private static final GizWifiGAgentType WifiGAgentType = GizWifiGAgentType.GizGAgentHF;

    /**
     * Example: getOpenAPIDomain(1) returns openAPIDomainAbroad, while getOpenAPIDomain(2) throws
     * rather than falling back to a default.
     */
    public static String getOpenAPIDomain(int countryCode) {
        switch (countryCode) {
            case 0:
                return openAPIDomain;
            case 1:
                return openAPIDomainAbroad;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static String getSiteDomain(int countryCode) {
        switch (countryCode) {
            case 0:
                return siteDomain;
            case 1:
                return siteDomainAbroad;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static String getPushDomain(int countryCode) {
        switch (countryCode) {
            case 0:
                return pushDomain;
            case 1:
                return pushDomainAbroad;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Uses the same 0/1 selection as the domain getters, and the app ID, product key, product
     * secret and app secret getters all follow it and throw for other codes.
     */
    public static String getGizAppID(int countryCode) {
        switch (countryCode) {
            case 0:
                return "YOUR_GIZ_APP_ID";
            case 1:
                return "YOUR_GIZ_APP_ID_ABROAD";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static String getProductKey(int countryCode) {
        switch (countryCode) {
            case 0:
                return "YOUR_PRODUCT_KEY";
            case 1:
                return "YOUR_PRODUCT_KEY_ABROAD";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static String getProductSecret(int countryCode) {
        switch (countryCode) {
            case 0:
                return "YOUR_PRODUCT_SECRET";
            case 1:
                return "YOUR_PRODUCT_SECRET_ABROAD";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * productKey is never read, and the alias comes back unchanged, including when it is null.
     */
    public static String getAlias(String productKey, String alias) {
        return alias;
    }

    public static String getAppSecret(int countryCode) {
        switch (countryCode) {
            case 0:
                return "YOUR_APP_SECRET";
            case 1:
                return "YOUR_APP_SECRET_ABROAD";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Builds a new list on each call holding only WifiGAgentType, so a caller that modifies it
     * does not affect later calls.
     */
    public static List<GizWifiGAgentType> wifiGAgentType() {
        List<GizWifiGAgentType> wifiGAgentTypeList = new ArrayList<>();
        wifiGAgentTypeList.add(WifiGAgentType);
        return wifiGAgentTypeList;
    }

    /**
     * Returns 80 for every region, and the site and push ports below return the same value.
     */
    public static int getOpenAPIPort() {
        return 80;
    }

    public static int getSitePort() {
        return 80;
    }

    public static int getPushPort() {
        return 80;
    }
}
