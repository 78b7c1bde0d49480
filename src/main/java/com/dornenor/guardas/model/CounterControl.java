/*
 * A ControlElement subtype that adds nothing; its constructor passes both arrays straight to the
 * parent.
 */
package com.dornenor.guardas.model;

public class CounterControl extends ControlElement {

    public CounterControl(String[] port, Boolean[] used) {
        super(port, used);
    }
}
