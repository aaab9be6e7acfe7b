package pnm.config.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import swdl.Util.SwdlLogger;

public	class	UnicodeStringAttributeType {

	public	static	final	String		KEYLETTER	=	"utfsattrtype";
	public	static	final	String		FILE 		= 	"UnicodeStringAttributeType.java";

	/**
	 * Shared registry for all instances, keyed by "utfsattrtype_" plus attributeType. A later put
	 * with the same key replaces the earlier entry.
	 */
	protected	static 	Hashtable<String, UnicodeStringAttributeType>	classInstancesTable		=	new
	Hashtable<String, UnicodeStringAttributeType>();

	/**
	 * Counter behind getInternalID and setInternalID. It is independent of how many instances the
	 * table holds.
	 */
	protected	static	int		classInternalID			=	0;

	protected	String		key;

	protected	boolean		isAlive					=	true;

	protected	String		attributeType;

	protected	String		charset;
	protected	int			minByteSize;
	protected	int			maxByteSize;




	/**
	 * Default public constructor.
	 */
	public	UnicodeStringAttributeType () {
	}

	/**
	 * @param type
	 *                 unique name for UnicodeStringAttributeType instance 
	 *                                                  
	 * @param charset
	 *                 encoding type of utf string. Possible values might be "utf-8", "utf-16" etc.
	 *                                    
	 * @param minByteSize
	 *                 minimum size in bytes for whole UTF string.Value of this attribute
	 *                 is dependent on encoding type (value parameter) of this class.
	 *                                                 
	 * @param maxByteSize
	 *                 maximum size in bytes for whole UTF string. Value of this attribute
	 *                 is dependent on encoding type (value parameter) of this class.
	 *                                                
	 */
	public	UnicodeStringAttributeType(String type, String charset, int minByteSize, int maxByteSize) {
		this.attributeType	=	type;
		this.charset = charset;
		this.minByteSize	=	minByteSize;
		this.maxByteSize	=	maxByteSize;


		// Setting key here means a later setAttributes call will not register this object again
		// under a different type.
		this.key		=	KEYLETTER	+	"_"	+	attributeType;

		classInstancesTable.put(key,	this);
		SwdlLogger.debug(FILE, "constructor - attribute_type = " + this.attributeType);

	}

	/**
	 * Static method to get instance of UnicodeStringAttributeType class by name of the object. This
	 * is useful when user types are needed but do not necessarily represent or are used for
	 * creating user instances.
	 * <BR><BR><I>Example key: userName</I>
	 *
	 * @param	name
	 *			unique usertype name for UnicodeStringAttributeType instance
	 *                                                	
	 */

	public	static	UnicodeStringAttributeType getByName(String name) {
		// The argument is a user type name such as "userName". The table key carries the
		// "utfsattrtype_" prefix, so the lookup adds it, as getByKeys does.
		return	classInstancesTable.get(KEYLETTER	+	"_"	+	name);
	}

	/**
	 * This method performs physical deletion of object. Object is deleted from
	 * internal hashtable and garbage collector is left to free memory which was
	 * used for instance to which this object was pointing before deletion.
	 *
	 * @param	key
	 *			Primary key of type UnicodeStringAttributeType. This parameter cannot be null
	 *                                           	
	 */
	public	static	void delete(Object key) {

		// Any object whose toString yields the key works here, including an instance itself, since
		// its toString returns key. A null argument throws NullPointerException.
		String keyInternal			=	key.toString();
		UnicodeStringAttributeType	usat	=	classInstancesTable.get(keyInternal);

		if (null	!=	usat) {
			// Flags the removed object for anyone still holding a reference to it.
			usat.isAlive	=	false;
			classInstancesTable.remove(keyInternal);
		}
	}

	/**
	 * Method getInternalID.
	 *
	 * @return Integer
	 */
	public synchronized static	Integer getInternalID() {
		// Pre-increment: after setInternalID(5), the next call returns 6.
		return	new	Integer(++classInternalID);
	}

	/**
	 * Method setInternalID.
	 *
	 * @param	id
	 *			an int
	 */
	public synchronized static	void setInternalID(int	id) {
		classInternalID	=	id;
	}
	
	public static synchronized int getObjectCount() {
		// Counts only registered instances. Objects made with the default constructor are not
		// counted until setAttributes gives them a key.
		return classInstancesTable.size(); 
	}

	/**
	 * Method getInstances.
	 *
	 * @return Enumeration
	 */
	public	static	Enumeration getInstances() {
		// Live view over the registry's values.
		return	classInstancesTable.elements();
	}

	/**
	 * Use this method to obtain instance of UnicodeStringAttributeType class. Parameter is value of
	 * <BR><BR><U>UnicodeStringAttributeType</U> user type attribute</U>.
	 * <BR><BR><I>Example key: utfsattrtype_userTitle</I>
	 * @param	key		
	 *			value of UnicodeStringAttributeType user type attribute (key on which search should be performed).
	 *			Must not be null .
     *                                     	
	 */
	public	static	UnicodeStringAttributeType getByKeys(String key) {
		key	=	KEYLETTER	+	"_"	+	key;
		return	classInstancesTable.get(key);
	}

	public	String toString() {
		return	key;
	}

	/**
	 * This method is part of constructor and should be called explicitly and only once for one
	 * object when all the mandatory data is provided.
	 *
	 * @param	attributesVector
	 *			Vector object containing pairs of name-value pairs representing all UnicodeStringAttributeType attributes.
	 *			These pairs are in fact *String* objects. First element in pair represents attribute
	 *			name and second attribute value respectively. Number of attributes must be even.
	 *			Instance of Vector class containing attributes and their values. Attributes are stored in separate pairs:
	 *			<B>'name','value'</B>
	 *		
	 */

	public	void setAttributes(Vector attributesVector) {

		SwdlLogger.debug(FILE, "setAttributes called for UnicodeStringAttributeType");

		Object	attributesValuePair[]	=	null;
		String attributeName			=	null;
		Object attributeValue			=	null;

		if (null	==	attributesVector	||	attributesVector.isEmpty())
			return;

		Enumeration	attributesEnumeration	=	attributesVector.elements();

		while	(attributesEnumeration.hasMoreElements()) {

			// Elements are consumed as name-value pairs, and an odd count makes the second
			// nextElement throw. A non-numeric size throws NumberFormatException, leaving fields
			// set by earlier pairs already changed. Unknown names are ignored.
			attributeName			=	(String)attributesEnumeration.nextElement();
			attributeValue			=	attributesEnumeration.nextElement();

			if (attributeName.equals("attribute_type")) {			// string - multi
				attributeType	=	(String)attributeValue;
			} else if (attributeName.equals("charset") ) {			// string - single
				charset	=	(String)attributeValue;
			} else if (attributeName.equals("min_byte_size") ) {	// integer  - single
				minByteSize	=	Integer.parseInt((String)attributeValue);
			} else if (attributeName.equals("max_byte_size") ) {	// integer  - single
				maxByteSize	=	Integer.parseInt((String)attributeValue);
			}

		}


		// Registers only when no key exists yet, so instances built with the four-argument
		// constructor keep their original key even if attribute_type changes. A missing
		// attribute_type gives the key "utfsattrtype_null".
		if (null	==	key) {
			key	=	KEYLETTER	+	"_"	+	attributeType;
			classInstancesTable.put(key,	this);
		}
	}

	/**
	 * Getter method.
	 *
	 * @return isAlive
	 */
	public	boolean isAlive() {
		return	isAlive;
	}

	/**
	 * Getter method.
	 *
	 * @return	unique name for UnicodeStringAttributeType instance 
	 *                                            
	 */
	public	String getAttributeType() {
		return	attributeType;
	}

	/**
	 * Getter method.
	 *
	 * @return	encoding type of utf string. 
	 *                                            
	 */
	public	String getCharset() {
		return	charset;
	}

	/**
	 * Setter method.
	 *
	 * @param	charset		encoding type of utf string. Possible values might be "utf-8", "utf-16" etc.
      *                                           
	 */
	public	void setCharset(String charset) {
		this.charset	=	charset;
	}

	/**
	 * Getter method.
	 *
	 * @return minimum size in bytes for whole UTF string
	 *                                            
	 */
	public	int getMinByteSize() {
		return	minByteSize;
	}

	/**
	 * Setter method.
	 *
	 * @param minByteSize
	 *                 minimum size in bytes for whole UTF string.Value of this attribute
	 *                 is dependent on encoding type (value parameter) of this class.
	 *                                         
	 */
	public	void setMinByteSize(int minByteSize) {
		this.minByteSize	=	minByteSize;
	}

	/**
	 * Getter method.
	 *
	 * @return maximum size in bytes for whole UTF string
	 *                                            
	 */
	public	int getMaxByteSize() {
		return	maxByteSize;
	}

	/**
	 * Setter method.
	 *
	 * @param	maxByteSize
	 *			maximum size in bytes for whole UTF string. Value of this attribute
	 *			is dependent on encoding type (value parameter) of this class.
	 *                                         	
	 */
	public	void setMaxByteSize(int maxByteSize) {
		this.maxByteSize	=	maxByteSize;
	}
}
