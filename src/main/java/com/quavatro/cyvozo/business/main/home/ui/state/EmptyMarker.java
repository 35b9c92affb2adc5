/*
 * Declares no fields or methods; instances carry nothing beyond their type.
 */
package com.quavatro.cyvozo.business.main.home.ui.state;

public class EmptyMarker {}
