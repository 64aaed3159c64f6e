/*
 * Stand-in for the ArcGIS Runtime for Android 10.x unique value (com.esri.core.renderer.UniqueValue):
 * the field values (one per renderer field) and the symbol a UniqueValueRenderer gives for them.
 */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class UniqueValue {
	private Object[] value;
	private Symbol symbol;

	public Object[] getValue() {
		return value;
	}

	public void setValue(Object[] value) {
		this.value = value;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
}
