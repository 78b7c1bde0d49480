/*
 * Mutable record for one irrigation entry, holding integer ids and counters, start and end
 * strings, a float input, two status codes and several descriptive strings, with a getter and
 * setter for each. All fifteen values come through one constructor whose parameter order differs
 * from the field order. Hydrant and ItemIrrigationParent each keep lists of these entries.
 */
package com.dornenor.guardas.model;

public class IrrigationChild {
    private int idConcesion;
    private String initDate;
    private String endDate;
    private int duration;
    private int consumption;
    /**
     * input is the only float; duration and consumption are ints and hold whole numbers only.
     */
    private float input;
    private int status;
    private String regante;
    private String plot;
    private String polygon;
    private String udr;
    /**
     * comStatus is separate from status, and the two integer codes are set and read independently.
     */
    private int comStatus;
    private String cultivo;
    /**
     * movil and fijo share one declaration; both are plain Strings and no format is checked here.
     */
    private String movil, fijo;

    /**
     * movil and fijo come right after regante and before plot, polygon and udr, while the fields
     * list them last. Since every one of these is a String, a mix-up compiles and only appears as
     * wrong values.
     */
    public IrrigationChild(int idConcesion, String initDate, String endDate, int duration, int consumption, float input, int status, String regante, String movil, String fijo, String plot, String polygon, String udr, int comStatus, String cultivo) {
        this.idConcesion = idConcesion;
        this.initDate = initDate;
        this.endDate = endDate;
        this.duration = duration;
        this.consumption = consumption;
        this.input = input;
        this.status = status;
        this.regante = regante;
        this.plot = plot;
        this.polygon = polygon;
        this.udr = udr;
        this.comStatus = comStatus;
        this.cultivo = cultivo;
        this.movil = movil;
        this.fijo = fijo;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getFijo() {
        return fijo;
    }

    public void setFijo(String fijo) {
        this.fijo = fijo;
    }

    public int getIdConcesion() {
        return idConcesion;
    }

    public void setIdConcesion(int idConcesion) {
        this.idConcesion = idConcesion;
    }

    public String getInitDate() {
        return initDate;
    }

    public void setInitDate(String initDate) {
        this.initDate = initDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getConsumption() {
        return consumption;
    }

    public void setConsumption(int consumption) {
        this.consumption = consumption;
    }

    public float getInput() {
        return input;
    }

    public void setInput(float input) {
        this.input = input;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRegante() {
        return regante;
    }

    public void setRegante(String regante) {
        this.regante = regante;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getPolygon() {
        return polygon;
    }

    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }

    public String getUdr() {
        return udr;
    }

    public void setUdr(String udr) {
        this.udr = udr;
    }

    public int getComStatus() {
        return comStatus;
    }

    public void setComStatus(int comStatus) {
        this.comStatus = comStatus;
    }

    public String getCultivo() {
        return cultivo;
    }

    public void setCultivo(String cultivo) {
        this.cultivo = cultivo;
    }
}
