package biz.telvanex.easypos.packet;

// Frames a command and its data for the printer: STX, command, length (low byte first), data, XOR check of all before it after STX, ETX
public class PacketBuilder {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    public static byte[] buildPacket(byte command, byte[] data, int offset, int length) {
        byte[] packet = new byte[length + 6];
        packet[0] = STX;
        packet[1] = command;
        packet[2] = (byte) (length & 0xFF);
        packet[3] = (byte) ((length >> 8) & 0xFF);
        System.arraycopy(data, offset, packet, 4, length);
        byte check = 0;
        for (int i = 1; i < length + 4; i++) {
            check ^= packet[i];
        }
        packet[length + 4] = check;
        packet[length + 5] = ETX;
        return packet;
    }
}
