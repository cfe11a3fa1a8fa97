package com.app.pinealgland.zhibowatch.widget;

/**
 * Player settings of the live watch screen. The screen only declares a field of this type and
 * never reads any setting, so there are none.
 */
public class Settings {
}
