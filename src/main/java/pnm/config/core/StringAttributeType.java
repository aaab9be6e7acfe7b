package pnm.config.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pnm.config.misc.Constants;

import swdl.Util.SwdlLogger;

public class	StringAttributeType	implements	Constants {

	private	static	final	String		KEYLETTER	=	"sattrtype";
	private	static	final	String		FILE 		= 	"StringAttributeType.java";

	/**
	 * Shared by all instances and filled only by setAttributes, keyed by each object's key.
	 */
	private	static 	Hashtable<String, StringAttributeType>	classInstancesTable		=	new
	    Hashtable<String, StringAttributeType>();

	private	String		key;

	private	boolean		isAlive					=	true;

	private	String		attributeType;

	/**
	 * Getter method.
	 *
	 * @return isAlive
	 */
	public	boolean getIsAlive() {
		return isAlive;
	}

	/**
	 * Use this method to obtain instance of StringAttributeType class. Parameter is value of
	 * <BR><BR><U>StringAttributeType</U> user type attribute</U>.
	 * <BR><BR><I>Example key: sattrtype_userName</I>
	 * @param	key		
	 *			value of StringAttributeType user type attribute (key on which search should be performed).
	 *			Must not be null .
     *                                     	
	 */
	public	static	StringAttributeType getByKeys(String key) {
		// Adds the same prefix and separator that setAttributes uses when storing, so callers pass
		// only the attribute type name.
		key	=	KEYLETTER	+	UNDERLINE_CHAR	+	key;
		return	classInstancesTable.get(key);
	}

	public	String toString(){
		return	key;
	}

	/**
	 * This method is part of constructor and should be called explicitly and only once for one
	 * object when all the mandatory data is provided.
	 *
	 * @param	attributesVector
	 *			Vector object containing pairs of name-value pairs representing all StringAttributeType attributes.
	 *			These pairs are in fact *String* objects. First element in pair represents attribute
	 *			name and second attribute value respectively. Number of attributes must be even.
	 *			Instance of Vector class containing attributes and their values. Attributes are stored in separate pairs:
	 *			<B>'name','value'</B>
	 *                                         	
	 */
	public	void setAttributes(Vector attributesVector) {

		SwdlLogger.debug(FILE, "setAttributes called for StringAttributeType");

		Object	attributesValuePair[]	=	null;
		String attributeName			=	null;
		Object attributeValue			=	null;

		// A null or empty vector leaves key null, so the object is not registered and toString
		// returns null.
		if (null	==	attributesVector	||	attributesVector.isEmpty())
			return;


		Enumeration	attributesEnumeration	=	attributesVector.elements();

		while	(attributesEnumeration.hasMoreElements()) {

			// Elements are consumed as name-value pairs. An odd count makes the second nextElement
			// throw, and names other than ATTRIBUTE_TYPE are read but ignored.
			attributeName			=	(String)attributesEnumeration.nextElement();
			attributeValue			=	attributesEnumeration.nextElement();

			if (attributeName.equals(ATTRIBUTE_TYPE)) {
				attributeType	=	(String)attributeValue;
			} else if (attributeName.equals(MIN_LENGTH) ) {

			} else if (attributeName.equals(MAX_LENGTH) ) {

			} else if (attributeName.equals(DISALLOW_CHAR_SET) ) {

			} else {

			}
		}

    
		// Registers only on the first call. Later calls may change attributeType, but the key
		// stays as first set. If no ATTRIBUTE_TYPE pair was given, the key ends in "null".
		if (null	==	key) {
			key	=	KEYLETTER	+	UNDERLINE_CHAR	+	attributeType;
			classInstancesTable.put(key,	this);
		}
	}
}
