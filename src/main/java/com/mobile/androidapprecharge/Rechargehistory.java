/*
 * Declares a class with no fields or methods of its own.
 */
package com.mobile.androidapprecharge;

public class Rechargehistory {
}
