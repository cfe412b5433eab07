package com.mj.tv.appstore.model;

/** The general ad's material, parsed from the ad SDK's JSON; none of its fields is read. */
public class AdManager {
}
