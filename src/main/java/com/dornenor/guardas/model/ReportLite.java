/*
 * Serializable holder for three Strings: guardEmail, hydrant and Date. Here hydrant is a String,
 * unlike the int HydId in Report, so moving a value between the two needs an explicit conversion.
 */
package com.dornenor.guardas.model;

import java.io.Serializable;

public class ReportLite implements Serializable {

    String guardEmail;
    String hydrant;
    String Date;

    public ReportLite(String guardEmail, String hydrant, String date) {
        this.guardEmail = guardEmail;
        this.hydrant = hydrant;
        Date = date;
    }

    public String getGuardEmail() {
        return guardEmail;
    }

    public void setGuardEmail(String guardEmail) {
        this.guardEmail = guardEmail;
    }

    public String getHydrant() {
        return hydrant;
    }

    public void setHydrant(String hydrant) {
        this.hydrant = hydrant;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
