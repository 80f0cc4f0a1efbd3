/*
 * Offers the PNG service for matching flavors but reports no default print service.
 */
package com.fr.stubs.print;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Stand-in printer (a device, not rebuilt): registers the one PNGPrintService through
 * META-INF/services/javax.print.PrintServiceLookup.
 */
public class PNGPrintServiceLookup extends PrintServiceLookup {
	private static final PrintService SERVICE = new PNGPrintService();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if(flavor != null && !SERVICE.isDocFlavorSupported(flavor)) {
			return new PrintService[0];
		}
		return new PrintService[] {SERVICE};
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] {SERVICE};
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return null;
	}
}
