/*
 * Holds one player's data, all set once through the long positional constructor and handed back
 * unchanged by the getters. There are no setters, so an instance does not change after
 * construction. Being Serializable, it can travel whole through Java serialization and come back
 * with the same field values. Numbers and percentages stay strings, so a caller that compares,
 * sorts or computes with them must parse first and must expect "" or "null" as well as digits.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

/**
 * One entry of elements[] in static.json. Every value is kept as the text the parser passes in
 * (numbers as text, JSON null as "null"); the no-arg instance holds empty strings and false.
 */
public class ModelPlayerInfo implements Serializable {

    /**
     * Kept as text, so ids compare as strings: "7" and "07" are different ids here.
     */
    private String id = "";
    private String photo = "";
    private String web_name = "";
    /**
     * Stored separately from team below. Nothing in this class checks that the two agree.
     */
    private String team_code = "";
    private String status = "";
    private String code = "";
    private String first_name = "";
    private String second_name = "";
    private String squad_number = "";
    private String news = "";
    /**
     * Stored exactly as passed in. No scaling or formatting is applied here, so any display format
     * comes from the caller.
     */
    private String now_cost = "";
    /**
     * Can hold "null" text when the feed had no value, so parsing it as a number needs that case
     * handled first.
     */
    private String chance_of_playing_this_round = "";
    private String chance_of_playing_next_round = "";
    private String value_form = "";
    private String value_season = "";
    private String cost_change_start = "";
    private String cost_change_event = "";
    private String cost_change_start_fall = "";
    private String cost_change_event_fall = "";
    private String dreamteam_count = "";
    /**
     * Kept as the feed's text. No percent sign is added here.
     */
    private String selected_by_percent = "";
    private String form = "";
    private String transfers_out = "";
    private String transfers_in = "";
    private String transfers_out_event = "";
    private String transfers_in_event = "";
    private String loans_in = "";
    private String loans_out = "";
    private String loaned_in = "";
    private String loaned_out = "";
    /**
     * As text, "9" sorts after "10", so ordering players by points needs Integer parsing.
     */
    private String total_points = "";
    private String event_points = "";
    private String points_per_game = "";
    private String ep_this = "";
    private String ep_next = "";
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
    private String ict_index = "";
    private String ea_index = "";
    /**
     * Stored as text, so it compares with other ids as strings, not numbers.
     */
    private String element_type = "";
    private String team = "";
    /**
     * Primitive booleans start as false, so a no-arg instance cannot be told apart from one whose
     * feed said false.
     */
    private boolean in_dreamteam = false;
    private boolean special = false;

    public ModelPlayerInfo() {
    }

    /**
     * Every argument is positional and all but the last two are String, so two swapped arguments
     * still compile. Callers must keep this exact order, which follows the field order above.
     */
    public ModelPlayerInfo(String id, String photo, String web_name, String team_code, String status, String code,
                           String first_name, String second_name, String squad_number, String news, String now_cost,
                           String chance_of_playing_this_round, String chance_of_playing_next_round, String value_form,
                           String value_season, String cost_change_start, String cost_change_event,
                           String cost_change_start_fall, String cost_change_event_fall, String dreamteam_count,
                           String selected_by_percent, String form, String transfers_out, String transfers_in,
                           String transfers_out_event, String transfers_in_event, String loans_in, String loans_out,
                           String loaned_in, String loaned_out, String total_points, String event_points,
                           String points_per_game, String ep_this, String ep_next, String minutes, String goals_scored,
                           String assists, String clean_sheets, String goals_conceded, String own_goals,
                           String penalties_saved, String penalties_missed, String yellow_cards, String red_cards,
                           String saves, String bonus, String bps, String influence, String creativity, String threat,
                           String ict_index, String ea_index, String element_type, String team, boolean in_dreamteam,
                           boolean special) {
        // No argument is checked or trimmed. A null passed in replaces the "" default, and the
        // matching getter then returns null.
        this.id = id;
        this.photo = photo;
        this.web_name = web_name;
        this.team_code = team_code;
        this.status = status;
        this.code = code;
        this.first_name = first_name;
        this.second_name = second_name;
        this.squad_number = squad_number;
        this.news = news;
        this.now_cost = now_cost;
        this.chance_of_playing_this_round = chance_of_playing_this_round;
        this.chance_of_playing_next_round = chance_of_playing_next_round;
        this.value_form = value_form;
        this.value_season = value_season;
        this.cost_change_start = cost_change_start;
        this.cost_change_event = cost_change_event;
        this.cost_change_start_fall = cost_change_start_fall;
        this.cost_change_event_fall = cost_change_event_fall;
        this.dreamteam_count = dreamteam_count;
        this.selected_by_percent = selected_by_percent;
        this.form = form;
        this.transfers_out = transfers_out;
        this.transfers_in = transfers_in;
        this.transfers_out_event = transfers_out_event;
        this.transfers_in_event = transfers_in_event;
        this.loans_in = loans_in;
        this.loans_out = loans_out;
        this.loaned_in = loaned_in;
        this.loaned_out = loaned_out;
        this.total_points = total_points;
        this.event_points = event_points;
        this.points_per_game = points_per_game;
        this.ep_this = ep_this;
        this.ep_next = ep_next;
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
        this.element_type = element_type;
        this.team = team;
        this.in_dreamteam = in_dreamteam;
        this.special = special;
    }

    /**
     * Returns the stored text. On a no-arg instance this is "", not null.
     */
    public String getId() {
        return id;
    }

    public String getWeb_name() {
        return web_name;
    }

    public String getTeam_code() {
        return team_code;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getSecond_name() {
        return second_name;
    }

    public String getNews() {
        return news;
    }

    /**
     * Returned unparsed. Arithmetic on it needs parsing that copes with "" from a no-arg instance
     * and "null" from the feed.
     */
    public String getNow_cost() {
        return now_cost;
    }

    public String getChance_of_playing_this_round() {
        return chance_of_playing_this_round;
    }

    public String getChance_of_playing_next_round() {
        return chance_of_playing_next_round;
    }

    public String getForm() {
        return form;
    }

    /**
     * Text again: summing points across players needs Integer parsing of each value first.
     */
    public String getTotal_points() {
        return total_points;
    }

    public String getEvent_points() {
        return event_points;
    }

    public String getSelected_by_percent() {
        return selected_by_percent;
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

    public String getElement_type() {
        return element_type;
    }

    public String getTeam() {
        return team;
    }

    /**
     * False both when the feed said false and when the instance came from the no-arg constructor.
     */
    public boolean isIn_dreamteam() {
        return in_dreamteam;
    }
}
