/*
 * Defines the fixed command sizes and numeric wire types of the MKS control protocol, maps wire
 * values to types, and gives each command an 8-byte header built from its type. Every size counts
 * the header, so header-only commands have size 8. Subclasses add body fields and extend toByte,
 * and buildCmd picks the subclass for a type and parses a received array with it.
 */
package com.vmware.mkscontrol;

import com.vmware.vdi.logger.Logger;

public class MKSControlCmd {
    private static Logger log = Logger.getLogger(MKSControlCmd.class);
    /**
     * Set by the constructor, with its length taken from getCmdLength.
     */
    MKSControlCmdHeader head = null;
    public static final int MKSCONTROL_PING_LENGTH = 12;
    public static final int MKSCONTROL_PING_RESPONSE_LENGTH = 12;
    public static final int MKSCONTROL_NOTIFY_VNC_CONNECTION_LENGTH = 57;
    public static final int MKSCONTROL_NOTIFY_VNC_DISCONNECTION_LENGTH = 16;
    public static final int MKSCONTROL_NOTIFY_CONNECT_SUCCESS_LENGTH = 8;
    public static final int MKSCONTROL_TERMINATE_VNCCLIENT_LENGTH = 24;
    public static final int MKSCONTROL_ADD_VAUTH_TOKEN_LENGTH = 49;
    public static final int MKSCONTROL_REVOKE_VAUTH_TOKEN_LENGTH = 49;
    public static final int MKSCONTROL_REQUEST_MKS_EXIT_LENGTH = 8;
    /**
     * Token size inside command bodies; MKSControl and the token commands reject shorter strings.
     */
    public static final int MKSCONTROL_TOKEN_LENGTH = 40;
    public static final int MKSCONTROL_CONNECTIONID_LENGTH = 8;
    
    /**
     * Wire values are not contiguous: 3 and 10 to 13 have no constant.
     */
    public enum MKSControlCmdType {
      MKSCONTROL_PING(1),
      MKSCONTROL_PING_RESPONSE(2),        
      MKSCONTROL_NOTIFY_VNC_CONNECTION(4),
      MKSCONTROL_NOTIFY_VNC_DISCONNECTION(5),
      MKSCONTROL_NOTIFY_CONNECT_SUCCESS(6),

      MKSCONTROL_TERMINATE_VNCCLIENT(7),

      MKSCONTROL_ADD_VAUTH_TOKEN(8),
      MKSCONTROL_REVOKE_VAUTH_TOKEN(9),
      MKSCONTROL_REQUEST_MKS_EXIT(14),

      MKSCONTROL_JAVA_MAX(15);    //fallback for undefined types
      
      private int cmdType;
      MKSControlCmdType(int theCmdType){
          this.cmdType = theCmdType;
      }
      public int toInt(){
          return this.cmdType;
      }
      /**
       * Linear scan over all constants; an unmatched value such as 3 is logged and mapped to
       * MKSCONTROL_JAVA_MAX, as is 15 itself.
       */
      public static MKSControlCmdType getType(int cmdType) throws MKSControlException{
          for(MKSControlCmdType type : MKSControlCmdType.values()){
              if(cmdType == type.toInt()){
                  return type;
              }
          }
          log.info("Undefined mks control command type " + cmdType); 
          return MKSControlCmdType.MKSCONTROL_JAVA_MAX;
          
      }
    }

    /**
     * Only MKSCONTROL_JAVA_MAX reaches default, and its 0 is what the header constructor stores as
     * the length.
     */
    public static int getCmdLength(MKSControlCmdType cmdType) throws MKSControlException{
        switch(cmdType){
        case MKSCONTROL_PING:
            return MKSControlCmd.MKSCONTROL_PING_LENGTH;
        case MKSCONTROL_PING_RESPONSE:
            return MKSControlCmd.MKSCONTROL_PING_RESPONSE_LENGTH;
        case MKSCONTROL_NOTIFY_VNC_CONNECTION:
            return MKSControlCmd.MKSCONTROL_NOTIFY_VNC_CONNECTION_LENGTH;
        case MKSCONTROL_NOTIFY_VNC_DISCONNECTION:
            return MKSControlCmd.MKSCONTROL_NOTIFY_VNC_DISCONNECTION_LENGTH;
        case MKSCONTROL_NOTIFY_CONNECT_SUCCESS:
            return MKSControlCmd.MKSCONTROL_NOTIFY_CONNECT_SUCCESS_LENGTH;
        case MKSCONTROL_TERMINATE_VNCCLIENT:
            return MKSControlCmd.MKSCONTROL_TERMINATE_VNCCLIENT_LENGTH;
        case MKSCONTROL_ADD_VAUTH_TOKEN:
            return MKSControlCmd.MKSCONTROL_ADD_VAUTH_TOKEN_LENGTH;
        case MKSCONTROL_REVOKE_VAUTH_TOKEN:
            return MKSControlCmd.MKSCONTROL_REVOKE_VAUTH_TOKEN_LENGTH;
        case MKSCONTROL_REQUEST_MKS_EXIT:
            return MKSControlCmd.MKSCONTROL_REQUEST_MKS_EXIT_LENGTH;
        default:
            log.info("Unknown command type " + cmdType.toInt());
        }
        return 0;    //If it is not concerned, the length is 0
    }
    
    
    /**
     * Returns null after logging for MKSCONTROL_JAVA_MAX and whenever a constructor throws
     * IllegalArgumentException; MKSControlException propagates to the caller.
     */
    public static MKSControlCmd buildCmd(MKSControlCmdType cmdType,byte[] buf)
                                         throws MKSControlException{
        MKSControlCmd mksControlCmd = null;
        try{
            switch(cmdType){
            case MKSCONTROL_PING:
                mksControlCmd = new MKSControlCmdPing(buf);
                break;
            case MKSCONTROL_PING_RESPONSE:
                mksControlCmd = new MKSControlCmdPingResponse(buf);
                break;
            case MKSCONTROL_NOTIFY_VNC_CONNECTION:
                mksControlCmd = new MKSControlCmdNotifyVNCConnection(buf);
                break;
            case MKSCONTROL_NOTIFY_VNC_DISCONNECTION:
                mksControlCmd = new MKSControlCmdNotifyVNCDisconnection(buf);
                break;
            case MKSCONTROL_NOTIFY_CONNECT_SUCCESS:
                mksControlCmd = new MKSControlCmdNotifyConnectSuccess(buf);
                break;
            case MKSCONTROL_TERMINATE_VNCCLIENT:
                mksControlCmd = new MKSControlCmdTerminateVNCClient(buf);
                break;
            case MKSCONTROL_ADD_VAUTH_TOKEN:
                mksControlCmd = new MKSControlCmdAddVauthToken(buf);
                break;
            case MKSCONTROL_REVOKE_VAUTH_TOKEN:
                mksControlCmd = new MKSControlCmdRevokeVauthToken(buf);
                break;
            case MKSCONTROL_REQUEST_MKS_EXIT:
            	mksControlCmd = new MKSControlCmdRequestMKSExit(buf);
            	break;
            default:
                log.error(cmdType + "type unknown");
            }
        }catch(IllegalArgumentException e){  
            log.error("Fail to create the MKS control command: "+e.getMessage());
            mksControlCmd = null;
        }
        return mksControlCmd;
    }
  
    /**
     * Package-private: instances come from subclasses, which pass their own type.
     */
    MKSControlCmd(MKSControlCmdType cmdType) throws MKSControlException{
         this.head = new MKSControlCmdHeader(cmdType);
    }
      
    /**
     * The base encoding is the header alone; subclasses with a body copy it into a longer array.
     */
    public byte[] toByte(){
        return head.toByte();
    }
}
