/*
 * Holds one past-season summary row as twenty-five strings, set once by a positional constructor
 * and read through getters, with no setters. It is Serializable, and every field is a String.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

public class ModelFPIHistoryPast implements Serializable {

    private String id = "";
    /**
     * season_name and the final season field are stored separately; nothing here derives one from
     * the other or checks that they agree.
     */
    private String season_name = "";
    private String element_code = "";
    /**
     * Start and end cost are text, so any price change must be computed by parsing both. The empty
     * default makes Integer.parseInt throw NumberFormatException.
     */
    private String start_cost = "";
    private String end_cost = "";
    private String total_points = "";
    /**
     * The season totals from minutes to ea_index are strings with no validation, so values come
     * back exactly as passed in.
     */
    private String minutes = "";
    private String goals_scored = "";
    private String assists = "";
    private String clean_sheets = "";
    private String goals_conceded = "";
    private String own_goals = "";
    private String penalties_saved = "";
    private String penalties_missed = "";
    private String yellow_cards = "";
    private String red_cards = "";
    private String saves = "";
    private String bonus = "";
    private String bps = "";
    private String influence = "";
    private String creativity = "";
    private String threat = "";
    /**
     * ict_index is stored as given, not computed from influence, creativity and threat.
     */
    private String ict_index = "";
    private String ea_index = "";
    private String season = "";

    /**
     * Since no setters exist, an object from this constructor keeps every field empty.
     */
    public ModelFPIHistoryPast() {
    }

    /**
     * Takes twenty-five strings in field order. Because they all share one type, a swapped pair
     * still compiles: putting end cost before start cost makes getStart_cost return the end value.
     */
    public ModelFPIHistoryPast(String id, String season_name, String element_code, String start_cost, String end_cost, String total_points, String minutes, String goals_scored, String assists, String clean_sheets, String goals_conceded, String own_goals, String penalties_saved, String penalties_missed, String yellow_cards, String red_cards, String saves, String bonus, String bps, String influence, String creativity, String threat, String ict_index, String ea_index, String season) {
        this.id = id;
        this.season_name = season_name;
        this.element_code = element_code;
        this.start_cost = start_cost;
        this.end_cost = end_cost;
        this.total_points = total_points;
        this.minutes = minutes;
        this.goals_scored = goals_scored;
        this.assists = assists;
        this.clean_sheets = clean_sheets;
        this.goals_conceded = goals_conceded;
        this.own_goals = own_goals;
        this.penalties_saved = penalties_saved;
        this.penalties_missed = penalties_missed;
        this.yellow_cards = yellow_cards;
        this.red_cards = red_cards;
        this.saves = saves;
        this.bonus = bonus;
        this.bps = bps;
        this.influence = influence;
        this.creativity = creativity;
        this.threat = threat;
        this.ict_index = ict_index;
        this.ea_index = ea_index;
        this.season = season;
    }

    /**
     * Each getter returns the stored string unchanged, including null if null was passed to the
     * constructor.
     */
    public String getId() {
        return id;
    }

    public String getSeason_name() {
        return season_name;
    }

    public String getElement_code() {
        return element_code;
    }

    public String getStart_cost() {
        return start_cost;
    }

    public String getEnd_cost() {
        return end_cost;
    }

    public String getTotal_points() {
        return total_points;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getGoals_scored() {
        return goals_scored;
    }

    public String getAssists() {
        return assists;
    }

    public String getClean_sheets() {
        return clean_sheets;
    }

    public String getGoals_conceded() {
        return goals_conceded;
    }

    public String getOwn_goals() {
        return own_goals;
    }

    public String getPenalties_saved() {
        return penalties_saved;
    }

    public String getPenalties_missed() {
        return penalties_missed;
    }

    public String getYellow_cards() {
        return yellow_cards;
    }

    public String getRed_cards() {
        return red_cards;
    }

    public String getSaves() {
        return saves;
    }

    public String getBonus() {
        return bonus;
    }

    public String getBps() {
        return bps;
    }

    public String getInfluence() {
        return influence;
    }

    public String getCreativity() {
        return creativity;
    }

    public String getThreat() {
        return threat;
    }

    public String getIct_index() {
        return ict_index;
    }

    public String getEa_index() {
        return ea_index;
    }

    public String getSeason() {
        return season;
    }
}
