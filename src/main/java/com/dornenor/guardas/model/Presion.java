/*
 * Mutable holder for a fecha string, a float presion and an int dibujar. The no-argument
 * constructor leaves them at null, 0 and 0, which lets PresionParcelable create an instance first
 * and fill it through the setters.
 */
package com.dornenor.guardas.model;

public class Presion {

    private String fecha;
    private float presion;
    private int dibujar;

    public Presion(){}

    public Presion(String fecha, float presion, int dibujar) {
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
