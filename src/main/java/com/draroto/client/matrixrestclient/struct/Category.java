/*
 * Holds a category's numeric id, long and short labels, and maxSerial.
 */
package com.draroto.client.matrixrestclient.struct;

public class Category {
	public int id;
	public String label;
	public String shortLabel;
	public int maxSerial;
}
