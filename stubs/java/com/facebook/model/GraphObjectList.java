// Stand-in for the Facebook SDK 3.x GraphObjectList: a list of Graph API objects.
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T> {
}
