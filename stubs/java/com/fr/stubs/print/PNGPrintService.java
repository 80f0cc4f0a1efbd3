/*
 * Presents one print service that takes pageable and printable documents and hands out PNG-writing
 * print jobs.
 */
package com.fr.stubs.print;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in printer (a device, not rebuilt): a print service named "PNG Printer" that draws each
 * printed page into a PNG file in the folder the system property fr.printer.dir names (else
 * fr-printer under java.io.tmpdir). It takes pageable and printable documents.
 */
public class PNGPrintService implements PrintService {
	public static final String NAME = "PNG Printer";

	private static final DocFlavor[] FLAVORS = new DocFlavor[] {
		DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};

	public String getName() {
		return NAME;
	}

	public DocPrintJob createPrintJob() {
		return new PNGDocPrintJob(this);
	}

	/**
	 * Attribute listeners are ignored and never told of changes, unlike a real print service.
	 */
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public PrintServiceAttributeSet getAttributes() {
		PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
		set.add(new PrinterName(NAME, null));
		return set;
	}

	public PrintServiceAttribute getAttribute(Class category) {
		return category == PrinterName.class ? new PrinterName(NAME, null) : null;
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return FLAVORS.clone();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		for(int i = 0; i < FLAVORS.length; i++) {
			if(FLAVORS[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Class[] getSupportedAttributeCategories() {
		return new Class[0];
	}

	public boolean isAttributeCategorySupported(Class category) {
		return false;
	}

	public Object getDefaultAttributeValue(Class category) {
		return null;
	}

	public Object getSupportedAttributeValues(Class category, DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
		return false;
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return attributes == null ? null : new HashAttributeSet(attributes);
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	public boolean equals(Object obj) {
		return obj instanceof PNGPrintService;
	}

	public int hashCode() {
		return NAME.hashCode();
	}

	public String toString() {
		return NAME;
	}
}
