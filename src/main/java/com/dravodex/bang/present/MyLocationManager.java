package com.dravodex.bang.present;

/**
 * Placeholder: completed with the home tab's location job.
 */
public class MyLocationManager {
}
