package com.dorrara.andr.tenjoke;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest, so change the manifest rather than this value.
         */
        public static final String C2D_MESSAGE="com.dorrara.andr.tenjoke.permission.C2D_MESSAGE";
    }
}
