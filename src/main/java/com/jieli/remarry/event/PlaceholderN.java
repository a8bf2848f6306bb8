/*
 * Empty class with no members; its type is its only content.
 */
package com.jieli.remarry.event;

public class PlaceholderN {
}
