package com.zalrelin.football.league.model_events;

/**
 * General-purpose bus event; each sender sets only the field it means (team name, toolbar
 * title/subtitle, updated or squadSelected). The strings stay "" and the flags false otherwise,
 * so receivers can test them without null checks.
 */
public class EventGlobal {

    private String team_name = "";
    private String title = "";
    private String subTitle = "";
    private boolean updated = false;
    private boolean squadSelected = false;

    public EventGlobal() {
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isSquadSelected() {
        return squadSelected;
    }

    public void setSquadSelected(boolean squadSelected) {
        this.squadSelected = squadSelected;
    }
}
