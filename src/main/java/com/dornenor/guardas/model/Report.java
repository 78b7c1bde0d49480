/*
 * Mutable, Serializable record for a report linked to a hydrant id. It holds token, date, counter,
 * SIM, observations, types, drain and umount strings, two nullable Boolean flags, a group number,
 * a pending flag and a list of image URI strings. There are three constructors: a full one that
 * sets id, one that sets everything but id, and an empty one. Every field has a getter and setter.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Report implements Serializable {

    /**
     * Fields have package access, so classes in the same package can read and write them without
     * using the accessors.
     */
    int id;
    String GuardToken;
    int HydId;
    String Date;
    String Counter;
    String SIM;
    String Observations;
    String Types;
    /**
     * Connected and Sent are boxed Booleans and may be null; unboxing a null one into a boolean
     * throws NullPointerException.
     */
    Boolean Connected;
    Boolean Sent;
    int group;
    String Drain;
    String Umount;

    boolean pending;


    /**
     * Constructors, getter and setter keep the list by reference. ArrayList and String are both
     * serializable, so the URIs travel with the report when it is serialized.
     */
    ArrayList<String> imagesUris;

    /**
     * Sets all fifteen fields. After the leading id, the parameters follow the same order as the
     * constructor that omits id.
     */
    public Report(int id, String guardToken, int hydId, String date, String counter, String SIM, String observations, String types, Boolean connected, Boolean sent, int group, String drain, String umount, boolean pending, ArrayList<String> imagesUris) {
        this.id = id;
        GuardToken = guardToken;
        HydId = hydId;
        Date = date;
        Counter = counter;
        this.SIM = SIM;
        Observations = observations;
        Types = types;
        Connected = connected;
        Sent = sent;
        this.group = group;
        Drain = drain;
        Umount = umount;
        this.pending=pending;
        this.imagesUris = imagesUris;
    }

    /**
     * Leaves every reference field null, the ints at 0 and pending false, for code that fills the
     * report through setters.
     */
    public Report(){

    }

    /**
     * With no id parameter, id keeps its default 0 until setId is called. Fields are assigned in a
     * different order than in the full constructor, but each is written once, so the result is the
     * same.
     */
    public Report(String guardToken, int hydId, String date, String counter, String SIM, String observations, String types, Boolean connected, Boolean sent, int group, String drain, String umount, boolean pending, ArrayList<String> imagesUris) {
        GuardToken = guardToken;
        HydId = hydId;
        Date = date;
        Counter = counter;
        this.SIM = SIM;
        Observations = observations;
        Connected = connected;
        Sent = sent;
        this.imagesUris = imagesUris;
        Types = types;
        this.group = group;
        Drain = drain;
        Umount = umount;
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getDrain() {
        return Drain;
    }

    public void setDrain(String drain) {
        Drain = drain;
    }

    public String getUmount() {
        return Umount;
    }

    public void setUmount(String umount) {
        Umount = umount;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getTypes() {
        return Types;
    }

    public void setTypes(String types) {
        Types = types;
    }

    public ArrayList<String> getImagesUris() {
        return imagesUris;
    }

    public void setImagesUris(ArrayList<String> imagesUris) {
        this.imagesUris = imagesUris;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuardToken() {
        return GuardToken;
    }

    public void setGuardToken(String guardToken) {
        GuardToken = guardToken;
    }

    public int getHydId() {
        return HydId;
    }

    public void setHydId(int hydId) {
        HydId = hydId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getCounter() {
        return Counter;
    }

    public void setCounter(String counter) {
        Counter = counter;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    public Boolean getConnected() {
        return Connected;
    }

    public void setConnected(Boolean connected) {
        Connected = connected;
    }

    public String getObservations() {
        return Observations;
    }

    public void setObservations(String observations) {
        Observations = observations;
    }

    public Boolean getSent() {
        return Sent;
    }

    public void setSent(Boolean sent) {
        Sent = sent;
    }
}
