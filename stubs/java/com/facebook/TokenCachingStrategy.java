// Stand-in for the Facebook SDK 3.x token cache; the stand-in session keeps its token in a Bundle.
package com.facebook;

public abstract class TokenCachingStrategy {
}
