// Stand-in for the Facebook SDK 4.x base of the contents a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
