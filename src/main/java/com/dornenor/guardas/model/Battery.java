/*
 * Serializable holder for a dated reading: a date string, a float value and an int dibujar flag,
 * with a no-argument constructor and setters so it can be filled field by field.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;

public class Battery implements Serializable {

    private String fecha;
    private float valor;
    private int dibujar;

    public Battery(){}

    public Battery(String fecha, float valor, int dibujar) {
        this.fecha = fecha;
        this.valor = valor;
        this.dibujar = dibujar;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

    public int getDibujar() {
        return dibujar;
    }

    public void setDibujar(int dibujar) {
        this.dibujar = dibujar;
    }
}
