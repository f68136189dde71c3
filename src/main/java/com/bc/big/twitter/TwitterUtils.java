package com.bc.big.twitter;

/**
 * Declares an empty class with no members.
 */
public class TwitterUtils {
}
