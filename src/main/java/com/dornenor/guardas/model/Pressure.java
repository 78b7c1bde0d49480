/*
 * Carries the same three fields as Presion (fecha, presion and dibujar) but is Serializable, so
 * instances can go through Java object streams. The no-argument constructor leaves the fields at
 * null, 0 and 0 until the setters fill them.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;

public class Pressure implements Serializable {

    private String fecha;
    private float presion;
    private int dibujar;

    public Pressure(){}

    public Pressure(String fecha, float presion, int dibujar) {
        this.fecha = fecha;
        this.presion = presion;
        this.dibujar = dibujar;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public float getPresion() {
        return presion;
    }

    public void setPresion(float presion) {
        this.presion = presion;
    }

    public int getDibujar() {
        return dibujar;
    }

    public void setDibujar(int dibujar) {
        this.dibujar = dibujar;
    }
}
