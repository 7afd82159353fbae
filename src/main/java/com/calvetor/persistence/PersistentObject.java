package com.calvetor.persistence;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;

import java.io.IOException;

/**
 * An object stored as a count of attributes followed by the attributes themselves.
 */
public abstract class PersistentObject
{
	/**
	 * Reads the count that writeAttributes wrote, then hands each attribute to processAttribute,
	 * which may read a nested object from the same stream.
	 */
	protected void readAttributes(AttributeDataInputStream input) throws IOException
	{
		// A count of zero or less reads no attributes.
		int numAttributes = input.readInt();
		for (int i = 0; i < numAttributes; i++)
			processAttribute(input.readAttribute(), input);
	}
	
	/**
	 * Cannot throw IOException, so write errors are handled inside implementations.
	 */
	protected abstract void writeAttributes(AttributeDataOutputStream output);
	
	protected abstract void processAttribute(AttributeData attribute, AttributeDataInputStream input);
}
