package com.draroto.client.matrixrestclient.struct;

import java.util.ArrayList;

/**
 * A node of a category's folder tree: a folder (F-...) with its children, or an item
 */
public class Item {
	public String ref;
	/**
	 * This is null for a leaf. Grabber recurses into every node that has a list.
	 */
	public ArrayList<Item> itemList;
}
