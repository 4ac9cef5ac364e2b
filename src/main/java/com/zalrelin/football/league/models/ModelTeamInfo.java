/*
 * Holds one club's data, filled once through the positional constructor and read through five
 * getters. There are no setters, so an instance does not change after construction. The fixture
 * fields carry JSON-array text that a caller has to parse again before use.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

/**
 * One entry of teams[] in static.json, kept as text; the fixture fields hold JSON-array text.
 * The no-arg instance holds empty strings and false.
 */
public class ModelTeamInfo implements Serializable {

    private String id = "";
    /**
     * Holds array text, not parsed objects. Reading it means building a JSONArray from the string.
     */
    private String current_event_fixture = "";
    private String next_event_fixture = "";
    private String name = "";
    private String code = "";
    private String short_name = "";
    private String strength = "";
    private String position = "";
    private String played = "";
    private String win = "";
    private String loss = "";
    private String draw = "";
    private String points = "";
    private String form = "";
    private String link_url = "";
    private String strength_overall_home = "";
    private String strength_overall_away = "";
    private String strength_attack_home = "";
    private String strength_attack_away = "";
    private String strength_defence_home = "";
    private String strength_defence_away = "";
    private String team_division = "";
    /**
     * The only primitive field, and false on a no-arg instance.
     */
    private boolean unavailable = false;

    public ModelTeamInfo() {
    }

    /**
     * 22 Strings followed by one boolean, all positional, so swapping two string arguments is not
     * caught by the compiler.
     */
    public ModelTeamInfo(String id, String current_event_fixture, String next_event_fixture, String name, String code,
                         String short_name, String strength, String position, String played, String win, String loss,
                         String draw, String points, String form, String link_url, String strength_overall_home,
                         String strength_overall_away, String strength_attack_home, String strength_attack_away,
                         String strength_defence_home, String strength_defence_away, String team_division,
                         boolean unavailable) {
        this.id = id;
        this.current_event_fixture = current_event_fixture;
        this.next_event_fixture = next_event_fixture;
        this.name = name;
        this.code = code;
        this.short_name = short_name;
        this.strength = strength;
        this.position = position;
        this.played = played;
        this.win = win;
        this.loss = loss;
        this.draw = draw;
        this.points = points;
        this.form = form;
        this.link_url = link_url;
        this.strength_overall_home = strength_overall_home;
        this.strength_overall_away = strength_overall_away;
        this.strength_attack_home = strength_attack_home;
        this.strength_attack_away = strength_attack_away;
        this.strength_defence_home = strength_defence_home;
        this.strength_defence_away = strength_defence_away;
        this.team_division = team_division;
        this.unavailable = unavailable;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the array text unparsed. On a no-arg instance this is "", which is not valid JSON,
     * so a parse needs to guard for it.
     */
    public String getNext_event_fixture() {
        return next_event_fixture;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returned as stored, with no length limit or case change applied.
     */
    public String getShort_name() {
        return short_name;
    }
}
