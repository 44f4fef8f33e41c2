// Stand-in for the TopOn SDK: a splash ad's small after-view, never made here.
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
