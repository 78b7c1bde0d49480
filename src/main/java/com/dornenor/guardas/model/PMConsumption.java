/*
 * Mutable holder for an int consumption, a float area and an int ratio. ratio is stored as given
 * and is not computed from the other two here, so changing consumption or area leaves ratio
 * untouched.
 */
package com.dornenor.guardas.model;

public class PMConsumption {
    private int consumption;
    private float area;
    private int ratio;

    public PMConsumption(int consumption, float area, int ratio) {
        this.consumption = consumption;
        this.area = area;
        this.ratio = ratio;
    }

    public int getConsumption() {
        return consumption;
    }

    public void setConsumption(int consumption) {
        this.consumption = consumption;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
}
