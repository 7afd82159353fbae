package com.calvetor.io;

/**
 * One named attribute: a marker with no value, a string or a number. Each setAttribute replaces
 * the name and value, so one instance can be reused for several writes. Integers and booleans
 * are kept as numbers.
 */
public class AttributeData
{
	/**
	 * These codes are written to the stream as one byte, so changing them breaks reading of files
	 * already written.
	 */
	public static final int MARKER = 0;
	public static final int STRING = 1;
	public static final int NUMBER = 2;
	
	private String attributeName;
	private int type;
	/**
	 * Values are not cleared when the type changes, so a getter for another type returns whatever
	 * an earlier set left.
	 */
	private String stringValue;
	private long longValue;
	
	public void setAttribute(String name)
	{
		attributeName = name;
		type = MARKER;
	}
	
	public void setAttribute(String name, String value)
	{
		attributeName = name;
		type = STRING;
		stringValue = value;
	}
	
	public void setAttribute(String name, long value)
	{
		attributeName = name;
		type = NUMBER;
		longValue = value;
	}
	
	public void setAttribute(String name, int value)
	{
		setAttribute(name, (long)value);
	}
	
	public void setAttribute(String name, boolean value)
	{
		// True is stored as 1 and false as 0; any nonzero number reads back as true.
		setAttribute(name, value ? 1L : 0L);
	}
	
	public String getAttributeName()
	{
		return attributeName;
	}
	
	public int getType()
	{
		return type;
	}
	
	public String getStringValue()
	{
		return stringValue;
	}
	
	public long getLongValue()
	{
		return longValue;
	}
	
	public int getIntegerValue()
	{
		// Keeps only the low 32 bits, so 4294967297L comes back as 1.
		return (int)longValue;
	}
	
	public boolean getBooleanValue()
	{
		return longValue != 0;
	}
}
