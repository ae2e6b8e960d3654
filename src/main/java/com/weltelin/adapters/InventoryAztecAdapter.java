package com.weltelin.adapters;

/**
 * The type of AztecInventoryFragment's per-region adapter fields, which are never built: the
 * fragment lays out its stock rows by hand.
 */
public class InventoryAztecAdapter {
}
