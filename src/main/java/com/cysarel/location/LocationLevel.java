/*
 * Permission tiers that decide which location providers a request may use.
 */
package com.cysarel.location;

enum LocationLevel {
    LEVEL_OFF,
    LEVEL_FINE,
    LEVEL_COARSE
}
