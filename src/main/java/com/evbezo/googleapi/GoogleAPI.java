/*
 * Declares an empty public class with no fields or methods.
 */
package com.evbezo.googleapi;

public class GoogleAPI {
}
