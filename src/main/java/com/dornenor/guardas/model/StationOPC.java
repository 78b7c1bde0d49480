/*
 * Holds one station reading as built by GetDatosWS.getDatosOPC from a getOPCView reply row, and
 * read by the widget in EstacionesBombeo to fill its labels. Fields are plain mutable values with
 * no checks; placeholder rows use "--" for every text field and -1 for every number.
 */
package com.dornenor.guardas.model;

public class StationOPC {
	private String sector;
	private String date;
	private String initHour;
	private String endHour;
	/**
	 * Parsed from the "caudalTeorico" text after a comma is turned into a dot, so "12,5" becomes
	 * 12.5; -1 marks a placeholder row and makes the widget leave its labels unset.
	 */
	private float teoricCaudal;
	private float realCaudal;
	private int askedHydrants;
	private int irrigatingHydrants;
	private float pressure;
	/**
	 * Filled from the "aspiracion" property, while pressure comes from "presion"; the widget
	 * writes this one to its aspiration label.
	 */
	private float pressureA;
	/**
	 * Filled from "fechaOPC"; the widget treats "--" here as a failed update.
	 */
	private String opcDate;
	
	public StationOPC(String sector, String date, String initHour, String endHour, float teoricCaudal, float realCaudal,
			int askedHydrants, int irrigatingHydrants, float pressure, float pressureA, String opcDate) {
		this.sector = sector;
		this.date = date;
		this.initHour = initHour;
		this.endHour = endHour;
		this.teoricCaudal = teoricCaudal;
		this.realCaudal = realCaudal;
		this.askedHydrants = askedHydrants;
		this.irrigatingHydrants = irrigatingHydrants;
		this.pressure = pressure;
		this.pressureA = pressureA;
		this.opcDate = opcDate;
	}
	
	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInitHour() {
		return initHour;
	}

	public void setInitHour(String initHour) {
		this.initHour = initHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public float getTeoricCaudal() {
		return teoricCaudal;
	}

	public void setTeoricCaudal(float teoricCaudal) {
		this.teoricCaudal = teoricCaudal;
	}

	public float getRealCaudal() {
		return realCaudal;
	}

	public void setRealCaudal(float realCaudal) {
		this.realCaudal = realCaudal;
	}

	public int getAskedHydrants() {
		return askedHydrants;
	}

	public void setAskedHydrants(int askedHydrants) {
		this.askedHydrants = askedHydrants;
	}

	public int getIrrigatingHydrants() {
		return irrigatingHydrants;
	}

	public void setIrrigatingHydrants(int irrigatingHydrants) {
		this.irrigatingHydrants = irrigatingHydrants;
	}

	public float getPressure() {
		return pressure;
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	public float getPressureA() {
		return pressureA;
	}

	public void setPressureA(float pressureA) {
		this.pressureA = pressureA;
	}

	public String getOpcDate() {
		return opcDate;
	}

	public void setOpcDate(String opcDate) {
		this.opcDate = opcDate;
	}

}
