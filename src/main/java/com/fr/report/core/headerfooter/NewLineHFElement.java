package com.fr.report.core.headerfooter;

/**
 * A line break.
 */
public class NewLineHFElement extends HFElement {
}
