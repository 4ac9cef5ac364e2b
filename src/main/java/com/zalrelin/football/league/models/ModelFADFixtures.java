/*
 * Holds one fixture row: an id, a date and time, both teams with their scores and badges, a
 * gameweek, started, finished and expanded flags, and a list of per-fixture statistics. Four
 * constructors fill different subsets of fields and leave the rest at their defaults. Only the
 * expanded flag has a setter, so it is the one scalar value a caller changes after construction.
 */
package com.zalrelin.football.league.models;

import java.util.ArrayList;

public class ModelFADFixtures {

    private String id = "";
    /**
     * The two team names have no initializer, so they are null, not empty, when either of the
     * first two constructors is used.
     */
    private String team_a;
    private String team_h;
    private String start_date = "";
    private String start_time = "";
    private String team_h_score = "";
    private String team_a_score = "";
    private String team_a_badge = "";
    private String team_h_badge = "";
    private String game_week = "";
    private boolean isStarted = false;
    private boolean isFinished = false;
    private boolean isExpanded = false;
    /**
     * Starts as an empty list; only the thirteen-argument constructor replaces it.
     */
    private ArrayList<ModelFADFixtureStats> modelFADFixtureStatsArrayList = new ArrayList<>();

    public ModelFADFixtures(String start_date) {
        this.start_date = start_date;
    }

    public ModelFADFixtures(String start_date, String game_week) {
        this.start_date = start_date;
        this.game_week = game_week;
    }

    /**
     * Parameter order puts the away score before the home score and the away team before the home
     * team, the opposite of the field order, so call sites must match this list. game_week stays
     * empty with this constructor.
     */
    public ModelFADFixtures(String id, String start_date, String start_time, String team_a_score, String team_h_score, String team_a, String team_h, String team_a_badge, String team_h_badge, boolean isStarted, boolean isFinished, boolean isExpanded) {
        this.id = id;
        this.start_date = start_date;
        this.start_time = start_time;
        this.team_h_score = team_h_score;
        this.team_a_score = team_a_score;
        this.team_a = team_a;
        this.team_h = team_h;
        this.team_a_badge = team_a_badge;
        this.team_h_badge = team_h_badge;
        this.isStarted = isStarted;
        this.isFinished = isFinished;
        this.isExpanded = isExpanded;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list
     * appear in this object.
     */
    public ModelFADFixtures(String id, String start_date, String start_time, String team_a_score, String team_h_score, String team_a, String team_h, String team_a_badge, String team_h_badge, boolean isStarted, boolean isFinished, boolean isExpanded, ArrayList<ModelFADFixtureStats> modelFADFixtureStatsArrayList) {
        this.id = id;
        this.start_date = start_date;
        this.start_time = start_time;
        this.team_h_score = team_h_score;
        this.team_a_score = team_a_score;
        this.team_a = team_a;
        this.team_h = team_h;
        this.team_a_badge = team_a_badge;
        this.team_h_badge = team_h_badge;
        this.isStarted = isStarted;
        this.isFinished = isFinished;
        this.isExpanded = isExpanded;
        this.modelFADFixtureStatsArrayList = modelFADFixtureStatsArrayList;
    }


    public String getGame_week() {
        return game_week;
    }

    public String getId() {
        return id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTeam_h_score() {
        return team_h_score;
    }

    public String getTeam_a_score() {
        return team_a_score;
    }

    public String getTeam_a() {
        return team_a;
    }

    public String getTeam_h() {
        return team_h;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Returns the held list itself, so adding to it changes this fixture's statistics.
     */
    public ArrayList<ModelFADFixtureStats> getModelFADFixtureStatsArrayList() {
        return modelFADFixtureStatsArrayList;
    }

    public String getTeam_a_badge() {
        return team_a_badge;
    }

    public String getTeam_h_badge() {
        return team_h_badge;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * This is the only setter, and the expanded flag is the one scalar field that changes after
     * construction.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
