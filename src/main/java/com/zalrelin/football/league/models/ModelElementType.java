/*
 * Serializable value holder for one position type, filled through one of three constructors and
 * read only through its two singular-name getters. There are no setters, so an instance does not
 * change after it is built.
 */
package com.zalrelin.football.league.models;

import java.io.Serializable;

/**
 * One entry of element_types[] in static.json (e.g. "Goalkeeper" / "GKP"), kept as text.
 * The no-arg instance holds empty strings.
 */
public class ModelElementType implements Serializable {

    private String id = "";
    private String singular_name = "";
    private String singular_name_short = "";
    private String plural_name = "";
    private String plural_name_short = "";

    public ModelElementType() {
    }

    /**
     * Leaves id and both plural names at "", so an instance made this way carries only the two
     * display labels.
     */
    public ModelElementType(String singular_name, String singular_name_short) {
        this.singular_name = singular_name;
        this.singular_name_short = singular_name_short;
    }

    /**
     * All five values are positional strings of the same type, so swapping two arguments still
     * compiles.
     */
    public ModelElementType(String id, String singular_name, String singular_name_short, String plural_name,
                            String plural_name_short) {
        this.id = id;
        this.singular_name = singular_name;
        this.singular_name_short = singular_name_short;
        this.plural_name = plural_name;
        this.plural_name_short = plural_name_short;
    }

    public String getSingular_name() {
        return singular_name;
    }

    public String getSingular_name_short() {
        return singular_name_short;
    }
}
