/*
 * Stand-in for the ArcGIS Runtime for Android 10.x unique value renderer
 * (com.esri.core.renderer.UniqueValueRenderer): the symbol of a graphic is that of the first unique
 * value whose first value equals the graphic's attribute named by field1, or null when none does.
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

public class UniqueValueRenderer implements Renderer {
	private String field1;
	private final List<UniqueValue> values = new ArrayList<UniqueValue>();

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public void addUniqueValue(UniqueValue value) {
		values.add(value);
	}

	public List<UniqueValue> getUniqueValueInfos() {
		return values;
	}

	@Override
	public Symbol getSymbol(Graphic graphic) {
		Object fieldValue = graphic.getAttributes() == null ? null : graphic.getAttributes().get(field1);
		for (UniqueValue value : values) {
			if (fieldValue != null && value.getValue() != null && value.getValue().length > 0
					&& fieldValue.equals(value.getValue()[0])) {
				return value.getSymbol();
			}
		}
		return null;
	}
}
