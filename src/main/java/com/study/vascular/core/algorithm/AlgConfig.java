package com.study.vascular.core.algorithm;

/**
 * Settings handed to VascularDetector.start. The detector reads the hand and history itself, so
 * nothing is configured here yet.
 */
public class AlgConfig {
}
