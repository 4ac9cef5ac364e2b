/*
 * Holds a points breakdown for one element string: a total, a list of fixtures, three maps from
 * string keys to string lists, and a dream-team flag. Fields are set only by the full constructor
 * and read through getters; the empty constructor leaves empty strings and collections.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ModelFADPointsExplain implements Serializable {

    private String element = "";
    private String total_points = "";
    private ArrayList<String> fixtureArrayList = new ArrayList<>();
    /**
     * Names, values and points sit in three separate maps; nothing here checks that they share the
     * same keys or list lengths.
     */
    private HashMap<String,ArrayList<String>> namesList = new HashMap<>();
    private HashMap<String,ArrayList<String>> valueList = new HashMap<>();
    private HashMap<String,ArrayList<String>> pointList = new HashMap<>();
    private boolean in_dreamteam = false;

    public ModelFADPointsExplain() {
    }

    /**
     * Stores the given list and map references directly rather than copies, so the caller's later
     * edits show up here.
     */
    public ModelFADPointsExplain(String element, String total_points, ArrayList<String> fixtureArrayList, HashMap<String, ArrayList<String>> namesList, HashMap<String, ArrayList<String>> valueList, HashMap<String, ArrayList<String>> pointList, boolean in_dreamteam) {
        this.element = element;
        this.total_points = total_points;
        this.fixtureArrayList = fixtureArrayList;
        this.namesList = namesList;
        this.valueList = valueList;
        this.pointList = pointList;
        this.in_dreamteam = in_dreamteam;
    }

    public String getElement() {
        return element;
    }

    public String getTotal_points() {
        return total_points;
    }

    public ArrayList<String> getFixtureArrayList() {
        return fixtureArrayList;
    }

    public HashMap<String, ArrayList<String>> getNamesList() {
        return namesList;
    }

    public HashMap<String, ArrayList<String>> getValueList() {
        return valueList;
    }

    public HashMap<String, ArrayList<String>> getPointList() {
        return pointList;
    }

    public boolean isIn_dreamteam() {
        return in_dreamteam;
    }
}
