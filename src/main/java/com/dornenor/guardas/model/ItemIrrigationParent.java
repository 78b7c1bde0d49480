/*
 * Groups a list of IrrigationChild entries under one fecha, with a second string fechaParse and
 * totals numRiegos, duracion and consumo. The totals are stored exactly as passed, and nothing
 * here derives them from the list. Callers that change the list or a total must keep the others
 * consistent themselves.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemIrrigationParent implements Serializable {
    /**
     * Fields are public as well as having getters and setters, so code can change them directly
     * and bypass the setters.
     */
    public String fecha;
    public int numRiegos;
    public int duracion;
    public int consumo;
    public ArrayList<IrrigationChild> irrigationChildren;
    public String fechaParse;

    /**
     * Argument order is fecha, fechaParse, the three int totals, then the list. Two adjacent
     * Strings and three adjacent ints mean a swap compiles without error.
     */
    public ItemIrrigationParent(String fecha, String fechaParse, int numRiegos, int duracion, int consumo, ArrayList<IrrigationChild> irrigationChildren) {
        this.fecha = fecha;
        this.numRiegos = numRiegos;
        this.duracion = duracion;
        this.consumo = consumo;
        this.irrigationChildren = irrigationChildren;
        this.fechaParse = fechaParse;
    }

    public String getFechaParse() {
        return fechaParse;
    }

    public void setFechaParse(String fechaParse) {
        this.fechaParse = fechaParse;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getNumRiegos() {
        return numRiegos;
    }

    public void setNumRiegos(int numRiegos) {
        this.numRiegos = numRiegos;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }

    public int getConsumo() {
        return consumo;
    }

    public void setConsumo(int consumo) {
        this.consumo = consumo;
    }

    public ArrayList<IrrigationChild> getIrrigationChildren() {
        return irrigationChildren;
    }

    public void setIrrigationChildren(ArrayList<IrrigationChild> irrigationChildren) {
        this.irrigationChildren = irrigationChildren;
    }
}
