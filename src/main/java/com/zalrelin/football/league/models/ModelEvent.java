/*
 * Stores one event record as nine strings and five booleans. The record is filled either all at
 * once by the fourteen-argument constructor or piecemeal through setters after the empty
 * constructor. Every field has a getter and a setter, and nothing is derived or checked, so the
 * object simply carries whatever values the caller supplies.
 */
package com.zalrelin.football.league.models;

public class ModelEvent {

    private String id = "";
    private String name = "";
    /**
     * The deadline is kept in four string forms: raw, epoch, game offset and formatted. Each is
     * set on its own, and nothing here keeps them consistent, so updating one leaves the others
     * unchanged.
     */
    private String deadline_time = "";
    private String average_entry_score = "";
    private String highest_scoring_entry = "";
    /**
     * The epoch is text, not a number, so comparing it or doing arithmetic needs parsing first.
     * The empty default makes Long.parseLong throw NumberFormatException.
     */
    private String deadline_time_epoch = "";
    private String deadline_time_game_offset = "";
    private String deadline_time_formatted = "";
    private String highest_score = "";
    private boolean finished = false;
    private boolean data_checked = false;
    /**
     * The previous, current and next flags are independent booleans; this class does not stop more
     * than one of them being true at once.
     */
    private boolean is_previous = false;
    private boolean is_current = false;
    private boolean is_next = false;

    /**
     * Leaves every string empty and every flag false until the setters run.
     */
    public ModelEvent() {
    }

    /**
     * Arguments are positional, with nine strings before five booleans. Swapping two adjacent
     * strings still compiles, so call sites must follow this exact order.
     */
    public ModelEvent(String id, String name, String deadline_time, String average_entry_score, String highest_scoring_entry, String deadline_time_epoch, String deadline_time_game_offset, String deadline_time_formatted, String highest_score, boolean finished, boolean data_checked, boolean is_previous, boolean is_current, boolean is_next) {
        this.id = id;
        this.name = name;
        this.deadline_time = deadline_time;
        this.average_entry_score = average_entry_score;
        this.highest_scoring_entry = highest_scoring_entry;
        this.deadline_time_epoch = deadline_time_epoch;
        this.deadline_time_game_offset = deadline_time_game_offset;
        this.deadline_time_formatted = deadline_time_formatted;
        this.highest_score = highest_score;
        this.finished = finished;
        this.data_checked = data_checked;
        this.is_previous = is_previous;
        this.is_current = is_current;
        this.is_next = is_next;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeadline_time() {
        return deadline_time;
    }

    public void setDeadline_time(String deadline_time) {
        this.deadline_time = deadline_time;
    }

    public String getAverage_entry_score() {
        return average_entry_score;
    }

    public void setAverage_entry_score(String average_entry_score) {
        this.average_entry_score = average_entry_score;
    }

    public String getHighest_scoring_entry() {
        return highest_scoring_entry;
    }

    public void setHighest_scoring_entry(String highest_scoring_entry) {
        this.highest_scoring_entry = highest_scoring_entry;
    }

    public String getDeadline_time_epoch() {
        return deadline_time_epoch;
    }

    public void setDeadline_time_epoch(String deadline_time_epoch) {
        this.deadline_time_epoch = deadline_time_epoch;
    }

    public String getDeadline_time_game_offset() {
        return deadline_time_game_offset;
    }

    public void setDeadline_time_game_offset(String deadline_time_game_offset) {
        this.deadline_time_game_offset = deadline_time_game_offset;
    }

    public String getDeadline_time_formatted() {
        return deadline_time_formatted;
    }

    public void setDeadline_time_formatted(String deadline_time_formatted) {
        this.deadline_time_formatted = deadline_time_formatted;
    }

    public String getHighest_score() {
        return highest_score;
    }

    public void setHighest_score(String highest_score) {
        this.highest_score = highest_score;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isData_checked() {
        return data_checked;
    }

    public void setData_checked(boolean data_checked) {
        this.data_checked = data_checked;
    }

    /**
     * The three position getters keep the field names, so callers read them as is_previous(),
     * is_current() and is_next() rather than isX().
     */
    public boolean is_previous() {
        return is_previous;
    }

    public void setIs_previous(boolean is_previous) {
        this.is_previous = is_previous;
    }

    public boolean is_current() {
        return is_current;
    }

    public void setIs_current(boolean is_current) {
        this.is_current = is_current;
    }

    public boolean is_next() {
        return is_next;
    }

    public void setIs_next(boolean is_next) {
        this.is_next = is_next;
    }
}
