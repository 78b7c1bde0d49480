/*
 * Value object set once in the constructor with id, nombre, regante and udr; getters expose the
 * first three.
 */
package com.dornenor.guardas.model;

public class UnidadRiego {

    private int id;
    private String nombre;
    private String regante;
    private String udr;

    public UnidadRiego(int id, String nombre, String regante, String udr) {
        this.id = id;
        this.nombre = nombre;
        this.regante = regante;
        this.udr = udr;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRegante() {
        return regante;
    }
}
