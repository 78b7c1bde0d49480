/*
 * Plain record for one notification with public fields. The constructor takes id last although it
 * is declared fourth, and any field can be changed directly after construction.
 */
package com.dornenor.guardas.model;

public class Notificacion {

    public int idTipo;
    public String fechaRecibida;
    public String mensaje;
    public int id;
    public int idEquipo;
    public int tipoEquipo;

    public Notificacion (int idTipo, String fechaRecibida , String mensaje, int idEquipo, int tipoEquipo, int id ){
        this.idTipo = idTipo;
        this.fechaRecibida = fechaRecibida;
        this.mensaje = mensaje;
        this.id = id;
        this.idEquipo = idEquipo;
        this.tipoEquipo = tipoEquipo;
    }
}
