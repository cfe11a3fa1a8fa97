package com.app.pinealgland.logic;

/**
 * Common base of the helper classes (StatisticsHelper, user.UserHelper, PhotoHelper).
 */
public class BaseHelper {
}
