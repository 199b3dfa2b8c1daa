/*
 * Holds a single setting as a plain key string and value string.
 */
package com.draroto.client.matrixrestclient.struct;

public class Setting {

	public String key;
	public String value;

}
