package com.dravodex.bang.present;

/**
 * The type of the home tab's location field. The home tab reads the GPS through the host's
 * LocationManager itself, so this needs no members.
 */
public class MyLocationManager {
}
