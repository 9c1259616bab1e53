package com.ixderex.data;

/**
 * Brand data holder; only declared as ParmUtil fields, no member is used.
 */
public class BrandDataInfo {
}
