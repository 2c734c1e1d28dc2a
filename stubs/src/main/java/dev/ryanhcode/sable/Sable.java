package dev.ryanhcode.sable;

/** Stand-in for Sable's entry class: the helper that finds sub-levels. */
public final class Sable {
    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();

    private Sable() {}
}
