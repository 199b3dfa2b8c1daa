/*
 * Describes a field by id, label, type and parameter; isSameAs matches on type and label only,
 * ignoring id and parameter.
 */
package com.draroto.client.matrixrestclient.struct;

public class Field {
	public int id;
	public String label;
	public String fieldType;
	public String fieldParam;
	public boolean isSameAs(Field test) {
		return (fieldType.equals(test.fieldType) && label.equals(test.label));
	}
}
