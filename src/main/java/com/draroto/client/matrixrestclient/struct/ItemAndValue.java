/*
 * Gson target for an item read: title, labels and field values.
 */
package com.draroto.client.matrixrestclient.struct;

import java.util.ArrayList;

public class ItemAndValue {
	public String title;
	public ArrayList<String> labels;
	public FieldAndValueList fieldValList;
}
