/*
 * Drives one MKS control channel: a handshake, then a stream of commands that each start with an
 * 8-byte header, read through a caller-supplied MKSControlAgent, plus outgoing commands written
 * through the same agent. Reading is a callback chain: each step registers one pending request (a
 * byte count and a callback) in the shared read state, MKSControlReadComplete hands buffered bytes
 * to that callback once enough have arrived, and the callback must register the next request
 * before returning. MKSControl_Connect starts the chain, and MKSSetMagicNum must supply both
 * handshake tokens before that. Incoming VNC connection ids are cached so later notices and
 * terminate requests can be checked against them.
 */
package com.vmware.mkscontrol;

import com.vmware.vdi.logger.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MKSControl implements MKSControlReadAgent {
    private static Logger log = Logger.getLogger(MKSControlCmd.class);

    /**
     * Cap on cached VNC connection ids; a connection notice that arrives when 40 ids are cached is
     * logged and dropped.
     */
    public static final int MKSCONTROL_MAX_VNC_CONNECTIONS = 40;
    /**
     * Holds all mutable state: agent, receive buffer, pending read request, connection cache,
     * handshake tokens and connected flag; MKSControl_Disconnect resets everything but the agent
     * and the tokens.
     */
    private MKSControlData mksControlData = new MKSControlData();


    /**
     * Continuation for a pending read: it receives a fresh array holding exactly the number of
     * bytes that were requested.
     */
    private interface MKSControlReadNextFn{
        public void callback(MKSControl mksControl, byte[] buf)throws MKSControlException;
    }
   

    /**
     * The agent is required because every read and write goes through it, so null is rejected here
     * rather than on first use.
     */
    public MKSControl(MKSControlAgent mksControlAgent)
                      throws IllegalArgumentException{
        if (mksControlAgent != null) {
            mksControlData.agent = mksControlAgent;
        }else{
            throw new IllegalArgumentException("Fail to create MKSControl object: the MKSControlAgent is null");
        }
    }
    
    
    /**
     * Stores the tokens used by MKSControl_Connect: the first builds the header sent to MKS, the
     * second is passed to the check of the header MKS sends back.
     */
    public void MKSSetMagicNum(String agentToMksToken,String mksToAgentToken){
        mksControlData.handShake.agentToMksToken = agentToMksToken;
        mksControlData.handShake.mksToAgentToken = mksToAgentToken;
    }
    

    //overview：handle MKS commands
    //known commands: MKSCONTROL_PING
    //                  MKSCONTROL_PING_RESPONSE
    //                  MKSCONTROL_NOTIFY_VNC_CONNECTION
    //                  MKSCONTROL_NOTIFY_VNC_DISCONNECTION
    //                  MKSCONTROL_NOTIFY_CONNECT_SUCCESS
    //unknown commands: no error is returned
    //
    //total command length:header 8Bytes, body for different command types. 
    //error: throw MKSControlException if the length in the header is less than expected for a known command
    
    private void MKSControlCmdHandler(byte[] headByteArray)
                                      throws IllegalArgumentException,
                                             MKSControlException{
    	// Reached with the 8-byte header of the next command; it does not read the body alone but
    	// re-requests the whole command, header included, so each handler parses from offset 0.
    	boolean known = true;
        if (headByteArray.length < MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH){
            throw new IllegalArgumentException("Recv a too short header of mks control");
        }
        MKSControlCmdHeader mksControlCmdHeader = new MKSControlCmdHeader(headByteArray);
        
        MKSControlReadNextFn readNextFn = null; 
        // Expected whole-command size including the header, e.g. 12 for a ping; 0 for the fallback
        // type.
        int bodyBytesCount = MKSControlCmd.getCmdLength(mksControlCmdHeader.cmdType);
        
        // Only the five incoming command types get a dedicated handler; outgoing types such as
        // MKSCONTROL_TERMINATE_VNCCLIENT land in default like any unknown value.
        switch(mksControlCmdHeader.cmdType){
        	case MKSCONTROL_PING:
        		readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl,byte[] cmdByteArray)
        								 throws MKSControlException{
        				mksControl.MKSControlPingHandler(cmdByteArray);
        			}
        		};
        		break;
        		
        	case MKSCONTROL_PING_RESPONSE:
        		readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl,byte[] cmdByteArray)
							 	 	 throws MKSControlException{
        				mksControl.MKSControlPingResponseHandler(cmdByteArray);
        			}
        		};
        		break;
        		
        	
        	case MKSCONTROL_NOTIFY_VNC_CONNECTION:
        		readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl, byte[] cmdByteArray)
					 			 	 throws MKSControlException{
        				mksControl.MKSControlNotifyVNCConnection(cmdByteArray);
        			}
        		};
        		break;
        		
        	case MKSCONTROL_NOTIFY_VNC_DISCONNECTION:
        		readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl, byte[] cmdByteArray)
							 	 	 throws MKSControlException{
        				mksControl.MKSControlNotifyVNCDisconnection(cmdByteArray);
        			}
        		};
        		break;
        		
        	case MKSCONTROL_NOTIFY_CONNECT_SUCCESS:
        		readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl, byte[] cmdByteArray)
        						 throws MKSControlException{
        				mksControl.MKSControlNotifyConnectSuccess(cmdByteArray);
        			}
        		};
        		break;
        	
        	// Unknown commands are still read in full and discarded, so the stream stays aligned
        	// on the next header.
        	default:
        		known = false;
        	    log.info("The unknown MKS control command type: " + mksControlCmdHeader.cmdType.toInt());
        	    readNextFn = new MKSControlReadNextFn(){
        			public void callback(MKSControl mksControl, byte[] cmdByteArray)
        						 throws MKSControlException{
        				mksControl.MKSControlHandleUnknownCmd(cmdByteArray);
        			}
        		};
        	    break;
        }
        
        // Rejects sizes smaller than the header itself, including uint32 values above
        // Integer.MAX_VALUE that turned negative in the int cast.
        if (mksControlCmdHeader.cmdLength < MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH) {
            throw new MKSControlException("Illegal message size " + mksControlCmdHeader.cmdLength + " of " + mksControlCmdHeader.cmdType + " command");
        }
        // A known command may be longer than expected but not shorter: a ping header with length
        // 12 or 20 passes, one with length 10 throws.
        if (known) {
            if (bodyBytesCount > mksControlCmdHeader.cmdLength) {
                throw new MKSControlException("The message size " + mksControlCmdHeader.cmdLength + " of " + mksControlCmdHeader.cmdType + " command don't match that expected " + bodyBytesCount);
            }
        }
        // Requests cmdLength bytes counted from the start of the header, e.g. 57 for a VNC
        // connection notice.
        MKSControlReadMore(mksControlCmdHeader.cmdLength, readNextFn);
    }

    //the already consumed header stays in the buffer, so the next callback gets the whole command
    private void MKSControlReadMore(int len,MKSControlReadNextFn readNextFn)
                                    throws MKSControlException{
        // Only one request may be pending; the read loop clears nextFn before each callback, so a
        // callback can register exactly one follow-up.
        if (mksControlData.readState.nextFn == null){
            mksControlData.readState.len = len;
            mksControlData.readState.nextFn = readNextFn;
            mksControlData.readState.keepBuffer = true;
        }else{
            throw new MKSControlException("Fail to execute MKSControlReadMore: the previous read request has not been handled");
        }
    }
    
    
    /**
     * Same as MKSControlReadMore except that the delivered bytes are consumed, so the next request
     * starts right after them.
     */
    private void MKSControlRead(int len,MKSControlReadNextFn readNextFn)
                                throws MKSControlException{
        if (mksControlData.readState.nextFn == null) {
            mksControlData.readState.len = len;
            mksControlData.readState.nextFn = readNextFn;
            mksControlData.readState.keepBuffer = false;
        }else{
            throw new MKSControlException("Fail to execute MKSControlRead: the previous read requset has not been handled");
        }
    }

    
    /**
     * Every handler ends here so that, after a command, the loop waits for the next 8-byte header.
     */
    private void MKSControlReadNextCommand()
                                           throws MKSControlException{
        MKSControlRead(MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                        new MKSControlReadNextFn(){
                    	    public void callback(MKSControl mksControl, byte[] headByteArray)
                    			 	 throws MKSControlException{
                    	    	mksControl.MKSControlCmdHandler(headByteArray);
                           }
                        });
    }

    
    //will fulfill the read request using the new coming data and previous request data (if it exists)
    /**
     * @param buf       Unused
     * @param len       length of data entering buf
     * @throws MKSControlException 
     */
    public void MKSControlReadComplete(ByteBuffer buf,int len) throws MKSControlException{
        MKSControlBuf controlBuf = mksControlData.controlBuf;
        MKSControlBufReadState readState = mksControlData.readState;
        // Runs every callback whose request is already satisfied by buffered data; leftover bytes
        // stay at the buffer start.
        MKSControlBuf_FulfilReadRequest(controlBuf,readState,len);
        
        // Asks the agent for just the bytes still missing for the pending request: with a 12-byte
        // request and 5 leftover bytes, position is 5 and 7 more are read.
        mksControlData.agent.read(controlBuf.buffer,
                         readState.len - controlBuf.buffer.position(),
                         this);
    }

    /**
     * Delivers buffered bytes to pending requests in order, possibly several commands per call,
     * then moves the unconsumed tail to the buffer start.
     */
    private void MKSControlBuf_FulfilReadRequest(MKSControlBuf controlBuf,
                                                MKSControlBufReadState readState,
                                                int len) 
                                                throws MKSControlException {
        ByteBuffer buf = controlBuf.buffer;
        MKSControlReadNextFn nextFn = null;
        byte[] byteArray = null;
        // Captured before the buffer may be replaced, so growth doubles the old capacity.
        int availableCapacity = buf.capacity();
        boolean isBufferFull = false;
        
        buf.flip();   //position=0  limit=buffered data length(min=0)
        
        //a full buffer is replaced by a larger one below
        if(buf.limit() == buf.capacity()){
        	// Without growth, a request larger than the capacity could never be satisfied, since
        	// the loop needs all of its bytes in the buffer at once.
        	isBufferFull = true;
        }
        // read len bytes to byteArray[];
        // 1. calling readNextFn by order
        // 2. remaing the last incomplete message in buf
        
        while(readState.len <= buf.remaining()){
       	 nextFn = readState.nextFn; //the callback which uses the MKS control data with length in readState.len (headByteArr)
            // Checked inside the loop because each callback sets a new length; with 0 the loop
            // would hand out empty arrays without advancing.
            if(readState.len <= 0){
                throw new MKSControlException("MKSControlBuf_FulfilReadRequest error: " +
                                              "Illegal readState.len " + readState.len);
            }
            // Marks the request start so a keepBuffer request set by the callback can rewind here.
            buf.mark();
            
            // Cleared before the callback so MKSControlRead or MKSControlReadMore inside it can
            // register the follow-up without failing the pending-request check.
            readState.nextFn = null;
            if (nextFn == null){
           	 throw new MKSControlException("MKSControlBuf_FulfilReadRequest error: "+
           			 					"nextFn is null");
            }
   
            //invoke nextFn to read data from incoming buf(MKSControl)
            byteArray = new byte[readState.len];
            buf.get(byteArray);
            // The callback may run protocol handlers, agent notifications and writes before it
            // returns.
            nextFn.callback(this , byteArray);
            //the nextFn in readState is reset. In a nextFn, in order to coutinue read data, a new readfuntion should be called. 
            if (readState.nextFn == null){
           	// A callback that registers nothing would leave the channel with no request to fill,
           	// so this is treated as an error.
           	throw new MKSControlException("MKSControlBuf_FulfilReadRequest error: "+
           	 					"readState.nextFn is null");
            }

            if (readState.keepBuffer == true){
           	 // keepBuffer belongs to the request the callback just registered: a header handler's
           	 // ReadMore rewinds so the same header bytes are delivered again together with the
           	 // body.
           	 buf.reset();
            }            
        }
        byte[] remainingByteArr = null;
        // Bytes of an incomplete request, e.g. 3 bytes of the next 8-byte header.
        int remaining = buf.remaining();
        if(remaining > 0){               
        	 remainingByteArr = new byte[remaining];
        	 //Copy the remaining buf in the ByteBuffer to the new remainingByteArr.        	 
        	 buf.get(remainingByteArr);
        }
        
 		// Example: a 1024-byte buffer that arrived full is replaced by a 2048-byte one before the
 		// leftover is copied in.
 		if (isBufferFull) {
 			//After receiving data, this buffer is still full.
 			// So allocate a larger buffer size (x2). 
 			buf = ByteBuffer.allocate(availableCapacity * 2);
 			controlBuf.buffer = buf;
 		}
        // Leftover lands at index 0 and position ends at its length, which MKSControlReadComplete
        // subtracts from the pending length.
        buf.clear();
        if (remainingByteArr != null)
        {
       	 buf.put(remainingByteArr);
        }
    }

 
    /**
     * Parses the sequence number, tells the agent, echoes it back in a ping response, then waits
     * for the next command.
     */
    private void MKSControlPingHandler(byte[] buf) 
                                       throws IllegalArgumentException,
                                              MKSControlException{
    	if (buf != null && buf.length >= MKSControlCmd.MKSCONTROL_PING_LENGTH) {
	        MKSControlCmdPing command = new MKSControlCmdPing(buf);
	        if (mksControlData.agent != null) {
	            mksControlData.agent.ping(command.seqNum);
	        }
	        MKSControlSendPingResponse(command.seqNum);
	        MKSControlReadNextCommand();
    	}else{
    		throw new IllegalArgumentException("Illegal buf");
    	}
    }

    
    /**
     * Only forwards the echoed sequence number to the agent; nothing is sent back.
     */
    private void MKSControlPingResponseHandler(byte[] buf) 
    						throws IllegalArgumentException,
    							   MKSControlException{
    	if (buf != null && buf.length >= MKSControlCmd.MKSCONTROL_PING_RESPONSE_LENGTH) {
	        MKSControlCmdPingResponse command = new MKSControlCmdPingResponse(buf);
	        if (mksControlData.agent != null) {
	            mksControlData.agent.pingResponse(command.seqNum);
	        }
	        MKSControlReadNextCommand();
    	}else{
    		throw new IllegalArgumentException("Illegal buf");
    	}
    }

    

    /**
     * Records a new connection id in the cache and passes it with its token to the agent; a
     * duplicate id or a full cache is only logged, and reading continues either way.
     */
    private void MKSControlNotifyVNCConnection(byte[] buf) 
										throws IllegalArgumentException,
                                               MKSControlException{
    	if (buf != null && buf.length >= MKSControlCmd.MKSCONTROL_NOTIFY_VNC_CONNECTION_LENGTH) {
	        MKSControlCmdNotifyVNCConnection command = new MKSControlCmdNotifyVNCConnection(buf);
	        //check, connectionId must be different from connection id already exists
	        int vncNum=mksControlData.cache.vncData.size();
	        int index = 0;
	        // Linear scan; index equals vncNum afterwards only when the id is absent.
	        for (; index < vncNum; index++) {
	            if (mksControlData.cache.vncData.get(index).longValue() == command.connectionId) {
	                break;
	            }
	        }
	        if (index == vncNum) {
	            if (vncNum == MKSControl.MKSCONTROL_MAX_VNC_CONNECTIONS) {
	                log.error("Error: Exceeded the maximum number of vnc connection");
	            } else {
	                mksControlData.cache.vncData.add(new Long(command.connectionId));
	                if (mksControlData.agent != null) {
	                    mksControlData.agent.notifyVNCConnection(command.connectionId,command.token);
	                }
	            }
	        } else {
	            log.error("Error: the connectionId "+command.connectionId+"in MKSCONTROL_NOTIFY_VNC_CONNECTION is duplicate");
	        }
	        MKSControlReadNextCommand();
    	}else{
    		throw new IllegalArgumentException("Illegal buf");
    	}
    }


    /**
     * Removes the id from the cache and notifies the agent only if it was cached; an unknown id is
     * ignored without a log entry.
     */
    private void MKSControlNotifyVNCDisconnection(byte[] buf) 
            							 throws IllegalArgumentException,
            							        MKSControlException{
    	if (buf != null && buf.length >= MKSControlCmd.MKSCONTROL_NOTIFY_VNC_DISCONNECTION_LENGTH) {
	        MKSControlCmdNotifyVNCDisconnection command = new MKSControlCmdNotifyVNCDisconnection(buf);
	        //check, connectionId must be already exists
	        int vncNum=mksControlData.cache.vncData.size();
	        int index = 0;
	        for(; index < vncNum;index++){
	            if (mksControlData.cache.vncData.get(index).longValue() == command.connectionId){
	                mksControlData.cache.vncData.remove(index);
	                if (mksControlData.agent != null) {
	                    mksControlData.agent.notifyVNCDisconnection(command.connectionId);
	                }
	                break;
	            }
	        }
	        MKSControlReadNextCommand();
    	}else{
    		throw new IllegalArgumentException("Illegal buf");
    	}
    }

 
    /**
     * The command has no body, so only its size is checked before the agent is notified.
     */
    private void MKSControlNotifyConnectSuccess(byte[] buf) 
              throws IllegalArgumentException,
                     MKSControlException{
        if (buf != null && buf.length >= MKSControlCmd.MKSCONTROL_NOTIFY_CONNECT_SUCCESS_LENGTH) {
            if (mksControlData.agent != null) {
                mksControlData.agent.notifyConnectSuccess();
            }
            MKSControlReadNextCommand();
        } else {
            throw new IllegalArgumentException("Illegal buf");
        }
    }
    
    /**
     * Discards the bytes of an unrecognised command and resumes at the next header.
     */
    private void MKSControlHandleUnknownCmd(byte[] buf)
	        								throws IllegalArgumentException,
	        								       MKSControlException
    {
    	MKSControlReadNextCommand();
    }
    
 
    /**
     * Writes a ping response carrying the received sequence number, before the calling handler
     * resumes reading.
     */
    private void MKSControlSendPingResponse(long seqNum) 
                                             throws MKSControlException{
        MKSControlCmdPingResponse pingCmd = new MKSControlCmdPingResponse(seqNum);
        ByteBuffer buf = ByteBuffer.wrap(pingCmd.toByte());
        mksControlData.agent.write(buf);
    }


    /**
     * The token must have at least 40 characters; only the first 40 bytes of its encoding go out,
     * in a 49-byte command.
     */
    public void MKSControl_AddVauthToken(String vAuthToken)
                                         throws IllegalArgumentException,
                                                MKSControlException{
        if (vAuthToken == null || vAuthToken.length() < MKSControlCmd.MKSCONTROL_TOKEN_LENGTH) {
            throw new IllegalArgumentException("Illegal token: "+vAuthToken);
        }
        MKSControlCmdAddVauthToken addCmd = new MKSControlCmdAddVauthToken(vAuthToken);
        ByteBuffer buf = ByteBuffer.wrap(addCmd.toByte());
        mksControlData.agent.write(buf);
    }

  
    /**
     * Same token check as MKSControl_AddVauthToken, but sends the revoke command.
     */
    public void MKSControl_RevokeVauthToken(String vAuthToken) 
                                            throws IllegalArgumentException,
                                                   MKSControlException{
        if (vAuthToken == null || vAuthToken.length() < MKSControlCmd.MKSCONTROL_TOKEN_LENGTH) {
            throw new IllegalArgumentException("Illegal token: "+vAuthToken);
        }
        MKSControlCmdRevokeVauthToken revokeCmd = new MKSControlCmdRevokeVauthToken(vAuthToken);
        ByteBuffer buf = ByteBuffer.wrap(revokeCmd.toByte());
        mksControlData.agent.write(buf);
    }
    
    
    /**
     * Refuses ids that are not in the connection cache; the id stays cached afterwards, since only
     * a disconnection notice removes it.
     */
    public void MKSControl_TerminateVNCClient(long connectionId,long clientId,
                          MKSControlErrorType errCode) throws MKSControlException{
        //check, connectionId must be already exists
        int vncNum=mksControlData.cache.vncData.size();
        int index = 0;
        for(; index < vncNum;index++){
            if (connectionId == mksControlData.cache.vncData.get(index).longValue()){
                break;
            }
        }
        if (index >= vncNum){
            throw new MKSControlException("Can't Terminate a nonexistent VNC connection "+
                                          connectionId);
        }
        
        // Wire error code: 1 for MKSCONTROL_ERROR_TYPE_NONE and 2 for every other type, so INVALID
        // and VDPCONNECTION are sent alike.
        long errorCode = 0;
        if (errCode == MKSControlErrorType.MKSCONTROL_ERROR_TYPE_NONE){
            errorCode = 1;
        }else{
            errorCode = 2;
        }
        MKSControlCmdTerminateVNCClient terminateCmd =
                new MKSControlCmdTerminateVNCClient(connectionId,clientId,errorCode);
        ByteBuffer buf = ByteBuffer.wrap(terminateCmd.toByte());
        mksControlData.agent.write(buf);
    }

    public void MKSControl_SendPing(long seqNum)
              throws MKSControlException{
        MKSControlCmdPing pingCmd = new MKSControlCmdPing(seqNum);
        ByteBuffer buf = ByteBuffer.wrap(pingCmd.toByte());
        mksControlData.agent.write(buf);
    }

    /**
     * Starts the handshake; MKSSetMagicNum must have set the tokens, since the outgoing header is
     * built from agentToMksToken.
     */
    public void MKSControl_Connect() throws MKSControlException{
    	byte[] byteArray = MKSControlConnectHeader.toByte(mksControlData.handShake.agentToMksToken);
    	ByteBuffer buf = ByteBuffer.wrap(byteArray);
    	mksControlData.agent.write(buf);
    	
    	
        // Registered before any read so that the reply header is routed to MKSControlConnectCB.
        MKSControlRead(MKSControlConnectHeader.MKSCONTROL_CONNECTHEAD_LENGTH,new MKSControlReadNextFn(){
        	public void callback(MKSControl mksControl, byte[] headByteArray)
						 throws MKSControlException{
				mksControl.MKSControlConnectCB(headByteArray);
			}
        });
        
        // With an empty buffer this delivers nothing and only asks the agent for the full
        // connect-header length.
        MKSControlReadComplete(null, 0);
    }

    
    
    /**
     * A reply header that fails the check aborts with an exception; on success the connected flag
     * is set and command reading begins.
     */
    private void MKSControlConnectCB(byte[] buf) throws MKSControlException{
       if(!MKSControlConnectHeader.checkConnectHeader(buf, mksControlData.handShake.mksToAgentToken)){
    	   throw new MKSControlException("Fail to handshake");
       }
       mksControlData.connected = true;
       MKSControlReadNextCommand();
   }

     
    
    /**
     * Drops buffered bytes, the pending request and the connection cache; the handshake tokens and
     * the agent are kept, so MKSControl_Connect can be called again.
     */
    public void MKSControl_Disconnect(){
        mksControlData.connected = false;
        mksControlData.controlBuf.reset();
        mksControlData.readState.reset();
        mksControlData.cache.vncData.clear();
    }

     
    public boolean MKSControl_IsConnected(){
        return mksControlData.connected;
    }


     
    /**
     * Returns null, not an empty array, when no connection is cached.
     */
    public Long[] MKSControl_GetVNCConnectionIdList(){
        Long[] array = null;
        int vncNum=mksControlData.cache.vncData.size();
        if (vncNum>0){
            array = mksControlData.cache.vncData.toArray(new Long[vncNum]);
        }
        return array;
    }

     
    /**
     * Header-only command whose 8-byte size comes from MKSControlCmd.
     */
    public void MKSControl_RequestMKSExit() 
       	throws MKSControlException{
    	MKSControlCmdRequestMKSExit requestMKSExit = new MKSControlCmdRequestMKSExit();
        ByteBuffer buf = ByteBuffer.wrap(requestMKSExit.toByte());
        mksControlData.agent.write(buf);
    }
    /**
     * MKSControl_TerminateVNCClient tells only NONE apart from the other two.
     */
    public enum MKSControlErrorType{
        MKSCONTROL_ERROR_TYPE_INVALID,
        MKSCONTROL_ERROR_TYPE_NONE,
        MKSCONTROL_ERROR_TYPE_VDPCONNECTION;
    }

    /**
     * Connection ids in arrival order, at most 40 and without duplicates.
     */
    class MKSControlCache{
        List<Long> vncData = new ArrayList<Long>();
    }

    
    class MKSControlHandShakeData{
    	String agentToMksToken;
    	String mksToAgentToken;

    }    

    
    /**
     * keepBuffer tells the read loop to rewind after the callback, len is the byte count the
     * callback needs, and a null nextFn means no request is pending.
     */
    class MKSControlBufReadState{
        boolean keepBuffer;
        int len;
        MKSControlReadNextFn nextFn;
        MKSControlBufReadState(){
            this.nextFn = null;
        }
        void reset(){
            this.keepBuffer = false;
            this.len = 0;
            this.nextFn = null;
        }
    }
    
    
    /**
     * Between calls the buffer is in write mode, with position counting the bytes held; it starts
     * at 1024 bytes and only grows.
     */
    class MKSControlBuf{
        private final int DEFAULT_MKSCONTOL_BUF_SIZE = 1024;
        ByteBuffer buffer;
        MKSControlBuf(){
            this.buffer = ByteBuffer.allocate(DEFAULT_MKSCONTOL_BUF_SIZE);
        }
        void reset(){
            this.buffer.clear();
        }
    }
   
    
    class MKSControlData{
    	MKSControlAgent agent;
    	MKSControlBuf controlBuf;
        MKSControlBufReadState readState;
        MKSControlCache cache;
        MKSControlHandShakeData handShake;
        boolean connected;
        
        MKSControlData(){
        	this.controlBuf = new MKSControlBuf();
            this.readState = new MKSControlBufReadState();
            this.cache = new MKSControlCache();
            this.handShake = new MKSControlHandShakeData();
        }
    }
  
}
