package me.pqpo.smartcropperlib.utils;

/**
 * Placeholder key material for DesKeyUtils, of the shape it cuts: 6 leading and 14 trailing
 * characters around the key part.
 */
public class DesKeyHolder {
    public static final String debuhgDesckey = "######placeholder1##############";
    public static final String xxdfgdf = "######placeholder2##############";
    public static final String gdgag = "######placeholder3##############";
}
