package biz.telvanex.easypos.receipt;

import java.nio.charset.Charset;

// Turns receipt text into ESC/POS printer commands
public class ReceiptEncoder {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /**
     * font: 0 the standard font, 1 the small one (ESC M). align: '0' left, '1' centre, '2' right
     * (ESC a). lineSpacing: dots between lines (ESC 3). size: character width and height (GS !),
     * 0 for normal size. The text follows in single-byte characters.
     */
    public static byte[] encodeText(String text, byte font, byte align, byte lineSpacing, byte size) {
        byte[] commands = { ESC, 'M', font, ESC, 'a', align, ESC, '3', lineSpacing, GS, '!', size };
        byte[] textBytes = text.getBytes(Charset.forName("ISO-8859-1"));
        byte[] encoded = new byte[commands.length + textBytes.length];
        System.arraycopy(commands, 0, encoded, 0, commands.length);
        System.arraycopy(textBytes, 0, encoded, commands.length, textBytes.length);
        return encoded;
    }
}
