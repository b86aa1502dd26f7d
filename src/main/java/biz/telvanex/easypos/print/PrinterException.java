/*
 * A checked exception whose message is kept both by the superclass and in its own field.
 */
package biz.telvanex.easypos.print;

public class PrinterException extends Exception {
	String message = "";
	public PrinterException(String message) {
		super(message);
		this.message = message;
	}

}
