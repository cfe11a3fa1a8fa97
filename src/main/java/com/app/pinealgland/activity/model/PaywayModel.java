/*
 * Empty model class with no fields or methods, holding no state.
 */
package com.app.pinealgland.activity.model;

public class PaywayModel {
}
