/*
 * Holds one ad source's settings: the name of the source it targets and a JSON object of options.
 * The fluent with methods build an instance in a chain, and AdsManager uses the name to pick which
 * registered source receives the configuration. Equality and hash code combine both fields.
 */
package com.dradato.core.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ads configuration
 */
public class AdsConfiguration {

    /**
     * Matched against registered source names by AdsManager.setup; it stays null after the empty
     * constructor until withName or setSourceName is called.
     */
    protected String sourceName;

    protected JSONObject configuration;

    public AdsConfiguration() {
    }

    public AdsConfiguration(String sourceName, JSONObject configuration) {
        this.sourceName = sourceName;
        this.configuration = configuration;
    }

    public AdsConfiguration withName(String sourceName) {
        setSourceName(sourceName);
        return this;
    }

    public AdsConfiguration withConfiguration(JSONObject config) {
        setConfiguration(config);
        return this;
    }

    public AdsConfiguration withBlankConfig() {
        setConfiguration(new JSONObject());
        return this;
    }


    /**
     * Writes straight into the current JSON object, so withConfiguration or withBlankConfig must
     * run first, since a null configuration makes the put call throw NullPointerException. A later
     * call with the same key overwrites the earlier value.
     */
    public AdsConfiguration with(String key, String value) {
        try {
            configuration.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public AdsConfiguration with(String key, int value) {
        try {
            configuration.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public JSONObject config() {
        return configuration;
    }

    public String name() {
        return sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        return "AdsConfiguration{" +
                "sourceName='" + sourceName + '\'' +
                ", configuration=" + configuration +
                '}';
    }

    /**
     * The configuration half relies on JSONObject.equals, which org.json does not override, so two
     * instances holding separate JSON objects with the same content compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsConfiguration that = (AdsConfiguration) o;

        if (sourceName != null ? !sourceName.equals(that.sourceName) : that.sourceName != null)
            return false;
        return !(configuration != null ? !configuration.equals(that.configuration) : that.configuration != null);

    }

    @Override
    public int hashCode() {
        int result = sourceName != null ? sourceName.hashCode() : 0;
        result = 31 * result + (configuration != null ? configuration.hashCode() : 0);
        return result;
    }
}
