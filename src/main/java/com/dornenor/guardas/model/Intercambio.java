/*
 * Mutable holder for six String values describing one exchange record, each with a getter and
 * setter. The constructor takes them as nomTarjeta, codigo, dato, dirigido, ack, fecha, which is
 * not the order the fields are declared in. Callers must follow the parameter list.
 */
package com.dornenor.guardas.model;

public class Intercambio {

    private String fecha;
    private String codigo;
    private String dirigido;
    private String ack;
    private String dato;
    private String nomTarjeta;

    /**
     * fecha is the last argument even though it is the first field. Because all six are Strings, a
     * misordered call compiles and only shows up as values in the wrong fields.
     */
    public Intercambio(String nomTarjeta,String codigo, String dato,String dirigido,String ack, String fecha) {
        this.fecha = fecha;
        this.codigo = codigo;
        this.dirigido = dirigido;
        this.ack = ack;
        this.dato = dato;
        this.nomTarjeta = nomTarjeta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDirigido() {
        return dirigido;
    }

    public void setDirigido(String dirigido) {
        this.dirigido = dirigido;
    }

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getDato() {
        return dato;
    }

    public void setDato(String dato) {
        this.dato = dato;
    }

    public String getNomTarjeta() {
        return nomTarjeta;
    }

    public void setNomTarjeta(String nomTarjeta) {
        this.nomTarjeta = nomTarjeta;
    }
}
