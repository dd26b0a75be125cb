import com.vmware.mkscontrol.MKSControlCmd;
import com.vmware.mkscontrol.MKSControlCmd.MKSControlCmdType;
import com.vmware.mkscontrol.MKSControlConnectHeader;
import com.vmware.mkscontrol.MKSControlException;
import com.vmware.mkscontrol.MKSControlUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the MKS process's end of the MKS control connection, which can't be had here.
 * Usage: java -cp target/classes MKSStandIn PORT AGENT_TO_MKS_TOKEN MKS_TO_AGENT_TOKEN
 *
 * It takes one agent on 127.0.0.1:PORT, checks its connect header and answers with its own,
 * sends a command for each line of its standard input (ping SEQ, ping-response SEQ,
 * vnc-connect ID TOKEN, vnc-disconnect ID, connect-success) and prints each command the agent
 * sends. At the end of its input it shuts its output down; it ends when the agent closes.
 */
public class MKSStandIn {

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1,
                                               InetAddress.getLoopbackAddress());
        final Socket socket = server.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] connectHeader = new byte[MKSControlConnectHeader.MKSCONTROL_CONNECTHEAD_LENGTH];
        in.readFully(connectHeader);
        if (!MKSControlConnectHeader.checkConnectHeader(connectHeader, args[1])) {
            System.out.println("The agent's connect header doesn't match");
            System.exit(1);
        }
        socket.getOutputStream().write(MKSControlConnectHeader.toByte(args[2]));
        System.out.println("Handshake done");

        Thread sender = new Thread(new Runnable() {
            public void run() {
                sendCommands(socket);
            }
        });
        sender.setDaemon(true);
        sender.start();
        printCommands(in);
        socket.close();
    }

    //sends a command for each line of standard input, then shuts the output down
    private static void sendCommands(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                try {
                    out.write(buildCmd(line.trim().split("\\s+")));
                } catch (IllegalArgumentException e) {
                    System.out.println("Can't read the line \"" + line + "\": " + e.getMessage());
                }
            }
            socket.shutdownOutput();
        } catch (IOException e) {
            System.out.println("Fail to send: " + e.getMessage());
        }
    }

    //lays out the command a line asks for: 8-byte header, then the body
    private static byte[] buildCmd(String[] words) throws MKSControlException {
        MKSControlCmdType type;
        byte[] body = new byte[0];
        if (words[0].equals("ping") && words.length == 2) {
            type = MKSControlCmdType.MKSCONTROL_PING;
            body = MKSControlUtilities.uint32ToByteArray(Long.parseLong(words[1]));
        } else if (words[0].equals("ping-response") && words.length == 2) {
            type = MKSControlCmdType.MKSCONTROL_PING_RESPONSE;
            body = MKSControlUtilities.uint32ToByteArray(Long.parseLong(words[1]));
        } else if (words[0].equals("vnc-connect") && words.length == 3 &&
                   words[2].length() == MKSControlCmd.MKSCONTROL_TOKEN_LENGTH) {
            type = MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_CONNECTION;
            body = new byte[MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH + MKSControlCmd.MKSCONTROL_TOKEN_LENGTH];
            System.arraycopy(MKSControlUtilities.uint64ToByteArray(Long.parseLong(words[1])), 0, body, 0, 8);
            System.arraycopy(MKSControlUtilities.stringToByteArray(words[2]), 0, body, 8, 40);
        } else if (words[0].equals("vnc-disconnect") && words.length == 2) {
            type = MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_DISCONNECTION;
            body = MKSControlUtilities.uint64ToByteArray(Long.parseLong(words[1]));
        } else if (words[0].equals("connect-success") && words.length == 1) {
            type = MKSControlCmdType.MKSCONTROL_NOTIFY_CONNECT_SUCCESS;
        } else {
            throw new IllegalArgumentException("unknown command or wrong arguments");
        }
        int length = MKSControlCmd.getCmdLength(type);
        byte[] result = new byte[length];
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(type.toInt()), 0, result, 0, 4);
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(length), 0, result, 4, 4);
        System.arraycopy(body, 0, result, 8, body.length);
        return result;
    }

    //prints each command the agent sends until it closes
    private static void printCommands(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        while (true) {
            try {
                in.readFully(header);
            } catch (IOException e) {
                System.out.println("The agent closed the connection");
                return;
            }
            MKSControlCmdType type = MKSControlCmdType.getType(
                    (int) MKSControlUtilities.byteArrayToUint32(header, 0));
            byte[] cmd = new byte[(int) MKSControlUtilities.byteArrayToUint32(header, 4)];
            System.arraycopy(header, 0, cmd, 0, 8);
            in.readFully(cmd, 8, cmd.length - 8);
            switch (type) {
            case MKSCONTROL_PING:
            case MKSCONTROL_PING_RESPONSE:
                System.out.println(type + " seq " + MKSControlUtilities.byteArrayToUint32(cmd, 8));
                break;
            case MKSCONTROL_ADD_VAUTH_TOKEN:
            case MKSCONTROL_REVOKE_VAUTH_TOKEN:
                System.out.println(type + " token " + MKSControlUtilities.byteArrayToString(cmd, 8, 40));
                break;
            case MKSCONTROL_TERMINATE_VNCCLIENT:
                System.out.println(type + " connection " + MKSControlUtilities.byteArrayToUint64(cmd, 8) +
                                   " reason " + MKSControlUtilities.byteArrayToUint32(cmd, 16) +
                                   " error type " + MKSControlUtilities.byteArrayToUint32(cmd, 20));
                break;
            default:
                System.out.println(type);
            }
        }
    }
}
