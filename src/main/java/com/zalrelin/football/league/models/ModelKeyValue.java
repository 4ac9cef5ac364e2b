package com.zalrelin.football.league.models;

/**
 * A display name with the key it stands for, e.g. a stats option ("Total points", "total_points")
 * or a transfer-list filter ("Watchlist", "watchlist").
 */
public class ModelKeyValue {

    private String name = "";
    private String key = "";

    public ModelKeyValue(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
