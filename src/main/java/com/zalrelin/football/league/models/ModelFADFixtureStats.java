/*
 * Pairs one statistic's title with its home-side and away-side values, all as strings; the fields
 * have package access and no setters, so only code in this package can change them after
 * construction.
 */
package com.zalrelin.football.league.models;

public class ModelFADFixtureStats {

    String statTitle = "";
    String stat_team_h = "";
    String stat_team_a = "";


    public ModelFADFixtureStats(String statTitle, String stat_team_h, String stat_team_a) {
        this.statTitle = statTitle;
        this.stat_team_h = stat_team_h;
        this.stat_team_a = stat_team_a;
    }



    public String getStatTitle() {
        return statTitle;
    }

    public String getStat_team_h() {
        return stat_team_h;
    }

    public String getStat_team_a() {
        return stat_team_a;
    }
}
