/*
 * Serializable pair of a date string and a float consumption, set only through the constructor.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;

public class Caudal implements Serializable {

    private String fecha;
    private float consumo;

    public Caudal(String fecha, float consumo) {
        this.fecha = fecha;
        this.consumo = consumo;
    }

    public String getFecha() {
        return fecha;
    }

    public float getConsumo() {
        return consumo;
    }
}
