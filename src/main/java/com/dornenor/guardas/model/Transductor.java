/*
 * Serializable record of an id, a name, a contract flag and a list of Pressure readings. The
 * constructor and setPressures keep the list reference they are given, and getPressures returns
 * that same list, so edits made through any holder of the list show here. Serializing the object
 * also serializes the list, whose elements must then be serializable.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Transductor implements Serializable{
    private int Id;
    private String Name;
    private boolean Contract;
    private ArrayList<Pressure> Pressures;

    public Transductor(int id, String name, boolean contract, ArrayList<Pressure> pressures) {
        Id = id;
        Name = name;
        Contract = contract;
        this.Pressures = pressures;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isContract() {
        return Contract;
    }

    public void setContract(boolean contract) {
        Contract = contract;
    }

    public ArrayList<Pressure> getPressures() {
        return Pressures;
    }

    public void setPressures(ArrayList<Pressure> pressures) {
        this.Pressures = pressures;
    }
}
