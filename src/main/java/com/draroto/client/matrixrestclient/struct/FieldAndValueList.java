/*
 * Wraps a list of FieldAndValue entries, which starts out as an empty ArrayList.
 */
package com.draroto.client.matrixrestclient.struct;

import java.util.ArrayList;

public class FieldAndValueList {
	public ArrayList<FieldAndValue> fieldVal = new ArrayList<FieldAndValue>();
}
