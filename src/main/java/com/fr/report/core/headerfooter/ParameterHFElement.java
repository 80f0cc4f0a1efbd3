package com.fr.report.core.headerfooter;

/**
 * The value of the parameter its text names.
 */
public class ParameterHFElement extends HFElement {
}
