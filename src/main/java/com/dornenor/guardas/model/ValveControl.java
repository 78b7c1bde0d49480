/*
 * Same shape as TransductorControl: a ControlElement subtype passing info and programed unchanged.
 */
package com.dornenor.guardas.model;

public class ValveControl extends ControlElement {
	public ValveControl(String[] info, Boolean[] programed){
		super(info, programed);
	}
}
