/*
 * Declares an empty class with no fields, methods or state.
 */
package com.quavatro.cyvozo.business.user.search.holder;

public class Placeholder {
}
