/*
 * Mutable holder pairing a name with a list of Caudal values. The empty constructor leaves both
 * null, so callers must set the list before reading from it.
 */
package com.dornenor.guardas.model;

import java.util.ArrayList;

public class Station {


    private String name;

    private ArrayList<Caudal> caudales;

    public Station(String name, ArrayList<Caudal> caudales){
        this.name = name;
        this.caudales = caudales;
    }

    public Station(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Caudal> getCaudales() {
        return caudales;
    }

    public void setCaudales(ArrayList<Caudal> caudales) {
        this.caudales = caudales;
    }
}
