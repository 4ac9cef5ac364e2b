/*
 * Holds one per-round history row as fifty-one statistic strings plus a home flag, set once
 * through a single positional constructor. No method changes a field after construction, and the
 * getters return the stored values untouched. Because every field is a String or a boolean, the
 * whole object can be written with standard Java serialization.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

public class ModelFPIHistory implements Serializable {

    private String id = "";
    /**
     * Both match scores are text. The empty default is not a number, so Integer.parseInt on it
     * throws NumberFormatException, and callers should test for empty first.
     */
    private String team_h_score = "";
    private String team_a_score = "";
    /**
     * Round, like every count below, is text. Sorting rows by round therefore compares strings,
     * and "10" sorts before "9" unless it is parsed first.
     */
    private String round = "";
    private String total_points = "";
    /**
     * Value and the selection count are held exactly as passed in, with no unit conversion or
     * scaling here.
     */
    private String value = "";
    /**
     * transfers_balance is stored alongside transfers_in and transfers_out without being computed
     * from them, so the three can disagree.
     */
    private String transfers_balance = "";
    private String selected = "";
    private String transfers_in = "";
    private String transfers_out = "";
    private String loaned_in = "";
    private String loaned_out = "";
    /**
     * The counting stats from minutes to bps are stored as strings with no checking, so a negative
     * or non-numeric value passes through unchanged.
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
    /**
     * The index fields are plain strings; this class neither computes ict_index from influence,
     * creativity and threat nor checks that it matches them.
     */
    private String influence = "";
    private String creativity = "";
    private String threat = "";
    private String ict_index = "";
    private String ea_index = "";
    /**
     * These extended statistics follow the same pattern: one string each, filled only through the
     * constructor and read through its getter.
     */
    private String open_play_crosses = "";
    private String big_chances_created = "";
    private String clearances_blocks_interceptions = "";
    private String recoveries = "";
    private String key_passes = "";
    private String tackles = "";
    private String winning_goals = "";
    /**
     * Attempted and completed passes are independent, so nothing guarantees that completed does
     * not exceed attempted.
     */
    private String attempted_passes = "";
    private String completed_passes = "";
    private String penalties_conceded = "";
    private String big_chances_missed = "";
    private String errors_leading_to_goal = "";
    private String errors_leading_to_goal_attempt = "";
    private String tackled = "";
    private String offside = "";
    private String target_missed = "";
    private String fouls = "";
    private String dribbles = "";
    /**
     * Element, fixture and opponent_team are held as text and compare as text, so "7" and "07" do
     * not match.
     */
    private String element = "";
    private String fixture = "";
    private String opponent_team = "";
    /**
     * This is the only non-string field, set positionally as the final constructor argument.
     */
    private boolean was_home = false;

    /**
     * With no setters, an object built here keeps every string empty and was_home false.
     */
    public ModelFPIHistory() {
    }

    /**
     * Takes fifty-one strings and then one boolean, in field order. Adjacent strings can be
     * swapped without a compile error: passing ("x", "1", "2", ...) stores home score 1 and away
     * score 2, and getting that order wrong silently swaps the result.
     */
    public ModelFPIHistory(String id, String team_h_score, String team_a_score, String round, String total_points, String value, String transfers_balance, String selected, String transfers_in, String transfers_out, String loaned_in, String loaned_out, String minutes, String goals_scored, String assists, String clean_sheets, String goals_conceded, String own_goals, String penalties_saved, String penalties_missed, String yellow_cards, String red_cards, String saves, String bonus, String bps, String influence, String creativity, String threat, String ict_index, String ea_index, String open_play_crosses, String big_chances_created, String clearances_blocks_interceptions, String recoveries, String key_passes, String tackles, String winning_goals, String attempted_passes, String completed_passes, String penalties_conceded, String big_chances_missed, String errors_leading_to_goal, String errors_leading_to_goal_attempt, String tackled, String offside, String target_missed, String fouls, String dribbles, String element, String fixture, String opponent_team, boolean was_home) {
        this.id = id;
        this.team_h_score = team_h_score;
        this.team_a_score = team_a_score;
        this.round = round;
        this.total_points = total_points;
        this.value = value;
        this.transfers_balance = transfers_balance;
        this.selected = selected;
        this.transfers_in = transfers_in;
        this.transfers_out = transfers_out;
        this.loaned_in = loaned_in;
        this.loaned_out = loaned_out;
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
        this.open_play_crosses = open_play_crosses;
        this.big_chances_created = big_chances_created;
        this.clearances_blocks_interceptions = clearances_blocks_interceptions;
        this.recoveries = recoveries;
        this.key_passes = key_passes;
        this.tackles = tackles;
        this.winning_goals = winning_goals;
        this.attempted_passes = attempted_passes;
        this.completed_passes = completed_passes;
        this.penalties_conceded = penalties_conceded;
        this.big_chances_missed = big_chances_missed;
        this.errors_leading_to_goal = errors_leading_to_goal;
        this.errors_leading_to_goal_attempt = errors_leading_to_goal_attempt;
        this.tackled = tackled;
        this.offside = offside;
        this.target_missed = target_missed;
        this.fouls = fouls;
        this.dribbles = dribbles;
        this.element = element;
        this.fixture = fixture;
        this.opponent_team = opponent_team;
        this.was_home = was_home;
    }

    /**
     * Getters only return the stored strings; none parses, formats or applies a default, so an
     * empty or null value passed to the constructor comes back as is.
     */
    public String getId() {
        return id;
    }

    public String getTeam_h_score() {
        return team_h_score;
    }

    public String getTeam_a_score() {
        return team_a_score;
    }

    public String getRound() {
        return round;
    }

    public String getTotal_points() {
        return total_points;
    }

    public String getValue() {
        return value;
    }

    public String getTransfers_balance() {
        return transfers_balance;
    }

    public String getSelected() {
        return selected;
    }

    public String getTransfers_in() {
        return transfers_in;
    }

    public String getTransfers_out() {
        return transfers_out;
    }

    public String getLoaned_in() {
        return loaned_in;
    }

    public String getLoaned_out() {
        return loaned_out;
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

    public String getOpen_play_crosses() {
        return open_play_crosses;
    }

    public String getBig_chances_created() {
        return big_chances_created;
    }

    public String getClearances_blocks_interceptions() {
        return clearances_blocks_interceptions;
    }

    public String getRecoveries() {
        return recoveries;
    }

    public String getKey_passes() {
        return key_passes;
    }

    public String getTackles() {
        return tackles;
    }

    public String getWinning_goals() {
        return winning_goals;
    }

    public String getAttempted_passes() {
        return attempted_passes;
    }

    public String getCompleted_passes() {
        return completed_passes;
    }

    public String getPenalties_conceded() {
        return penalties_conceded;
    }

    public String getBig_chances_missed() {
        return big_chances_missed;
    }

    public String getErrors_leading_to_goal() {
        return errors_leading_to_goal;
    }

    public String getErrors_leading_to_goal_attempt() {
        return errors_leading_to_goal_attempt;
    }

    public String getTackled() {
        return tackled;
    }

    public String getOffside() {
        return offside;
    }

    public String getTarget_missed() {
        return target_missed;
    }

    public String getFouls() {
        return fouls;
    }

    public String getDribbles() {
        return dribbles;
    }

    public String getElement() {
        return element;
    }

    public String getFixture() {
        return fixture;
    }

    public String getOpponent_team() {
        return opponent_team;
    }

    /**
     * Named isWas_home after the field; it returns the flag exactly as the constructor set it.
     */
    public boolean isWas_home() {
        return was_home;
    }
}
