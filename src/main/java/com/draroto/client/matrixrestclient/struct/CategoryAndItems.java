/*
 * Bundles a Category, its folder Item tree and its Field definitions.
 */
package com.draroto.client.matrixrestclient.struct;

import java.util.ArrayList;

public class CategoryAndItems {
	public Category categ;
	public Item folder;
	public ArrayList<Field>fieldList;
}
