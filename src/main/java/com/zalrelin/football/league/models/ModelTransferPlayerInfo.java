/*
 * Carries one player's prices, multiplier, position, element, captain and vice-captain flags, an
 * istemp flag, and links to player, team and element-type models as a serializable mutable bean.
 * Unlike ModelPickPlayerInfo, a default instance needs nothing filled in before use. Prices
 * default to "0" and the multiplier to "1", and each nested model is a fresh empty object rather
 * than null. Two constructors fill everything at once and differ only in whether istemp is
 * supplied.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

/**
 * The nested model fields are not transient, so they are written along with this object.
 * Serializing fails with NotSerializableException if any of their classes does not itself
 * implement Serializable.
 */
public class ModelTransferPlayerInfo implements Serializable {

    /**
     * Defaults are numeric strings, so code that parses them gets 0, 1 and 0 from a default
     * instance rather than failing to parse.
     */
    private String selling_price ="0";
    private String multiplier ="1";
    private String purchase_price ="0";
    private String position="";
    private String element="";
    private boolean is_captain=false;
    private boolean is_vice_captain=false;
    /**
     * istemp is set only by the eleven-argument constructor or setIstemp; the ten-argument
     * constructor leaves it false.
     */
    private boolean istemp=false;

    /**
     * Each instance builds its own three nested objects, so two default instances never share
     * them; a constructor or setter may replace them, including with null.
     */
    private ModelPlayerInfo modelPlayerInfo= new ModelPlayerInfo();
    private ModelTeamInfo modelTeamInfo=new ModelTeamInfo();
    private ModelElementType modelElementType= new ModelElementType();

    public ModelTransferPlayerInfo(){
    }

    /**
     * Copies each argument as given with no checks, so null nested models passed here override the
     * non-null defaults.
     */
    public ModelTransferPlayerInfo(String selling_price, String multiplier, String purchase_price, String position, String element,
                                   boolean is_captain, boolean is_vice_captain, ModelPlayerInfo modelPlayerInfo, ModelTeamInfo modelTeamInfo,
                                   ModelElementType modelElementType) {

        this.selling_price = selling_price;
        this.multiplier = multiplier;
        this.purchase_price = purchase_price;
        this.position = position;
        this.element = element;
        this.is_captain = is_captain;
        this.is_vice_captain = is_vice_captain;
        this.modelPlayerInfo = modelPlayerInfo;
        this.modelTeamInfo = modelTeamInfo;
        this.modelElementType = modelElementType;
    }

    /**
     * Makes the same assignments as the ten-argument constructor and then sets istemp last.
     */
    public ModelTransferPlayerInfo(String selling_price, String multiplier, String purchase_price, String position,
                                   String element, boolean is_captain, boolean is_vice_captain,
                                   ModelPlayerInfo modelPlayerInfo,ModelTeamInfo modelTeamInfo,ModelElementType modelElementType,boolean istemp) {

        this.selling_price = selling_price;
        this.multiplier = multiplier;
        this.purchase_price = purchase_price;
        this.position = position;
        this.element = element;
        this.is_captain = is_captain;
        this.is_vice_captain = is_vice_captain;
        this.modelPlayerInfo = modelPlayerInfo;
        this.modelTeamInfo = modelTeamInfo;
        this.modelElementType = modelElementType;
        this.istemp = istemp;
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

    public String getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(String purchase_price) {
        this.purchase_price = purchase_price;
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

    /**
     * The captain, vice-captain and istemp flags are read through is_captain(), is_vice_captain()
     * and istemp() rather than isX-style getters.
     */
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

    public boolean istemp() {
        return istemp;
    }

    public void setIstemp(boolean istemp) {
        this.istemp = istemp;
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
