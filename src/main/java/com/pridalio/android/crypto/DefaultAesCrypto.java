/*
 * Adds nothing to AesCrypto; inherits its static encrypt and decrypt helpers.
 */
package com.pridalio.android.crypto;

public class DefaultAesCrypto extends AesCrypto {
}
