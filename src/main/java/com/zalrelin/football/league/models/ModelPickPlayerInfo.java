/*
 * Holds one picked player's state as a plain mutable bean: four string values (selling price,
 * multiplier, position, element), six boolean flags about substitution, play and captaincy, and
 * links to a ModelPlayerInfo, a ModelTeamInfo and a ModelElementType. Nothing is computed or
 * validated here. The full constructor copies each argument as given, and each setter overwrites
 * one field. Any rule that links the flags, such as captain against vice-captain, is therefore not
 * enforced by this class.
 */
package com.zalrelin.football.league.models;

/**
 * Model  : ModelPickPlayerInfo
 */
public class ModelPickPlayerInfo {

    /**
     * Numeric-looking values are kept as strings and start empty, not "0", so a caller that parses
     * them must handle the empty default.
     */
    private String selling_price ="";
    private String multiplier ="";
    private String position="";
    private String element="";
    /**
     * With the no-argument constructor, can_sub and can_captain default to true and the other four
     * flags default to false.
     */
    private boolean can_sub = true;
    private boolean has_played=false;
    private boolean is_sub=false;
    private boolean can_captain=true;
    private boolean is_captain=false;
    private boolean is_vice_captain=false;

    /**
     * These three references stay null unless the full constructor or a setter supplies them, so a
     * default instance must be filled in before they are dereferenced.
     */
    private ModelPlayerInfo modelPlayerInfo;
    private ModelTeamInfo modelTeamInfo;
    private ModelElementType modelElementType;

    public ModelPickPlayerInfo(){}

    /**
     * Arguments are assigned positionally in the declared order with no null or range checks;
     * passing null for a string replaces the empty default with null.
     */
    public ModelPickPlayerInfo(String selling_price, String multiplier, String position, String element,
                               boolean can_sub, boolean has_played, boolean is_sub, boolean can_captain,
                               boolean is_captain,boolean is_vice_captain, ModelPlayerInfo modelPlayerInfo,
                               ModelTeamInfo modelTeamInfo, ModelElementType modelElementType) {


        this.selling_price = selling_price;
        this.multiplier = multiplier;
        this.position = position;
        this.element = element;
        this.can_sub = can_sub;
        this.has_played = has_played;
        this.is_sub = is_sub;
        this.can_captain = can_captain;
        this.is_captain = is_captain;
        this.is_vice_captain = is_vice_captain;
        this.modelPlayerInfo = modelPlayerInfo;
        this.modelTeamInfo = modelTeamInfo;
        this.modelElementType = modelElementType;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public String getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(String multiplier) {
        this.multiplier = multiplier;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public boolean isCan_sub() {
        return can_sub;
    }

    public void setCan_sub(boolean can_sub) {
        this.can_sub = can_sub;
    }

    public boolean isHas_played() {
        return has_played;
    }

    public void setHas_played(boolean has_played) {
        this.has_played = has_played;
    }

    /**
     * The is_sub, is_captain and is_vice_captain flags are read through is_sub(), is_captain() and
     * is_vice_captain() rather than the isX pattern used by the other flags.
     */
    public boolean is_sub() {
        return is_sub;
    }

    public void setIs_sub(boolean is_sub) {
        this.is_sub = is_sub;
    }

    public boolean isCan_captain() {
        return can_captain;
    }

    public void setCan_captain(boolean can_captain) {
        this.can_captain = can_captain;
    }

    public boolean is_captain() {
        return is_captain;
    }

    public void setIs_captain(boolean is_captain) {
        this.is_captain = is_captain;
    }

    public boolean is_vice_captain() {
        return is_vice_captain;
    }

    public void setIs_vice_captain(boolean is_vice_captain) {
        this.is_vice_captain = is_vice_captain;
    }

    public ModelPlayerInfo getModelPlayerInfo() {
        return modelPlayerInfo;
    }

    public void setModelPlayerInfo(ModelPlayerInfo modelPlayerInfo) {
        this.modelPlayerInfo = modelPlayerInfo;
    }

    public ModelTeamInfo getModelTeamInfo() {
        return modelTeamInfo;
    }

    public void setModelTeamInfo(ModelTeamInfo modelTeamInfo) {
        this.modelTeamInfo = modelTeamInfo;
    }

    public ModelElementType getModelElementType() {
        return modelElementType;
    }

    public void setModelElementType(ModelElementType modelElementType) {
        this.modelElementType = modelElementType;
    }
}
