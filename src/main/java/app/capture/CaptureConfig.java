package app.capture;

/**
 * Camera capture settings of the picture picker. The picker takes its capture settings from
 * PickerConfig.captureEnabled and PickerConfig.captureStrategy; this holds none of its own.
 */
public class CaptureConfig {
}
