/*
 * ControlElement subtype adding nothing; info and programed go straight to the parent.
 */
package com.dornenor.guardas.model;

public class TransductorControl extends ControlElement {
	public TransductorControl(String[] info, Boolean[] programed){
		super(info, programed);
	}
}
