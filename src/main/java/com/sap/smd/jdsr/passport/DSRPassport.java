package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.statistics.DsrIPassport;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The passport holds all which is necessary for periods/warnings correlation
 */

public class DSRPassport implements DsrIPassport, Serializable { 
  
	/*
	 * Size of the header: 4 bytes magic number and 2 bytes length
	 */
	private static final int HEADER_LENGTH = 6;
	/**
	 * Deserializing instances that were serialized earlier depends on this value staying the same.
	 */
	private static final long serialVersionUID = -647412149440979208L;
	
  /*
   * traceFlag from interface
   */
  private int     traceFlag                  = 0;
  /*
   * serviceType from interface
   */
  private int     serviceType                = 0;
  /*
   * action type from interface
   */
  private int     actionType                 = 0x00000000;
  /*
   * system name (host name) from interface
   */
  private String     systemId                = null;
  /*
   * system name (host name) of the last system, which previously 
   * changed/created this passport
   */
  private String     prevSystemId            = null;
  /*
   * action name from interface
   */
  private String     action                  = null;
  /*
   * user id from interface
   */
  private String     userId                  = null;
  /*
   * convert in string and return the trans id like a sap trans id 32bytes
   */
  private String     transId                 = null;
  /*
   * client id from interface
   */
  private String     client                  = null;
  /*
   * 16 bytes of connection id from interface
   */
  private String  connectionId               = null;
  /*
   * 16 bytes of root context id from interface
   */
  private String  rootContextId               = null;
  /*
   * connection counter from interface
   */
  protected int         connectionCounter   = 0;
  
  /**
   * Raw data of the NETPASSPORT
   */
  /*
   * system name (host name) from interface as byte array 
   */
  private byte[]     systemIdByte            = null;
  /*
   * Same like systemId before. but as byte array
   */
  private byte[]     prevSystemIdByte        = null;
  /*
   * action name from interface as byte array
   */
  private byte[]     actionByte              = null;
  /*
   * user id from interface as byte array
   */
  private byte[]     userIdByte              = null;
  /*
   * 32 bytes of trans  from interface as byte array
   */
  private byte[]     transIdByte             = null;
  /*
   * client id from interface as byte array
   */
  private byte[]     clientByte              = null;
  /*
   * 16 bytes of connection id from interface as byte array
   */
  protected byte[]      connectionIdBytes    = null;
  /*
   * type of the system from interface
   */
  private int        systemType             = 2;
  /*
   * 16 bytes of root context id from interface as byte array
   */
  private byte[]     rootContextIdByte       = null;  
  /**
   * End of raw data of netpassport
   */
  
  /*
   * Version of the object 
   */
  private int     version                    = 0;
  
  /**
   * Support the SMD passport. Here there are some important information for the application
   */
  //Key and values are defined by the application which creates the passport.
  private ArrayList varItems = new ArrayList(); 
  /**
   * These running totals are only ever increased, by the add methods.
   */
  private int varItemsLength = 0;
  private int varItemsCount = 0;
  /**
   * End of support for smd passport
   */
  
  /**
   * Constructor. Creates an empty passport.
   * 
   */ 
  public DSRPassport() {
  }
  
  /**
   * Constructor. Create a new passport.
   * The incoming values are not checked.
   * 
   * @param   version          The version of the object
   * @param   traceFlag        The trace flag
   * @param   systemId         System id
   * @param   serviceType      Type of the service
   * @param   userId           User id of the transaction
   * @param   action           Action in the system
   * @param   actionType       Type of the action
   * @param   prevSystemId     System id of the previous system (see systemId)
   * @param   transId          transaction id of the transaction
   * @param   client           client id of the user
   * @param   systemType       type of the system
   * @param   rootContextId    root context id, used to correlate activities of the same request
   * @param   connectionId     connection id of the connection to the system
   * @param   connectionCounter connection counter
   */
  public DSRPassport (
                  /*version*/int version, 
                  /*traceFlag*/int traceFlag, 
                  /*systemId*/String systemId, 
                  /*serviceType*/int serviceType, 
                  /*userId*/String userId, 
                  /*action*/String action, 
                  /*actionType*/int actionType, 
                  /*prevSystemId*/String prevSystemId, 
                  /*transId*/String transId, 
                  /*client*/String client, 
                  /*systemType*/int systemType,
                  /*rootContextId*/byte[] rootContextId,
                  /*connectionId*/byte[] connectionId,
                  /*connectionCounter*/int connectionCounter
                 ){
    // Strings are turned into bytes with the platform default charset before setByFields applies
    // its byte limits.
    setByFields(
                  version, 
                  traceFlag, 
                  systemId!=null?systemId.getBytes():null, 
                  serviceType, 
                  userId!=null?userId.getBytes():null, 
                  action!=null?action.getBytes():null, 
                  actionType, 
                  prevSystemId!=null?prevSystemId.getBytes():null, 
                  transId!=null?transId.getBytes():null, 
                  client!=null?client.getBytes():null, 
                  systemType, 
                  rootContextId, 
                  connectionId, 
                  connectionCounter
                 ); 
  }

  /**
   * Constructor. Create a new passport.
   * The incoming values are not checked.
   * 
   * @param   version          The version of the object
   * @param   traceFlag        The trace flag
   * @param   systemId         System id
   * @param   serviceType      Type of the service
   * @param   userId           User id of the transaction
   * @param   action           Action in the system
   * @param   actionType       Type of the action
   * @param   prevSystemId     System id of the previous system (see systemId)
   * @param   transId          transaction id of the transaction
   * @param   client           client id of the user
   * @param   systemType       type of the system
   * @param   rootContextId    root context id, used to correlate activities of the same request
   * @param   connectionId     connection id of the connection to the system
   * @param   connectionCounter connection counter
   */
  public DSRPassport (
                      /*version*/int version, 
                      /*traceFlag*/int traceFlag, 
                      /*systemId*/byte[] systemId, 
                      /*serviceType*/int serviceType, 
                      /*userId*/byte[] userId, 
                      /*action*/byte[] action, 
                      /*actionType*/int actionType, 
                      /*prevSystemId*/byte[] prevSystemId, 
                      /*transId*/byte[] transId, 
                      /*client*/byte[] client, 
                      /*systemType*/int systemType,
                      /*rootContextId*/byte[] rootContextId,
                      /*connectionId*/byte[] connectionId,
                      /*connectionCounter*/int connectionCounter
                     ) {
    setByFields(
                  version, 
                  traceFlag, 
                  systemId, 
                  serviceType, 
                  userId, 
                  action, 
                  actionType, 
                  prevSystemId, 
                  transId, 
                  client, 
                  systemType, 
                  rootContextId, 
                  connectionId, 
                  connectionCounter
               ); 
  }

  
  //-----------------------------------------------------------------
  // Start implementations
  //-----------------------------------------------------------------
  
  /**
   * 
   * see interface comments
   */
  public String    getCompName(){
    // Builds the String from systemIdByte on first use, with the platform default charset, and
    // keeps it. A String set through setSystemIdInternal takes precedence over the bytes.
    if (systemId != null) {
      return systemId;
    }
    else {
      if (this.systemId == null && this.systemIdByte != null) {
        this.systemId = new String(this.systemIdByte);
      }
      return systemId;
    }
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean setCompName(String compName) {
    // Changes nothing and always returns false.
    return false;
  }
  
  /**
   * 
   * see interface comments
   */
  public void      setService(int service){
  }
  
  /**
   * 
   * see interface comments
   */
  public int       getService(){
    return serviceType;
  }
  
  /**
   * 
   * see interface comments
   */
  public void       setTraceFlag(int traceFlag){
    this.traceFlag = traceFlag;
  }
  
  /**
   * 
   * see interface comments
   */
  public int       getTraceFlag(){
    return traceFlag;
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean   setUserId(String userId){
    return false;
  }
  
  /**
   * 
   * see interface comments
   */
  public String    getUserId(){
      // Same lazy decoding and caching as getCompName, from userIdByte.
      if (userId != null) {
        return this.userId;
      }
      else {
        if (this.userIdByte != null) {
          this.userId = new String(this.userIdByte);
        }
        return this.userId;
      }
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean   isSATSetInTraceFlag(){
    return false;
  }
  
  /**
   * 
   * see interface comments
   */
  public void      addSATToTraceFlag(){
  }
  
  /**
   * 
   * see interface comments
   */
  public void      removeSATFromFraceFlag(){
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean   setAction(String action){
    return false;
  }
  
  /**
   * 
   * see interface comments
   */
  public String    getAction(){
      // Same lazy decoding and caching as getCompName, from actionByte.
      if (this.action != null) {
        return this.action;
      }
      else {
        if (this.actionByte != null) {
          this.action = new String(this.actionByte);
        }
        return this.action;
      }
  }
  
  /**
   * 
   * see interface comments
   */
  public void      setActionType(int actionType){
  }
  
  /**
   * 
   * see interface comments
   */
  public int       getActionType(){
    return this.actionType;
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean   setTransId(String transId){
    // Returns true although no field changes.
    return true;
  }
  
  /**
   * 
   * see interface comments
   */
  public String    getTransId(){
    // only 32 bytes
    if (this.transId == null && this.transIdByte != null) {
      // At most the first 32 bytes are decoded, with the platform default charset, and the result
      // is kept.
      this.transId = new String(this.transIdByte, 0, Math.min(this.transIdByte.length, 32));
    }
    return this.transId;
  }
  
  /**
   * 
   * see interface comments
   */
  public String    getClientNumber(){
      if (this.client == null) {
        if (this.clientByte != null) {
          this.client = new String (this.clientByte);
        }
      }
      return this.client;
  }
  
  /**
   * 
   * see interface comments
   */
  public byte[] getConnectionIdBytes(){
    return this.connectionIdBytes;
  }
  
  /**
   * 
   * see interface comments
   */
  public String getConnectionIdHex(){
      // The hex form is cached. setConnectionIdBytesInternal clears it, so it is rebuilt from the
      // new bytes.
      if (this.connectionId == null) {
        if (this.connectionIdBytes != null) {
          this.connectionId = ConvertHelper.byteArrayToHex(this.connectionIdBytes);
        }
      }
      return this.connectionId;
    }
      
  /**
   * 
   * see interface comments
   */
  public int getConnectionCounter(){
        if (this.connectionCounter !=0) {
          return this.connectionCounter;
        } else {
          return 0;
        }
      }
  
  /**
   * 
   * see interface comments
   */
  public void setConnectionIdBytes(byte[] connectionIdBytes){
  }
  
  /**
   * 
   * see interface comments
   */
  public void setConnectionCounter(int connectionCounter){
  }
  
  /**
   * 
   * see interface comments
   */
  public String getRootContextIdHex(){
      // The hex form is cached. setRootContextIdBytesInternal clears it, so it is rebuilt from the
      // new bytes.
      if (this.rootContextId == null) {
        if (this.rootContextIdByte != null) {
          this.rootContextId = ConvertHelper.byteArrayToHex(this.rootContextIdByte);
        }
      }
      return this.rootContextId;
  }
  
  /**
   * 
   * see interface comments
   */
  public int getSystemType(){
        return this.systemType;
  }
   
  /**
   * 
   * see interface comments
   */
  public byte[] getRootContextIdBytes(){
        return this.rootContextIdByte;
  }
  
  public void setByPassport(DsrIPassport externalPassport){
  }
  
  public void clear(){
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean setByNetPassport(byte[] netpassport) {
  	// Parses nothing and always returns false.
  	return false;
  }

  /**
   * 
   * see interface comments
   */
  public boolean setPrevCompName(String prevCompName){
    return false;
  }
  
  /**
   * 
   * see interface comments
   */
  public String getPrevCompName(){
      // Same lazy decoding and caching as getCompName, from prevSystemIdByte.
      if (prevSystemId != null) {
        return prevSystemId;
      } else {
        if (this.prevSystemId == null && this.prevSystemIdByte != null) {
        	this.prevSystemId = new String(this.prevSystemIdByte);
        }
        return this.prevSystemId;
      }
    }

  
  /**
   * 
   * see interface comments
   */
  public int getPassportVersion(){
    return this.version;
  }
  
  /**
   * 
   * see interface comments
   */
  public boolean isValid(){
    // Always true; no field is checked.
    return true;
  }
  
  /**
   * 
   * see interface comments
   */
  public byte[] getNetPassport(){
 	return EncodeDecode.encodeBytePassport(this);
  }
  
  /**
   * Encodes the passport into the given buffer at the given position
   * 
   * @param   data          Output array
   * @param   offset        Start position in the output array
   * @return                The encoded passport
   */
  public byte[] getNetPassport(byte[] data, int offset){
 	return EncodeDecode.encodeBytePassport(this, data, offset);
  }
  
  
  /**
   * Convert the information of the object in a byte array at a
   * given position
   * 
   * @param   data          Output array
   * @param   offset        Start position in the output array
   * @return                The number of written bytes, or 0 on error
   */
  public int getData(byte[] data, int offset) {
    // Writes the fields as tagged entries after a 6-byte header: a four-byte magic number, then a
    // two-byte total length. An integer entry is the tag, a 0 byte and a four-byte value, 6 bytes
    // in all. A byte entry is the tag, a 2 byte, a two-byte length and the bytes. Zero integers
    // and null arrays are left out. systemType starts at 2, so it is written unless it is set to
    // 0.
    int count = 0;
    int location = offset;

    // The length slot in the header is skipped here and filled once all entries are written.
    try {
      /* Start: Header */
      /**
       * Magic no passport
       */
      ConvertHelper.int2FourByte(234565432, data, location);              location = location + 4;

      /**
       * Length of the passport. This value is written later
       */
      location = location + 2;
      /* End: header */

      if ((traceFlag) != 0) {
        data[location] = 26;                                                    location++;
        data[location] = 0;                                                     location++;
        ConvertHelper.int2FourByte(traceFlag, data, location);                         location += 4;
      }

      if ((serviceType) != 0) {
        data[location] = 11;                                                    location++;
        data[location] = 0;                                                     location++;
        ConvertHelper.int2FourByte(serviceType, data, location);                       location += 4;
      }

      if (actionType != 0) {
        data[location] = 1;                                                     location++;
        data[location] = 0;                                                     location++;
        ConvertHelper.int2FourByte(actionType, data, location);                        location += 4;
      }
      
      /**
       * Add connection counter
       */
      if (connectionCounter != 0) {
        data[location] = 34;                                                    location++;
        data[location] = 0;                                                     location++;
        ConvertHelper.int2FourByte(connectionCounter, data, location);                 location += 4;
      }

      if (systemType != 0) {
        data[location] = 38;                                                    location++;
        data[location] = 0;                                                     location++;
        ConvertHelper.int2FourByte(systemType, data, location);                        location += 4;
      }

      // Only the byte arrays are encoded. A String set through a String *Internal setter does not
      // change these bytes, so it does not appear in the output.
      if (systemIdByte != null) {
        data[location] = 17;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(systemIdByte.length, data, location);                location += 2;
        System.arraycopy(systemIdByte, 0, data, location, systemIdByte.length); location += systemIdByte.length;
      }
 
      if (prevSystemIdByte != null) {
        data[location] = 27;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(prevSystemIdByte.length, data, location);            location += 2;
        System.arraycopy(prevSystemIdByte, 0, data, location, prevSystemIdByte.length); location += prevSystemIdByte.length;
      }

      if (actionByte != null) {
        data[location] = 0;                                                     location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(actionByte.length, data, location);                  location += 2;
        System.arraycopy(actionByte, 0, data, location, actionByte.length);     location += actionByte.length;
      }

      if (userIdByte != null) {
        data[location] = 14;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(userIdByte.length, data, location);                  location += 2;
        System.arraycopy (userIdByte, 0, data, location, userIdByte.length);    location += userIdByte.length;
      }

      if (transIdByte != null) {
        data[location] = 13;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(transIdByte.length, data, location);                 location += 2;
        System.arraycopy (transIdByte, 0, data, location, transIdByte.length);  location += transIdByte.length;
      }

      if (clientByte != null) {
        data[location] = 33;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(clientByte.length, data, location);                  location += 2;
        System.arraycopy (clientByte, 0, data, location, clientByte.length);    location += clientByte.length;
      }
  
      if (connectionIdBytes != null){
        data[location] = 35;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(connectionIdBytes.length, data, location);                  location += 2;
        System.arraycopy (connectionIdBytes, 0, data, location, connectionIdBytes.length);    location += connectionIdBytes.length;
      }

      if (rootContextIdByte != null) {
        data[location] = 39;                                                    location++;
        data[location] = 2;                                                     location++;
        ConvertHelper.int2TwoByte(rootContextIdByte.length, data, location);           location += 2;
        System.arraycopy(rootContextIdByte, 0, data, location, rootContextIdByte.length); location += rootContextIdByte.length;
      }

      /**
       * Write the number of written bytes to the header
       */
      count = location - offset;
      // The stored length includes the header. For example, traceFlag 1, systemType 2 and a 5-byte
      // system id give 6 + 6 + 6 + (4 + 5) = 27.
      ConvertHelper.int2TwoByte(count, data, offset + 4);
      return count;
    }

    /**
     * Some error must be occurred
     */
    catch (Exception ex) {
      // Any exception, for example from a data array that is too small, returns 0. Entries written
      // before the failure stay in data.
      return 0;
    }
  }

  /**
   * Convert the NETPASSPORT object in a byte array
   * 
   * @param   data          Output array
   * @param   offset        Start position in the output array
   * @return                The number of written bytes, or 0 on error
   */
  public int getPassportArrayData(byte[] data, int offset) {
    // Wraps the EncodeDecode output as one entry after a 6-byte header with its own magic number.
    // The entry is tag 36, a 3 byte, a two-byte length, then the encoded bytes. If encoding
    // returns null, only the header is written and 6 is returned.
    int       count = 0;
    int       location = offset;

    try {
      /* Start: Header */
      /**
       * Magic no passport as array
       */
      ConvertHelper.int2FourByte(567898765, data, location); location += 4;

      /**
       * Length, written later
       */
      location = location + 2;
      /* End: Header */

      byte[] passport = EncodeDecode.encodeBytePassport(this);
      if (passport != null) {
        data[location] = 36;                                            location++;
        data[location] = 3;                                             location++;
        ConvertHelper.int2TwoByte(passport.length, data, location);        location += 2;
        System.arraycopy(passport, 0, data, location, passport.length); location += passport.length;
      }

      /**
       * Write the number of written bytes to the header
       */
      count = location - offset;
      ConvertHelper.int2TwoByte(count, data, offset + 4);
      return count;
    }
    /**
     * Some error must be occurred
     */
    catch (Exception ex) {
      return 0;
    }
  }
  
  /**
   * get byte array of client id from the passport
   * 
   *@return client id from the passport as byte array, or null
   */
  public byte[] getClientNumberBytes() {
      return this.clientByte;
  }

  /**
   * get byte array of action from the passport
   * 
   *@return action from the passport as byte array, or null
   */
  public byte[] getActionBytes() {
      return this.actionByte;
  }


  /**
   * get byte array of system id from the passport
   * 
   *@return system id from the passport as byte array, or null
   */
  public byte[] getSystemIdBytes() {
      return this.systemIdByte;
  }
  
  /**
   * get byte array of prev system id from the passport
   * 
   *@return prev system id from the passport as byte array, or null
   */
  public byte[] getPrevSystemIdBytes() {
	  return this.prevSystemIdByte;
  }
  
  /**
   * get byte array of user id from the passport
   * 
   *@return user id from the passport as byte array, or null
   */
  public byte[] getUserIdBytes() {
    return this.userIdByte;
  }

  /**
   * get byte array of SAP transaction id from the passport
   * 
   *@return trans id from the passport as byte array, or null
   */
  public byte[] getTransIdBytes() {
     return  this. transIdByte;
  }
  
  /**
   * Adds an application-specific information item to the passport.
   * @param applId The application id.
   * @param key the key of the data.
   * @param value the byte array value.
   */
  public void addVarItemBytes (int applId, int key, byte[] value){
	  // Each add method keeps varItemsLength and varItemsCount in step with varItems.
	  // getBytesVarItems and setPassport rely on both.
	  DSRPassportApplVarPart item = new DSRPassportApplVarPart(applId, key, value);
	  varItems.add(item);
	  varItemsLength += item.getLength();
	  varItemsCount++;
  }
  
  /**
   * Adds an application-specific GUID item to the passport.
   * @param applId The application id.
   * @param key the key of the data.
   * @param value the GUID bytes. Only the first 16 bytes are used.
   */
  public void addVarItemGUID (int applId, int key, byte[] value){
	  DSRPassportApplVarPart item;
	  // A null value throws a NullPointerException. Values longer than 16 bytes are cut to their
	  // first 16. The length is computed from the cut array before the type becomes GUID, so a
	  // 20-byte value gives a length of 16 + 7 = 23.
	  if (value.length > 16){
	  	  byte[] temp = new byte[16];
	  	  System.arraycopy(value, 0, temp, 0, 16);
		  item = new DSRPassportApplVarPart(applId, key, temp);	  	  
	  }else{
		  item = new DSRPassportApplVarPart(applId, key, value);
	  }	  
	  item.setType(3);//Type GUID
	  varItems.add(item);
	  varItemsLength += item.getLength();
	  varItemsCount++;
  }
  
  /**
   * Adds an application-specific integer item to the passport.
   * @param applId The application id.
   * @param key the key of the data.
   * @param value the int value.
   */
  public void addVarItemInteger (int applId, int key, int value){
	  DSRPassportApplVarPart item = new DSRPassportApplVarPart(applId, key, value);
	  varItems.add(item);
	  varItemsLength += item.getLength();
	  varItemsCount++;

	  
  }
  
  /**
   * Adds an application-specific string item to the passport.
   * @param applId The application id.
   * @param key the key of the data.
   * @param value The string value.
   */
  public void addVarItemString (int applId, int key, String value){
	  DSRPassportApplVarPart item = new DSRPassportApplVarPart(applId, key, value);
	  varItems.add(item);
	  varItemsLength += item.getLength();
	  varItemsCount++;
  }
  
  /**
   * set the fields of a passport object. Byte values are truncated to their maximum length.
   * 
  */
  
  public void setByFields  (
      /*version*/int version, 
      /*traceFlag*/int traceFlag, 
      /*systemId*/byte[] systemId, 
      /*serviceType*/int  serviceType,
      /*userId*/byte[]   userId, 
      /*action*/byte[] action,
      /*actionType*/int      actionType,
      /*prevSystemId*/byte[] prevSystemId, 
      /*transId*/byte[]  transId, 
      /*client*/ byte[]  client, 
      /*systemType*/int systemType,
      /*rootContextId*/byte[] rootContextId,
      /*connectionId*/byte[] connectionId,
      /*connectionCounter*/int connectionCounter
      ){

	    // Each cached String is reset when its bytes are set, so a getter builds it again from
	    // the new bytes.
	    int length;
	
    // Every byte value is copied into a new array, so later changes to the caller's arrays do not
    // reach this passport. The limits are 32 bytes for system id, previous system id, user id and
    // trans id, 40 for action, 3 for client, and 16 for root context id and connection id. A null
    // array leaves the current field unchanged. Integer fields are always overwritten.
    this.version = version;
    this.traceFlag = traceFlag;
    if (systemId != null){
        length = systemId.length;
        if (length > 32) {
          length = 32;
        }
        this.systemIdByte = new byte[length];
        System.arraycopy (systemId, 0, this.systemIdByte, 0, length);
        this.systemId = null;
    }
    this.serviceType = serviceType;
    if (userId != null){
        length = userId.length;
        if (length > 32) {
          length = 32;
        }
        this.userIdByte = new byte[length];
        System.arraycopy (userId, 0, this.userIdByte, 0, length);
        this.userId = null;
    }
    
    if (action != null){
        length = action.length;
        if (length > 40) {
          length = 40;
        }
        this.actionByte = new byte[length];
        System.arraycopy(action, 0, this.actionByte, 0, length);
        this.action = null;
    }
    this.actionType = actionType;

    if (prevSystemId != null){
	    length = prevSystemId.length;
	    if (length > 32) {
	      length = 32;
	    }
	    this.prevSystemIdByte = new byte[length];
	    System.arraycopy(prevSystemId, 0, this.prevSystemIdByte, 0, length);
	    this.prevSystemId = null;
    }

    if (transId != null){
        length = transId.length;
        if (length > 32) {
          length = 32;
        }
        this.transIdByte = new byte[length];
        System.arraycopy(transId, 0, this.transIdByte, 0, length);
        this.transId = null;
    }

    if (client != null){
        length = client.length;
        if (length > 3) {
          length = 3;
        }
        this.clientByte = new byte[length];
        System.arraycopy(client, 0, this.clientByte, 0, length);
        this.client = null;
    }
    
    this.systemType = systemType;

    if (rootContextId != null){
	    length = rootContextId.length;
	    if (length > 16) {
	      length = 16;
	    }
	    this.rootContextIdByte = new byte[length];
	    System.arraycopy(rootContextId, 0, this.rootContextIdByte, 0, length);
	    this.rootContextId = null;
    }

    if (connectionId != null){
	    length = connectionId.length;
	    if (length > 16) {
	      length = 16;
	    }
	    this.connectionIdBytes = new byte[length];
	    System.arraycopy(connectionId, 0, this.connectionIdBytes, 0, length);
	    this.connectionId = null;
    }
    
    this.connectionCounter  = connectionCounter;    
  }
  
  /**
   * Copies another passport with the version fixed at 3. The connection id is passed as null, so
   * this passport keeps its current connection id bytes. The connection counter is set to 0. A
   * null passport throws a NullPointerException.
   */
  public void setPassport(DSRPassport passport){
	  setByFields(3, passport.getTraceFlag(), passport.getSystemIdBytes(), passport.getService(), passport.getUserIdBytes(), passport.getActionBytes(), passport.getActionType(), passport.getPrevSystemIdBytes(), passport.getTransIdBytes(), passport.getClientNumberBytes(), passport.getSystemType(), passport.getRootContextIdBytes(), null, 0);
	  // Var items are copied by serializing them and parsing them back. They are appended to any
	  // items this passport already holds.
	  if (passport.getVarItemsCount() != 0){
		  byte[] varItemsBytes = passport.getBytesVarItems();
		  setVarItems (passport.getVarItemsCount(), varItemsBytes);
	  }
  }
  
  public void setVesrionInternal(int ver){
	  version = ver;
  }
  
  /**
   * set the trace flag
   * 
   * @param traceFlag
   */
  public void setTraceFlagInternal(int traceFlag) {
    this.traceFlag = traceFlag;
  }

  /**
   * set the system id
   * 
   * @param systemId
   */
  public void setSystemIdInternal(String systemId) {
    // Sets only the String. systemIdByte and getData's output keep their earlier value.
    this.systemId = systemId;
  }

  /**
   * Sets the connection id bytes (at most 16 bytes).
   * 
   * @param connectionId
   */
  public void setConnectionIdBytesInternal(byte[] connectionId) {
	    // A null argument throws a NullPointerException. Clearing the cached hex string makes
	    // getConnectionIdHex reflect the new bytes.
	    int length;
	      length = connectionId.length;
	      if (length > 16) {
	        length = 16;
	      }
	      this.connectionIdBytes = new byte[length];
	      System.arraycopy(connectionId, 0, this.connectionIdBytes, 0, length);
	      this.connectionId = null;
      }
  
  /**
   * Sets the root context id bytes (at most 16 bytes).
   * 
   * @param rootContextId
   */
  public void setRootContextIdBytesInternal(byte[] rootContextId) {
	    // A null argument throws a NullPointerException. Clearing the cached hex string makes
	    // getRootContextIdHex reflect the new bytes.
	    int length;
	      length = rootContextId.length;
	      if (length > 16) {
	        length = 16;
	      }
	      this.rootContextIdByte = new byte[length];
	      System.arraycopy(rootContextId, 0, this.rootContextIdByte, 0, length);
	      this.rootContextId = null;
      }

  /**
   * Sets the trans id bytes (at most 32 bytes).
   * 
   * @param transId
   */
  public void setTransIdBytesInternal(byte[] transId) {
	    // A null argument throws a NullPointerException. Clearing the cached String makes
	    // getTransId decode the new bytes.
	    int length;
	      length = transId.length;
	      if (length > 32) {
	        length = 32;
	      }
	      this.transIdByte = new byte[length];
	      System.arraycopy(transId, 0, this.transIdByte, 0, length);
	      this.transId = null;
  }
  
  public void setTransIdInternal(String transId) {
	  // A null trans id changes nothing. The full String is kept for getTransId, while at most 32
	  // bytes are kept for encoding.
	  if (transId != null){
    byte[] transIdBytes = transId.getBytes();
    int length = transIdBytes.length;
    if (length > 32) {
      length = 32;
    }
    this.transId = transId;
    this.transIdByte = new byte[length];
    System.arraycopy(transIdBytes, 0, this.transIdByte, 0, length);
	  }
}
  
  /**
   * Sets the client bytes (at most 3 bytes).
   * 
   * @param clientBytes
   */
  public void setClientBytesInternal(byte[] clientBytes) {
      // A null argument throws a NullPointerException. Clearing the cached client String makes
      // getClientNumber decode the new bytes.
      int length = clientBytes.length;
      if (length > 3) {
        length = 3;
      }
      this.clientByte = new byte[length];
      System.arraycopy(clientBytes, 0, this.clientByte, 0, length);
      this.client = null;
    }

  public void setServiceTypeInternal(int serviceType) {
	    this.serviceType = serviceType;
  }
  
  public void setConnectionCounterInternal(int connectionCounter) {
	    this.connectionCounter = connectionCounter;
  }
  
  /**
   * Sets the user id.
   * 
   * @param userId
   */
  public void setUserIdInternal(String userId) {
	  // Sets only the String. userIdByte and getData's output keep their earlier value.
	  this.userId = userId;
    }

  public void setPrevSystemIdInternal(String prevSystemId) {
	  // Sets only the String. prevSystemIdByte and getData's output keep their earlier value.
	  this.prevSystemId = prevSystemId;
  }
  
  /**
   * set action type of the passport
   * 
   * @param actionType
   */
  public void setActionTypeInternal(int actionType) {
    this.actionType = actionType;
  }
  
  /**
   * set system type of the passport
   * 
   * @param systemType
   */
  public void setSystemTypeInternal(int systemType) {
    this.systemType = systemType;
  }

  public void setActionInternal(String action) {
	    // Sets only the String. actionByte and getData's output keep their earlier value.
	    this.action = action;
}  
  
  /**
   * Returns all var items concatenated as byte array.
   * 
   * @return byte[]
   */
  public byte[] getBytesVarItems() {
	  // The result is sized by the running varItemsLength. This equals the sum of the item arrays
	  // only while each item's byte array matches its stored length.
	  int length = varItems.size();
	  byte[] result = new byte[this.varItemsLength];
	  int pos = 0;
	  
	  for (int i = 0; i < length; i ++){
		  DSRPassportApplVarPart item = (DSRPassportApplVarPart) varItems.get(i);
	      byte[] array = item.getByteArray();
	      System.arraycopy(array, 0, result, pos, array.length);
	      pos += array.length;
	  }
	  return result;
  }

  /**
   * Reads count items back to back from the start of buffer and appends them to the items already
   * held. Nothing is removed first. A buffer shorter than the items it claims to hold throws an
   * ArrayIndexOutOfBoundsException.
   */
  public void setVarItems (int count, byte[] buffer){
	  int pos = 0;
	  for (int i = 0; i <  count; i++){
		  pos = setVarItem(buffer, pos);
	  }
  }
  
  /**
   * Parses one var item at pos and returns the position just after it. The item starts with a
   * two-byte application id, a two-byte key, a one-byte type and a two-byte total length that
   * counts these 7 header bytes; the value follows. For a string item "abc" the length field is 10
   * and 3 value bytes follow.
   */
  private int setVarItem(byte[] buffer, int pos){
	    int int1;
	    int int2;
	    int int3;
	    int int4;
	    int length;
	    byte[] helper;
  
	    int1 = ConvertHelper.twoByte2Int(buffer, pos);     pos += 2;
	    int2 = ConvertHelper.twoByte2Int(buffer, pos);     pos += 2;
	    int3 = ConvertHelper.oneByte2Int(buffer, pos);     pos += 1;
	    int4 = ConvertHelper.twoByte2Int(buffer, pos);     pos += 2;	    
	    // Integer items always carry four value bytes. Their length field is read but not used to
	    // find the next item.
	    if (int3 == 2){	    	
	      this.addVarItemInteger (int1, int2,  ConvertHelper.fourByte2Int(buffer, pos)); pos += 4;
	      return pos;
	    }else{	    
		    // The value size is the length field minus the 7 header bytes. A type other than 1, 3
		    // or 4 adds no item, but its bytes are still skipped, so the next item is read from
		    // the right position.
		    length = int4 - 7;
		    helper = new byte[length];
		    System.arraycopy(buffer, pos, helper, 0, helper.length);
	    }
	    
	    if (int3 == 1){ //Type byte  	
		      this.addVarItemBytes (int1, int2,  helper);
	    }else {
		    if (int3 == 4){ //Type String
			      this.addVarItemString (int1, int2,  new String(helper));
		    }else {
		    	if (int3 == 3){
		    		// addVarItemGUID keeps only the first 16 bytes, so a longer GUID value comes
		    		// back shortened.
		    		this.addVarItemGUID (int1, int2,  helper);
		    	}
		    }
	    }
	    pos += length;
	    return pos;
  }

  /**
   * returns all ApplVarPart of the passport
   * @return all var items
   */
  public DSRPassportApplVarPart[] getVarItems (){
	  DSRPassportApplVarPart[] result = new DSRPassportApplVarPart[varItems.size()];
	  return (DSRPassportApplVarPart[]) varItems.toArray(result);
  }

  /**
   * retrieve a given Item from the passport. Can return null 
   * @param applId
   * @param key
   * @return the first matching item, or null
   */
	public DSRPassportApplVarPart getItem(int applId, int key) {
		// Items with the same application id and key can coexist. The one added first is returned.
		for (int i = 0; i < this.varItems.size(); i++){
			DSRPassportApplVarPart item = (DSRPassportApplVarPart) this.varItems.get(i);
			if (item.getApplId() == applId) {
				if (item.getKey() == key) {
					return item;
				}
			}
		}
		return null;
	}

	public int getVarItemsCount() {
		return this.varItemsCount;
	}

	public int getVarItemsLength() {
		return this.varItemsLength;
	}


}
