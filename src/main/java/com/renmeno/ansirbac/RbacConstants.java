/*
 * Collects shared constants: the SUCCESS status, the 1 and 0 sign values for positive and negative
 * permissions, int codes for the RBAC model variants and group kinds, and string names for element
 * types.
 */
package com.renmeno.ansirbac;

/**
 * <code>RbacConstants</code>
 */
public class RbacConstants  {

    public static final int SUCCESS = 0;

    public static final int POSITIVE = 1;
    
    public static final int NEGATIVE = 0;

    /**
     * The six model codes run consecutively from 0xFF01 to 0xFF06; the two group codes start at
     * 0xFF10.
     */
    public static final int Core = 0xFF01;

    public static final int Hierarchy = 0xFF02;

    public static final int SSDCore = 0xFF03;

    public static final int SSDHierarchy = 0xFF04;

    public static final int DSDCore = 0xFF05;

    public static final int DSDHierarchy = 0xFF06;

    public static final int NormalGroup = 0xFF10;

    public static final int  DerivedGroup = 0xFF11;

    public static final String Role = "Role";

    public static final String Object = "Object";

    public static final String Group = "Group";

    public static final String DrvGroup = "DerivedGroup";

    public static final String User = "User";

    public static final String SSD = "SSD";

    public static final String DSD = "DSD";

    public static final String Particle = "Particle";

    public static final String Atom = "Atom";

    public static final String Molecule = "Molecule";
}
