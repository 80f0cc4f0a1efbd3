package com.fr.web;

/**
 * What a reportlet is given when it is made.
 */
public interface ReportletConfig {
}
