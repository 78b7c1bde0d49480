/*
 * Holds three nullable Boolean flags and an array of ControlElement values. All four are set once
 * through the constructor and read back through getters, and the class has no setters.
 */
package com.dornenor.guardas.model;

public class Addon {

    private Boolean butterfly_valve;
    private Boolean needle_valve;
    private Boolean ev_aquactiva;
    private ControlElement[] controlElements;

    public Addon(Boolean butterfly_valve, Boolean needle_valve, Boolean ev_aquactiva, ControlElement[] controlElements) {
        this.butterfly_valve = butterfly_valve;
        this.needle_valve = needle_valve;
        this.ev_aquactiva = ev_aquactiva;
        this.controlElements = controlElements;
    }

    public Boolean getButterfly_valve() {
        return butterfly_valve;
    }

    public Boolean getNeedle_valve() {
        return needle_valve;
    }

    public Boolean getEVAquactiva() {
        return ev_aquactiva;
    }

    /**
     * Returns the array object the instance holds, not a copy, so writes to its slots are seen by
     * every later caller.
     */
    public ControlElement[] getControlElements() {
        return controlElements;
    }
}
