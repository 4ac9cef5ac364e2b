/*
 * Holds one fixture entry as four strings (date, gameweek, opponent and fdr), set once by the
 * constructor and read through getters. It is Serializable, and all its fields are strings.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

public class ModelFPIFixtures implements Serializable {

    private String date = "";
    private String gameweek = "";
    private String opponent = "";
    private String fdr = "";

    public ModelFPIFixtures(String date, String gameweek, String opponent, String fdr) {
        this.date = date;
        this.gameweek = gameweek;
        this.opponent = opponent;
        this.fdr = fdr;
    }

    public String getDate() {
        return date;
    }

    public String getGameweek() {
        return gameweek;
    }

    public String getOpponent() {
        return opponent;
    }

    public String getFdr() {
        return fdr;
    }
}
