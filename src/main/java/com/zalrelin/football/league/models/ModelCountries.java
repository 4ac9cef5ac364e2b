/*
 * Holds a country's name and id plus a selection flag; only the flag can change after
 * construction, through setSelected.
 */
package com.zalrelin.football.league.models;

public class ModelCountries {

    private String countryName = "";
    /**
     * The -1 and the other initial values never survive, because the only constructor assigns
     * every field.
     */
    private int countryId = -1;
    private boolean isSelected = false;

    public ModelCountries(String countryName, int countryId, boolean isSelected) {
        this.countryName = countryName;
        this.countryId = countryId;
        this.isSelected = isSelected;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getCountryId() {
        return countryId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
