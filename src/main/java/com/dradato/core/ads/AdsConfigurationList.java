/*
 * Parses and writes a JSON array of ad configurations, each element an object with sourceName and
 * configuration. AdsManager uses the string constructor on both the cached preferences value and
 * the backend response, and toJSON produces the text it caches, so both sides must keep the same
 * format.
 */
package com.dradato.core.ads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigurationList extends ArrayList<AdsConfiguration> {

    public AdsConfigurationList() {
        super();
    }

    /**
     * Malformed JSON throws IllegalArgumentException, so no partial list stands for the whole.
     */
    public AdsConfigurationList(String jsonString) {
        super();
        try {
            JSONArray results = new JSONArray(jsonString);
            for (int id = 0; id < results.length(); id++) {
                JSONObject jsonObject = results.getJSONObject(id);
                // A missing sourceName becomes an empty string and a missing or non-object
                // configuration becomes null; neither stops the parse.
                String sourceName = jsonObject.optString("sourceName");
                JSONObject configuration = jsonObject.optJSONObject("configuration");
                AdsConfiguration adsConfiguration = new AdsConfiguration();
                adsConfiguration.setConfiguration(configuration);
                adsConfiguration.setSourceName(sourceName);
                super.add(adsConfiguration);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

    }

    public String toJSON() {
        JSONArray jsonArray = new JSONArray();

        for (AdsConfiguration adsConfiguration : this){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sourceName", adsConfiguration.getSourceName());
                // org.json drops a key whose value is null, so a null configuration is written
                // without the key and reads back as null.
                jsonObject.put("configuration", adsConfiguration.getConfiguration());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray.toString();
    }

}
