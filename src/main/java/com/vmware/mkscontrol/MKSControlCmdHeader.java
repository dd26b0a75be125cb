/*
 * Encodes and decodes the 8-byte header that starts every command: a uint32 type at bytes 0 to 3
 * and a uint32 total length at bytes 4 to 7, converted by MKSControlUtilities.
 */
package com.vmware.mkscontrol;

public class MKSControlCmdHeader{
	public static final int MKSCONTROL_CMDHEAD_LENGTH = 8;
	 MKSControlCmd.MKSControlCmdType cmdType;			//uint32_t
	 /**
	  * Stays -1 until set; a decoded value above Integer.MAX_VALUE becomes negative through the
	  * int cast.
	  */
	 int cmdLength = -1;//uint32_t
	 /**
	  * Used for outgoing commands, so the length is the fixed size for the type.
	  */
	 MKSControlCmdHeader(MKSControlCmd.MKSControlCmdType cmdType)throws MKSControlException{
		 this.cmdType = cmdType;
		 this.cmdLength=MKSControlCmd.getCmdLength(cmdType);
	 }
	 
	 MKSControlCmdHeader(byte[] controlHead) throws IllegalArgumentException,MKSControlException{
	 	if (controlHead != null && controlHead.length >= MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH) {
	 		int cmdTypeValue = (int) MKSControlUtilities.byteArrayToUint32(controlHead,0);
	 		this.cmdType = MKSControlCmd.MKSControlCmdType.getType(cmdTypeValue);
	 		if(this.cmdType==null){
	 			throw new MKSControlException("Unknow type "+cmdTypeValue);
	 		}
	 		this.cmdLength=(int) MKSControlUtilities.byteArrayToUint32(controlHead,4);
		} else {
			throw new IllegalArgumentException("Illegal head: " + controlHead);
		}
	 }

	public byte[] toByte(){
		byte[] buf = new byte[MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH];
		byte[] uint32A=MKSControlUtilities.uint32ToByteArray(this.cmdType.toInt());//this.cmdType is MKSControlCmdType.	
		System.arraycopy(uint32A, 0,buf,0, 4); 
		uint32A=MKSControlUtilities.uint32ToByteArray(this.cmdLength); 
		// Offset buf.length/2 is 4, where the length field starts.
		System.arraycopy(uint32A, 0,buf,buf.length/2, 4); 
		return buf;
	}

}
