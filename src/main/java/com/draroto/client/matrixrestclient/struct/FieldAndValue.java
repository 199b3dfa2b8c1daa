/*
 * Pairs a field id with its string value and two integer flags, hide and restricted.
 */
package com.draroto.client.matrixrestclient.struct;

public class FieldAndValue {
	public int id;
	public String value;
	public int hide;
	public int restricted;
}
