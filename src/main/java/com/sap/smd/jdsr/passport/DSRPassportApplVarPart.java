package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * One application-specific item. Its serialized form is a two-byte application id, a two-byte key,
 * a one-byte type, a two-byte total length and the value. The length counts the 7 header bytes.
 */
public class DSRPassportApplVarPart  implements Serializable {
	private static final long serialVersionUID = -5957611665212029402L;
	private  int applId = 0;
	private  int applKey = 0;
	private  int type = 0;
	private  int length = 0;
	private  byte[] byteValue = null;
	private  int intValue = 0;
	private  String strValue = "";

	/**
	 * These type codes are the ones setVarItem in DSRPassport reads back.
	 */
	private static final int BYTE_TYPE = 1;
	private static final int INTEGER_TYPE = 2;
	private static final int GUID_TYPE = 3;
	private static final int STRING_TYPE = 4;
	
	/**
	 * constructor. Create an integer part
	 * 
	 * @param applId
	 * @param key
	 * @param value
	 */
	public DSRPassportApplVarPart(int applId, int key, int value){
		super();
		this.applId = applId;
		this.applKey = key;
		type = INTEGER_TYPE;
		this.intValue = value;
		setLength(this.intValue);
	}
	
	/**
	 * constructor. Create a string part
	 * 
	 * @param applId
	 * @param key
	 * @param value
	 */
	public DSRPassportApplVarPart(int applId, int key,  String value ) {
		super();
		this.applId = applId;
		this.applKey = key;
		type = STRING_TYPE;
		this.strValue = value;
		setLength(this.strValue);
	}
	
	/**
	 * constructor. Create a byte part. The type can be changed to GUID by setType.
	 * 
	 * @param applId
	 * @param key
	 * @param value
	 */
	public DSRPassportApplVarPart(int applId, int key, byte[] value ){
        super();		
	    this.applId = applId;
	    this.applKey = key;
	    type = BYTE_TYPE;
	    this.byteValue = value;
	    setLength(this.byteValue);
	}
	/**
	 * gets the application id
	 */
	public int getApplId() {
		return applId;
	}

	/**
	 * returns the converted byte array of the value
	 */
	public byte[] getByteArray(){
		// The output size is the stored length. The value setters recompute it for the part's type. The value
		// is written after the 7 header bytes.
		byte[] result = new byte[length];

		ConvertHelper.int2TwoByte(applId, result, 0);
		ConvertHelper.int2TwoByte(applKey, result, 2);
		ConvertHelper.int2OneByte(type, result, 4);
		ConvertHelper.int2TwoByte(length, result, 5);
		if ((type == BYTE_TYPE) || (type == GUID_TYPE)){
			System.arraycopy(byteValue, 0, result, 7, byteValue.length);
		}else {
		    if (type == STRING_TYPE){
		    	byte[] temp = strValue.getBytes(StandardCharsets.UTF_8);
				System.arraycopy(temp, 0, result, 7, temp.length);
		    }else{
		    	if (type == INTEGER_TYPE){
		    		ConvertHelper.int2FourByte(intValue, result, 7);
		    	}
		    }
		}
		return result;
	}

	/**
	 * gets the byte value
	 */
	public byte[] getBytes() {
		return byteValue;
	}

	/**
	 * gets the int value
	 */
	public int getIntValue() {
		return intValue;
	}

	/**
	 * gets the application key
	 */
	public int getKey() {
		return applKey;
	}

	/**
	 * gets the length of the complete variable part of the passport
	 */
	public int getLength() {
		return length;
	}

	/**
	 * gets the string value
	 */
	public String getStrValue() {
		return strValue;
	}

	/**
	 * gets the type 
	 */
	public int getType() {
		return type;
	}

	/**
	 * sets the application id
	 * 
	 * @param i
	 */
	public void setApplId(int i) {
		applId = i;
	}


	/**
	 * sets the byte value
	 * 
	 * @param is
	 */
	public void setByteValue(byte[] is) {
		byteValue = is;
		if ((type == BYTE_TYPE) || (type == GUID_TYPE)) setLength(byteValue);
	}


	/**
	 * sets the int value
	 * 
	 * @param i
	 */
	public void setIntValue(int i) {
		intValue = i;
	}

	/**
	 * sets the application key
	 * 
	 * @param i
	 */
	public void setKey(int i) {
		applKey = i;
	}


	/**
	 * sets the length of the int value
	 * 
	 * @param value
	 */
	public void setLength(int value) {
		// The argument is ignored. An integer part is always 7 + 4 = 11 bytes.
		length = 7 + 4;
	}
	
	/**
	 * sets the length of the string value
	 * 
	 * @param value
	 */
	public void setLength(String value) {
		try {
			// On any failure, including a null value, the stack trace is printed and length keeps
			// its previous value.
			length = value.getBytes("UTF-8").length + 7;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * sets the length of the byte or GUID value
	 * 
	 * @param value
	 */
	public void setLength(byte[] value) {
		// A 16-byte GUID gives 16 + 7 = 23.
		length = value.length + 7;
	}
	
	/**
	 * sets the string value
	 * 
	 * @param string
	 */
	public void setStrValue(String string) {
		strValue = string;
		if (type == STRING_TYPE) setLength(strValue);
	}


	/**
	 * sets the type
	 * 
	 * @param i
	 */
	public void setType(int i) {
		// Changing the type does not recompute length. getByteArray then writes the value that
		// matches the new type.
		type = i;
	}

}
