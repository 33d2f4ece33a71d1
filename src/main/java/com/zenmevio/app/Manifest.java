/*
 * Defines a nested permission class that exposes a custom permission name as a compile-time string
 * constant.
 */
package com.zenmevio.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.examplecorp.exampleapp.permission.C2D_MESSAGE";
  }
}
