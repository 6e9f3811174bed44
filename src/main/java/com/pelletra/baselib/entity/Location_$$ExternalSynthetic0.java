/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.pelletra.baselib.entity;

public class Location_$$ExternalSynthetic0 {}
