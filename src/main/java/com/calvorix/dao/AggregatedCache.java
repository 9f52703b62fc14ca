/*
 * Caches aggregated activity rows under the key "getAggregatedItems", reusing BaseCache's database
 * storage and age check; it supplies only the key and how a stored JSON page turns into items.
 */
package com.calvorix.dao;

import com.calvorix.api.responses.AggregatedResponse;
import com.calvorix.datamodel.AggregatedActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class AggregatedCache extends BaseCache<AggregatedActivity> {

    private static AggregatedCache sInstance;

    public static AggregatedCache getInstance() {
        if (sInstance == null) {
            sInstance = new AggregatedCache();
        }
        return sInstance;
    }

    @Override
    public String getName() {
        return "getAggregatedItems";
    }

    @Override
    protected ArrayList<AggregatedActivity> getFromJSON(JSONObject jo) {
        // Parses one stored row; BaseCache calls it for each row that is still fresh while filling
        // the list.
        AggregatedResponse ar = AggregatedResponse.fromJson(jo);
        return ar.getAggregated();
    }


}
