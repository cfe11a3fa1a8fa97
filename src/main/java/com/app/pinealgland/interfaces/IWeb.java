/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.app.pinealgland.interfaces;

public interface IWeb {
}
