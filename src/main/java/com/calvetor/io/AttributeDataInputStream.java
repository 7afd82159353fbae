/*
 * Reads one attribute per call as a name, a type byte and then a value whose kind the type byte
 * selects.
 */
package com.calvetor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back the attributes that AttributeDataOutputStream writes.
 */
public class AttributeDataInputStream extends DataInputStream
{
	public AttributeDataInputStream(InputStream input)
	{
		super(input);
	}
	
	public AttributeData readAttribute() throws IOException
	{
		AttributeData attribute = new AttributeData();
		String name = readUTF();
		int type = readByte();
		// Any type byte other than string or number, including an unknown one, gives a marker, and
		// no value is read.
		if (type == AttributeData.STRING)
			attribute.setAttribute(name, readUTF());
		else if (type == AttributeData.NUMBER)
			attribute.setAttribute(name, readLong());
		else
			attribute.setAttribute(name);
		return attribute;
	}
}
