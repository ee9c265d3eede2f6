/* Stand-in for Facebook Audience Network's native ad (an ad service, not rebuilt here); the app only declares fields of it. */
package com.facebook.ads;

public class NativeAd {
}
