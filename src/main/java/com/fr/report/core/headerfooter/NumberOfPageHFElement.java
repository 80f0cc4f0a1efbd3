package com.fr.report.core.headerfooter;

/**
 * The number of pages.
 */
public class NumberOfPageHFElement extends HFElement {
}
