package com.calvetor.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each attribute as its name, its type and then its value, if it has one.
 */
public class AttributeDataOutputStream extends DataOutputStream
{
	public AttributeDataOutputStream(OutputStream output)
	{
		super(output);
	}
	
	public void writeAttribute(AttributeData attribute) throws IOException
	{
		// writeUTF throws on a null name or one whose encoding exceeds 65535 bytes.
		writeUTF(attribute.getAttributeName());
		// Only the low 8 bits are written; the codes 0 to 2 fit.
		writeByte(attribute.getType());
		if (attribute.getType() == AttributeData.STRING)
			writeUTF(attribute.getStringValue());
		else if (attribute.getType() == AttributeData.NUMBER)
			writeLong(attribute.getLongValue());
	}
}
