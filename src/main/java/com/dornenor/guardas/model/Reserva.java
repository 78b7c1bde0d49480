/*
 * Serializable pair of a date string and an integer consumption; unlike Caudal, both fields can be
 * set after an empty construction.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;

public class Reserva implements Serializable {

    private String fecha;
    private int consumo;

    public Reserva(){}

    public Reserva(String fecha, int consumo) {
        this.fecha = fecha;
        this.consumo = consumo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getConsumo() {
        return consumo;
    }

    public void setConsumo(int consumo) {
        this.consumo = consumo;
    }
}
