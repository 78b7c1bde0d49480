/*
 * Pairs a port array of Strings with a used array of Booleans, storing and returning both exactly
 * as given, with no copying or length check.
 */
package com.dornenor.guardas.model;

public class ControlElement {
    String[] port;
    Boolean[] used;

    public ControlElement(String[] port, Boolean[] used) {
        this.port = port;
        this.used = used;
    }

    public String[] getPort() {
        return port;
    }


    public Boolean[] getUsed() {
        return used;
    }

}
