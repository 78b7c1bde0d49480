/*
 * Record fixed at construction with an id, a name and open and confirmed flags; getters expose id,
 * name and the confirmed flag.
 */
package com.dornenor.guardas.model;

public class Valvula {

    private int id;
    private String nombre;
    private boolean abierta;
    private boolean confirmado;

    public Valvula(int id, String nombre, boolean abierta, boolean confirmado) {
        this.id = id;
        this.nombre = nombre;
        this.abierta = abierta;
        this.confirmado = confirmado;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isConfirmado() {
        return confirmado;
    }
}
