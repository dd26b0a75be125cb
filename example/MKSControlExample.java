/*
 * Connects to MKS over a blocking SocketChannel and serves MKSControl as its agent. MKSControl
 * asks for input through read, which only records the buffer and the read agent. Main's loop then
 * reads the socket into that buffer and passes each byte count to MKSControlReadComplete. Writes
 * go straight to the channel, and notifications are printed. After the handshake the loop adds the
 * vauth token and sends ping 1; when the peer closes, it prints the connection ids and
 * disconnects.
 */
import com.vmware.mkscontrol.MKSControl;
import com.vmware.mkscontrol.MKSControlAgent;
import com.vmware.mkscontrol.MKSControlReadAgent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * The library's one example: an agent over a blocking SocketChannel.
 * Usage, after the build:
 * java -cp target/classes example/MKSControlExample.java HOST PORT AGENT_TO_MKS_TOKEN MKS_TO_AGENT_TOKEN VAUTH_TOKEN
 */
public class MKSControlExample implements MKSControlAgent {
    private final SocketChannel channel;
    /**
     * Set by the latest read call and null before it. MKSControl_Connect asks for the reply
     * header, so it must run before main's loop reads into this buffer.
     */
    private ByteBuffer readBuffer;
    private MKSControlReadAgent readAgent;

    MKSControlExample(SocketChannel channel) {
        this.channel = channel;
    }

    //only keeps the buffer and the read agent: main's loop reads into it, so reads never nest
    public void read(ByteBuffer buffer, int size, MKSControlReadAgent agent) {
        this.readBuffer = buffer;
        this.readAgent = agent;
    }

    public void write(ByteBuffer buffer) {
        try {
            // channel.write may take only part of the buffer, so it loops until nothing remains.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        } catch (IOException e) {
            // Wrapped because write declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }

    public void ping(long pingSeqNum) {
        System.out.println("ping " + pingSeqNum);
    }

    public void pingResponse(long pingSeqNum) {
        System.out.println("ping response " + pingSeqNum);
    }

    public void notifyVNCConnection(long connectionId, byte[] token) {
        System.out.println("VNC connection " + connectionId + " token " + new String(token));
    }

    public void notifyVNCDisconnection(long connectionId) {
        System.out.println("VNC disconnection " + connectionId);
    }

    public void notifyConnectSuccess() {
        System.out.println("connect success");
    }

    public static void main(String[] args) throws Exception {
        SocketChannel channel = SocketChannel.open(
                new InetSocketAddress(args[0], Integer.parseInt(args[1])));
        MKSControlExample agent = new MKSControlExample(channel);
        MKSControl mksControl = new MKSControl(agent);
        mksControl.MKSSetMagicNum(args[2], args[3]);
        mksControl.MKSControl_Connect();

        boolean connected = false;
        // A completion may hand read a new buffer, so each turn reads the fields afresh. A count
        // of -1 means MKS closed the stream and ends the loop.
        for (int len = channel.read(agent.readBuffer); len >= 0; len = channel.read(agent.readBuffer)) {
            agent.readAgent.MKSControlReadComplete(agent.readBuffer, len);
            if (!connected && mksControl.MKSControl_IsConnected()) {
                connected = true;
                System.out.println("connected");
                mksControl.MKSControl_AddVauthToken(args[4]);
                mksControl.MKSControl_SendPing(1);
            }
        }
        System.out.println("MKS closed the connection; VNC connections: " +
                           Arrays.toString(mksControl.MKSControl_GetVNCConnectionIdList()));
        mksControl.MKSControl_Disconnect();
        channel.close();
    }
}
