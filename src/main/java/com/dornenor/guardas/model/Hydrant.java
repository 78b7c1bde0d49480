/*
 * Mutable record for one hydrant. It holds identity, name, sector, type and communication fields,
 * status integers, pressure and battery strings, coordinates, optional flags, a
 * manual/time/pending trio and a list of IrrigationChild entries. The single constructor sets
 * every field from its 22 arguments, and each field then has its own getter and setter. The two
 * accessor pairs getId/setId and getIdHidrante/setIdHidrante read and write the same Id field, so
 * a change made through either pair shows through the other.
 */
package com.dornenor.guardas.model;

import java.util.ArrayList;

public class Hydrant {

    private int Id;
    private String Name;
    private String Sector;
    private String Type;
    private String ComunnicationType;
    private boolean Conected;
    private int Irrigating;
    private String Pressure;
    private String PressureTime;
    private int StatusReceived;
    private int PressureAlarm;
    private int BatteryStatus;
    private String LastHour;
    /**
     * Lat and Lng are boxed Doubles, so they may be null, and unboxing a null one into a double
     * throws NullPointerException.
     */
    private Double Lat;
    private Double Lng;
    /**
     * Tertiary and PressureContract are boxed Booleans and may likewise hold null, unlike
     * primitive flags such as Conected.
     */
    private Boolean Tertiary;
    private Boolean PressureContract;

    /**
     * battery is a String stored separately from the int BatteryStatus; the two are set
     * independently and nothing here keeps them in agreement.
     */
    private String battery;

    /**
     * The list is held by reference: the constructor, getter and setter neither copy it nor reject
     * null, so edits made through any holder of the list show up here.
     */
    private ArrayList<IrrigationChild> irrigationChildren;

    private boolean isManual;
    private int time;
    private boolean pending;


    /**
     * Arguments are positional and neighbours often share a type, such as the String run name,
     * sector, type, comunnicationType, so swapped arguments still compile. The first argument,
     * idHidrante, ends up in Id.
     */
    public Hydrant(int idHidrante, String name, String sector, String type, String comunnicationType, boolean conected, int irrigating, String pressure, String pressureTime, int statusReceived, int pressureAlarm, int batteryStatus, String lastHour, Double lat, Double lng, Boolean tertiary, Boolean pressureContract, String battery, boolean isManual, int time, boolean pending, ArrayList<IrrigationChild> irrigationChildren) {
        Id = idHidrante;
        Name = name;
        Sector = sector;
        Type = type;
        ComunnicationType = comunnicationType;
        Conected = conected;
        Irrigating = irrigating;
        Pressure = pressure;
        PressureTime = pressureTime;
        StatusReceived = statusReceived;
        PressureAlarm = pressureAlarm;
        BatteryStatus = batteryStatus;
        LastHour = lastHour;
        Lat = lat;
        Lng = lng;
        Tertiary = tertiary;
        PressureContract = pressureContract;
        this.battery = battery;
        this.irrigationChildren = irrigationChildren;
        this.isManual = isManual;
        this.time = time;
        this.pending=pending;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getBattery() {
        return battery;
    }

    public boolean isManual() {
        return isManual;
    }

    public void setManual(boolean manual) {
        isManual = manual;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Boolean getTertiary() {
        return Tertiary;
    }

    public void setTertiary(Boolean tertiary) {
        Tertiary = tertiary;
    }

    public Boolean getPressureContract() {
        return PressureContract;
    }

    public void setPressureContract(Boolean pressureContract) {
        PressureContract = pressureContract;
    }

    /**
     * Same result as getId, since both read the Id field.
     */
    public int getIdHidrante() {
        return Id;
    }

    /**
     * Writes the same Id field as setId, so whichever of the two runs last wins.
     */
    public void setIdHidrante(int idHidrante) {
        this.Id = idHidrante;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getSector() {
        return Sector;
    }

    public void setSector(String sector) {
        this.Sector = sector;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getComunnicationType() {
        return ComunnicationType;
    }

    public void setComunnicationType(String comunnicationType) {
        this.ComunnicationType = comunnicationType;
    }

    public boolean isConected() {
        return Conected;
    }

    public void setConected(boolean isConected) {
        Conected = isConected;
    }

    public int getIrrigating() {
        return Irrigating;
    }

    public void setIrrigating(int irrigating) {
        Irrigating = irrigating;
    }

    public String getPressure() {
        return Pressure;
    }

    public void setPressure(String pressure) {
        this.Pressure = pressure;
    }

    public String getPressureTime() {
        return PressureTime;
    }

    public void setPressureTime(String pressureTime) {
        PressureTime = pressureTime;
    }

    public int getStatusReceived() {
        return StatusReceived;
    }

    public void setStatusReceived(int statusReceived) {
        this.StatusReceived = statusReceived;
    }

    public int getPressureAlarm() {
        return PressureAlarm;
    }

    public void setPressureAlarm(int pressureAlarm) {
        this.PressureAlarm = pressureAlarm;
    }

    public int getBatteryStatus() {
        return BatteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.BatteryStatus = batteryStatus;
    }

    public String getLastHour() {
        return LastHour;
    }

    public void setLastHour(String lastHour) {
        this.LastHour = lastHour;
    }

    public Double getLat() {
        return Lat;
    }

    public void setLat(Double lat) {
        this.Lat = lat;
    }

    public Double getLng() {
        return Lng;
    }

    public void setLng(Double lng) {
        this.Lng = lng;
    }

    public ArrayList<IrrigationChild> getIrrigationChildren() {
        return irrigationChildren;
    }

    public void setIrrigationChildren(ArrayList<IrrigationChild> irrigationChildren) {
        this.irrigationChildren = irrigationChildren;
    }
}
