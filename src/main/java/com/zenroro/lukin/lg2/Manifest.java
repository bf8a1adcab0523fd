package com.zenroro.lukin.lg2;

/** Wrapper for the manifest, re-declaring the permissions. */
public final class Manifest {
  /**
   * The C2D_MESSAGE permission name, built from this app's package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE =
        "com.zenroro.lukin.lg2.permission.C2D_MESSAGE";
  }
}
