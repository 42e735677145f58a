/*
 * Whether the franchise runs a single club or several clubs.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

public enum FranchiseType {
    SINGLE_CLUB,
    MULTI_CLUB
}
