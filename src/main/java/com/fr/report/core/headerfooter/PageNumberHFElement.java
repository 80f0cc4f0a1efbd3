package com.fr.report.core.headerfooter;

/**
 * The number of the page.
 */
public class PageNumberHFElement extends HFElement {
}
