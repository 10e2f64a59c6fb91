/*
 * An element type with no fields or methods of its own.
 */
package com.akamai.amp.media.elements;

public class Media {
}
