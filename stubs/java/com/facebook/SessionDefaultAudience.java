// Stand-in for the Facebook SDK 3.x audience of new publish permissions.
package com.facebook;

public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
