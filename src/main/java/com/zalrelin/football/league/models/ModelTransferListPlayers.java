/*
 * Represents one row of a transfer list as string fields, an in-team flag and an integer injury
 * value, all set through the constructor and read through getters. Its compareTo orders rows by
 * sort_value so that sorting by natural order puts the largest value first.
 */
package com.zalrelin.football.league.models;

/**
 * Model   : ModelTransferListPlayers
 */
public class ModelTransferListPlayers implements Comparable {
    private String id,code,team_id,element_id,shirt,name,element_type,team,price,sort_value;
    boolean isInTeam=false;
    int injury=0;

    public ModelTransferListPlayers(String id, String code, String team_id, String element_id,
                                    String shirt, String name, String element_type, String team,
                                    String price, String sort_value, boolean isInTeam, int injury) {
        this.id = id;
        this.code = code;
        this.team_id = team_id;
        this.element_id = element_id;
        this.shirt = shirt;
        this.name = name;
        this.element_type = element_type;
        this.team = team;
        this.price = price;
        this.sort_value = sort_value;
        this.isInTeam = isInTeam;
        this.injury = injury;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getElement_id() {
        return element_id;
    }

    public String getShirt() {
        return shirt;
    }

    public String getName() {
        return name;
    }

    public String getElement_type() {
        return element_type;
    }

    public String getTeam() {
        return team;
    }

    public String getPrice() {
        return price;
    }

    public String getSort_value() {
        return sort_value;
    }

    public boolean isInTeam() {
        return isInTeam;
    }

    public int getInjury() {
        return injury;
    }

    /**
     * Compares the other row's value against this one, which reverses the usual order. For this
     * "5.5" and other "7.0", val1 = 7.0 > 5.5 gives 1, so this row sorts after the other. If
     * either string is not a number, the raw strings are compared in the same reversed way. A null
     * sort value makes parseFloat throw NullPointerException, which this catch does not handle. An
     * argument of another type fails the cast.
     */
    @Override
    public int compareTo(Object o) {

        int value;

        try
        {
            float val1 = Float.parseFloat(((ModelTransferListPlayers) o).getSort_value());
            float val2 = Float.parseFloat(this.sort_value);

            value = val1 > val2 ? 1 : (val1 == val2 ? 0 : -1);
        }catch(NumberFormatException ex)
        {
            String val1 = ((ModelTransferListPlayers) o).getSort_value();
            String val2 = this.sort_value;
            value = val1.compareTo(val2);
        }

        return value;
    }
}
