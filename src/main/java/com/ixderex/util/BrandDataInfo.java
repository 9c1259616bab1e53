package com.ixderex.util;

/**
 * Brand data holder; only declared as ParmUtil fields, no member is used.
 */
public class BrandDataInfo {
}
