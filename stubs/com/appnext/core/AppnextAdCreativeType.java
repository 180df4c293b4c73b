// Stand-in for the Appnext creative type that a loaded banner reports; no ad loads here.
package com.appnext.core;

public enum AppnextAdCreativeType {
}
