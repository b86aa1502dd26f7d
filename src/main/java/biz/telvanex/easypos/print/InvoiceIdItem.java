/*
 * Holds one text value, which PrinterInfoAdapter shows in its drop-down rows.
 */
package biz.telvanex.easypos.print;

public class InvoiceIdItem {
	private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
